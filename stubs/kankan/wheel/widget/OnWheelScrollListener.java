// Stand-in for the android-wheel library's OnWheelScrollListener: told when a user drag on a WheelView starts and ends.
package kankan.wheel.widget;

public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
