// Stand-in for the Google Maps v1 add-on's MapView: no tiles, just a centre and a zoom level on a
// flat linear projection (microdegrees per pixel = 360e6 / (256 * 2^zoom)) that a drag pans and
// overlays draw on.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {
    static final int MIN_ZOOM = 1;
    static final int MAX_ZOOM = 21;
    /** Size used for zoomToSpan and projection while the view has not been laid out. */
    static final int UNMEASURED_SIZE = 256;
    private static final int BACKGROUND = 0xFFE8E4DC;

    private final MapController controller = new MapController(this);
    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private GeoPoint center = new GeoPoint(0, 0);
    private int zoom = MIN_ZOOM;
    private float lastX, lastY;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapController getController() {
        return controller;
    }

    public GeoPoint getMapCenter() {
        return center;
    }

    public int getZoomLevel() {
        return zoom;
    }

    public List<Overlay> getOverlays() {
        return overlays;
    }

    /** No zoom buttons are drawn here. */
    public void setBuiltInZoomControls(boolean on) {
    }

    void setCenter(GeoPoint point) {
        center = point;
        invalidate();
    }

    int setZoom(int level) {
        zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, level));
        invalidate();
        return zoom;
    }

    static double e6PerPixel(int zoom) {
        return 360e6 / (256.0 * (1 << zoom));
    }

    int viewWidth() {
        return getWidth() > 0 ? getWidth() : UNMEASURED_SIZE;
    }

    int viewHeight() {
        return getHeight() > 0 ? getHeight() : UNMEASURED_SIZE;
    }

    /** Screen position of a point, using the same scale as dragging. */
    Point toPixels(GeoPoint p) {
        double scale = e6PerPixel(zoom);
        int x = (int) Math.round(viewWidth() / 2.0 + (p.getLongitudeE6() - center.getLongitudeE6()) / scale);
        int y = (int) Math.round(viewHeight() / 2.0 - (p.getLatitudeE6() - center.getLatitudeE6()) / scale);
        return new Point(x, y);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                double scale = e6PerPixel(zoom);
                // Dragging the map right shows what lies west, dragging it down shows what lies north.
                double lat = center.getLatitudeE6() + (event.getY() - lastY) * scale;
                double lon = center.getLongitudeE6() - (event.getX() - lastX) * scale;
                lat = Math.max(-85e6, Math.min(85e6, lat));
                lon = ((lon + 180e6) % 360e6 + 360e6) % 360e6 - 180e6;
                setCenter(new GeoPoint((int) Math.round(lat), (int) Math.round(lon)));
                lastX = event.getX();
                lastY = event.getY();
                break;
            default:
                break;
        }
        for (Overlay overlay : new ArrayList<Overlay>(overlays)) {
            overlay.onTouchEvent(event, this);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(BACKGROUND);
        for (Overlay overlay : overlays) {
            overlay.draw(canvas, this, true);
        }
        for (Overlay overlay : overlays) {
            overlay.draw(canvas, this, false);
        }
    }
}
