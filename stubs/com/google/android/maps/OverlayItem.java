// Stand-in for the Google Maps v1 add-on's OverlayItem: a point on the map; its title and snippet are
// taken but not shown.
package com.google.android.maps;

public class OverlayItem {
    protected final GeoPoint mPoint;

    public OverlayItem(GeoPoint point, String title, String snippet) {
        mPoint = point;
    }

    public GeoPoint getPoint() {
        return mPoint;
    }
}
