/*
 * Decides whether a new location fix should replace the current best one, weighing how much newer
 * it is, how its accuracy compares and whether both came from the same provider. The steps write
 * their results into shared static fields that later steps read. isBetterLocation therefore runs
 * them in a fixed order: time delta, age flags, accuracy delta, accuracy flags, then the provider
 * check.
 */
package com.norvirel.auriga.taxi.utils;

import android.location.Location;

public class BetterLocationChecker {
    /**
     * Two minutes in milliseconds: 1000 * 60 * 2 = 120000.
     */
    private static final int OLD_LOCATION_TIME = 1000 * 60 * 2;
    private static boolean isSignificantlyNewer;
    private static boolean isSignificantlyOlder;
    private static boolean isFromSameProvider;
    private static boolean isMoreAccurate;
    private static boolean isLessAccurate;
    private static boolean isSignificantlyLessAccurate;
    private static boolean isNewer;
    private static int accuracyDelta;
    private static long timeDelta;

    /**
     * Determines whether one Location reading is better than the current
     * Location fix
     * 
     * @param location
     *            The new Location that you want to evaluate
     * @param currentBestLocation
     *            The current Location fix, to which you want to compare the new
     *            one
     */
    public static boolean isBetterLocation(final Location location, final Location currentBestLocation) {
        boolean value = true;
        // With no current fix, any new fix wins.
        if (currentBestLocation != null) {
            calculateLocationsTimeDelta(location, currentBestLocation);
            checkNewLocationOlderness();
            // A fix more than two minutes newer wins outright, and one more than two minutes older
            // loses outright, before accuracy is considered.
            if (!isSignificantlyNewer) {
                if (isSignificantlyOlder) {
                    value =  false;
                } else {
                    calculateLocationsDeltaAccuracy(location, currentBestLocation);
                    checkNewLocationAccuracy();
                    checkIfTheSameProvider(location, currentBestLocation);
                    // Example: a fix 30 s newer with accuracy 50 against 20 gives accuracyDelta
                    // 30, which is less accurate but not by more than 200, so it wins only when
                    // both fixes came from the same provider.
                    if (!isAccuracyBetterOrNewerOrNewerAndSameProvider()) {
                        value = false;
                    }
                }
            }
        }
        return value;
    }

    private static boolean isAccuracyBetterOrNewerOrNewerAndSameProvider() {
        // && binds tighter than ||, so this reads: more accurate, or newer and not less accurate,
        // or newer, at most 200 less accurate and from the same provider.
        return isMoreAccurate || isNewer && !isLessAccurate || isNewer && !isSignificantlyLessAccurate && isFromSameProvider;
    }

    private static void checkIfTheSameProvider(final Location location, final Location currentBestLocation) {
        isFromSameProvider = isSameProvider(location.getProvider(), currentBestLocation.getProvider());
    }

    private static void checkNewLocationAccuracy() {
        isLessAccurate = isLessAccurate();
        isMoreAccurate = isMoreAccurate();
        isSignificantlyLessAccurate = isSignificantlyLessAccurate();
    }

    private static void calculateLocationsDeltaAccuracy(final Location location, final Location currentBestLocation) {
        float fAccuracyDelta = location.getAccuracy() - currentBestLocation.getAccuracy();
        // The cast truncates toward zero, so a delta of 0.7 becomes 0 and counts as neither more
        // nor less accurate.
        accuracyDelta = (int) fAccuracyDelta;
    }

    private static boolean isSignificantlyLessAccurate() {
        return accuracyDelta > 200;
    }

    private static boolean isMoreAccurate() {
        return accuracyDelta < 0;
    }

    private static boolean isLessAccurate() {
        return accuracyDelta > 0;
    }

    private static void checkNewLocationOlderness() {
        isSignificantlyNewer = isSignificantlyNewer(timeDelta);
        isSignificantlyOlder = isSignificantlyOlder(timeDelta);
        isNewer = timeDelta > 0;
    }

    private static void calculateLocationsTimeDelta(final Location location, final Location currentBestLocation) {
        timeDelta = location.getTime() - currentBestLocation.getTime();
    }

    /**
     * @param timeDelta in msec
     */
    private static boolean isSignificantlyOlder(final long timeDelta) {
        return timeDelta < -OLD_LOCATION_TIME;
    }

    /**
     * @param timeDelta in msec
     */
    private static boolean isSignificantlyNewer(final long timeDelta) {
        return timeDelta > OLD_LOCATION_TIME;
    }

    /**
     * Checks whether two providers are the same
     */
    private static boolean isSameProvider(final String provider1, final String provider2) {
        // Two null providers count as the same.
        if (provider1 == null) {
            return provider2 == null;
        }
        return provider1.equals(provider2);
    }
}
