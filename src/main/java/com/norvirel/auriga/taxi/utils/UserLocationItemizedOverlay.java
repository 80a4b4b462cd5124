package com.norvirel.auriga.taxi.utils;

import android.graphics.drawable.Drawable;

import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.norvirel.auriga.taxi.itamizedoverlay.TrackItemizedOverlay;

/**
 * Overlay showing the user's location marker on the given map; the map is redrawn when a location
 * is added.
 */
public class UserLocationItemizedOverlay extends TrackItemizedOverlay {

	private MapView mapView;

	public UserLocationItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		super(defaultMarker);
		this.mapView = mapView;
	}

	@Override
	public void addOverlay(OverlayItem overlay) {
		super.addOverlay(overlay);
		mapView.postInvalidate();
	}
}
