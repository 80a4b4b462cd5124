/*
 * Finds the device location in two stages for a listener set beforehand. It first reports the best
 * last known fix from any provider. It then asks the LocationManager for one coarse update,
 * delivered as a broadcast to an internal receiver that forwards it to the same listener. The
 * receiver is registered in findBestLocation and unregisters itself on delivery, and
 * unregisterReceiver lets callers drop it earlier. getLastBestLocation keeps its best accuracy and
 * time in fields that carry over from one call to the next.
 */
package com.norvirel.auriga.taxi.utils;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.util.Log;

import com.google.inject.Inject;

import java.util.List;

public class CurrentLocationFinder {
    protected static String TAG = "CurrentLocationFinder";
    /**
     * Ties the broadcast PendingIntent to the receiver registered for the same action.
     */
    protected static String SINGLE_LOCATION_UPDATE_ACTION = "com.norvirel.autira.taxi.utils.SINGLE_LOCATION_UPDATE_ACTION";

    @Inject
    protected Context context;

    // in meters
    private static final int MAX_DISTANCE_FOR_SINGLE_LOCATION_UPDATE = 150; 
    /**
     * 1000 * 60 * 15 = 900000 ms.
     */
    private static final long MAX_TIME_FOR_SINGLE_LOCATION_UPDATE = 1000 * 60 * 15; // 15 min    

    protected LocationListener locationListener;
    protected PendingIntent singleUpatePI;

    private LocationManager locationManager;
    private Location bestLocation = null;
    /**
     * Start values that any real fix beats; they are never reset, so a later search must beat
     * fixes seen in earlier searches.
     */
    private float bestAccuracy = Float.MAX_VALUE;
    private long bestTime = Long.MIN_VALUE;

    @Inject
    public CurrentLocationFinder(final Context context) {
        this.context = context;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void findBestLocation() {
        bestLocation = getLastBestLocation(MAX_DISTANCE_FOR_SINGLE_LOCATION_UPDATE, MAX_TIME_FOR_SINGLE_LOCATION_UPDATE);
        // The listener must be set first; it is called with null when no last known fix qualifies.
        locationListener.onLocationChanged(bestLocation);

        IntentFilter locIntentFilter = new IntentFilter(SINGLE_LOCATION_UPDATE_ACTION);
        context.registerReceiver(singleUpdateReceiver, locIntentFilter);

        Criteria criteria = generateCoarseCriteria();

        Intent updateIntent = new Intent(SINGLE_LOCATION_UPDATE_ACTION);
        // Request code 0 with FLAG_UPDATE_CURRENT gives the same PendingIntent on every call, so
        // removeUpdates in the receiver cancels the request made here.
        singleUpatePI = PendingIntent.getBroadcast(context, 0, updateIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        try {
            this.locationManager.requestSingleUpdate(criteria, singleUpatePI);
        } catch (IllegalArgumentException e) {
            Log.e(getClass().getName(), "locationManager.requestSingleUpdate: no providers found. Details: " + e.getMessage());
        }
    }

    protected BroadcastReceiver singleUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Unregistering first means only one update is handled per registration.
            context.unregisterReceiver(singleUpdateReceiver);

            Location location = (Location) intent.getExtras().get(LocationManager.KEY_LOCATION_CHANGED);

            // A broadcast without a location is dropped.
            if (locationListener != null && location != null) {
            	locationListener.onLocationChanged(location);
            }

            locationManager.removeUpdates(singleUpatePI);
        }
    };

    public void unregisterReceiver() {
        try {
            context.unregisterReceiver(singleUpdateReceiver);
        } catch (Exception e) {
            Log.w(TAG, e.getMessage());
        }
    }

    private Criteria generateCoarseCriteria() {
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        return criteria;
    }

    public LocationListener getLocationListener() {
        return locationListener;
    }

    /**
     * Have a listener to react on location updates, it's the same thing as register
     * it to {@link LocationManager#requestLocationUpdates(String, long, float, LocationListener)}
     */
    public void setLocationListener(LocationListener locationListener) {
        this.locationListener = locationListener;
    }

    /**
     * get the best last known location among all providers
     * 
     * @param maxDistance
     *            in meters
     * @param maxTime
     *            in msec
     */
    public Location getLastBestLocation(final int maxDistance, final long maxTime) {
        Location bestResult = null;
        // Fixes taken after this moment are recent enough.
        long minTime = System.currentTimeMillis() - maxTime;

        List<String> matchingProviders = this.locationManager.getAllProviders();
        for (String provider : matchingProviders) {
            Location location = this.locationManager.getLastKnownLocation(provider);
            if (location != null) {
                float accuracy = location.getAccuracy();
                long time = location.getTime();

                // A recent fix wins when it is more accurate than the best so far; e.g. gps 5 min
                // old with accuracy 20 and then network 2 min old with accuracy 100: gps is taken
                // and network is skipped.
                if (time > minTime && accuracy < this.bestAccuracy) {
                    bestResult = location;
                    this.bestAccuracy = accuracy;
                    this.bestTime = time;
                } else if (time < minTime && this.bestAccuracy == Float.MAX_VALUE && time > this.bestTime) {
                    bestResult = location;
                    this.bestTime = time;
                }
            }
        }

        return bestResult;
    }
}
