// Stand-in for the Google Maps v1 add-on's Overlay: something drawn over a MapView that also sees its touches.
package com.google.android.maps;

import android.graphics.Canvas;
import android.view.MotionEvent;

public abstract class Overlay {
    public boolean onTouchEvent(MotionEvent event, MapView mapView) {
        return false;
    }

    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
    }
}
