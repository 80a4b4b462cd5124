// Stand-in for the Google Maps v1 add-on's MapController: moves and zooms its MapView.
package com.google.android.maps;

public class MapController {
    private final MapView mapView;

    MapController(MapView mapView) {
        this.mapView = mapView;
    }

    public void setCenter(GeoPoint point) {
        mapView.setCenter(point);
    }

    /** No animation: jumps straight to the point. */
    public void animateTo(GeoPoint point) {
        mapView.setCenter(point);
    }

    public int setZoom(int zoomLevel) {
        return mapView.setZoom(zoomLevel);
    }

    /** Picks the highest zoom level at which the spans fit in the view. */
    public void zoomToSpan(int latSpanE6, int lonSpanE6) {
        int zoom = MapView.MAX_ZOOM;
        while (zoom > MapView.MIN_ZOOM
                && (latSpanE6 > mapView.viewHeight() * MapView.e6PerPixel(zoom)
                || lonSpanE6 > mapView.viewWidth() * MapView.e6PerPixel(zoom))) {
            zoom--;
        }
        mapView.setZoom(zoom);
    }
}
