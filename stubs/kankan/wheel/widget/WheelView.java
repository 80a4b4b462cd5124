// Stand-in for the android-wheel library's WheelView: a vertical column showing only the items
// around the current one (built from the adapter on each change); a vertical drag turns it one
// item per item height.
package kankan.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public class WheelView extends LinearLayout {
    /** Item height in pixels used for dragging while the item views have not been laid out. */
    static final int UNMEASURED_ITEM_HEIGHT = 50;

    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
    private AbstractWheelTextAdapter adapter;
    private int visibleItems = 5;
    private int currentItem;
    private boolean cyclic;
    private float lastY;
    private float dragOffset;
    private int dragItemHeight;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        rebuild();
    }

    public void setViewAdapter(AbstractWheelTextAdapter adapter) {
        this.adapter = adapter;
        if (currentItem >= itemsCount()) currentItem = 0;
        rebuild();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /** Not animated here; fires the changing listeners only, never the scrolling ones. */
    public void setCurrentItem(int index, boolean animated) {
        int count = itemsCount();
        if (count == 0) return;
        if (cyclic) {
            index = ((index % count) + count) % count;
        } else if (index < 0 || index >= count) {
            return;
        }
        if (index == currentItem) return;
        int old = currentItem;
        currentItem = index;
        rebuild();
        for (OnWheelChangedListener l : new ArrayList<OnWheelChangedListener>(changingListeners)) {
            l.onChanged(this, old, index);
        }
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        rebuild();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    /** Rebuilds the visible item views from the adapter. */
    public void invalidateWheel(boolean clearCaches) {
        rebuild();
    }

    private int itemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    /** The visible rows are currentItem - visibleItems/2 ..; rows outside a non-cyclic range are blank. */
    private void rebuild() {
        int blankHeight = itemHeight();
        removeAllViews();
        int count = itemsCount();
        if (count == 0) return;
        int first = currentItem - visibleItems / 2;
        for (int i = first; i < first + visibleItems; i++) {
            int index = cyclic ? ((i % count) + count) % count : i;
            View item = index >= 0 && index < count ? adapter.getItem(index, null, this) : null;
            int height = LayoutParams.WRAP_CONTENT;
            if (item == null) {
                item = new View(getContext());
                height = blankHeight;
            } else if (item.getLayoutParams() != null && item.getLayoutParams().height > 0) {
                height = item.getLayoutParams().height;
            }
            addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, height));
        }
    }

    /** Height of the laid-out current item view, or UNMEASURED_ITEM_HEIGHT when it has none yet. */
    private int itemHeight() {
        View current = getChildAt(visibleItems / 2);
        return current != null && current.getHeight() > 0 ? current.getHeight() : UNMEASURED_ITEM_HEIGHT;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                dragOffset = 0;
                dragItemHeight = itemHeight();
                for (OnWheelScrollListener l : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
                    l.onScrollingStarted(this);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger up brings later items to the centre.
                dragOffset += lastY - event.getY();
                lastY = event.getY();
                while (dragOffset >= dragItemHeight) {
                    dragOffset -= dragItemHeight;
                    step(1);
                }
                while (dragOffset <= -dragItemHeight) {
                    dragOffset += dragItemHeight;
                    step(-1);
                }
                scrollTo(0, (int) dragOffset);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                scrollTo(0, 0);
                for (OnWheelScrollListener l : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
                    l.onScrollingFinished(this);
                }
                break;
            default:
                break;
        }
        return true;
    }

    /** Moves one item, wrapping when cyclic and stopping at the ends otherwise. */
    private void step(int delta) {
        int count = itemsCount();
        if (count == 0) return;
        int next = currentItem + delta;
        if (!cyclic) next = Math.max(0, Math.min(count - 1, next));
        setCurrentItem(next);
    }
}
