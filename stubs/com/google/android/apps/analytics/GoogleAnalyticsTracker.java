// Stand-in for the Google Analytics for Android (v1) GoogleAnalyticsTracker: logs each call with
// android.util.Log under the tag "GoogleAnalyticsTracker" instead of sending it.
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

public class GoogleAnalyticsTracker {
    public static final String TAG = "GoogleAnalyticsTracker";
    private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();

    private GoogleAnalyticsTracker() {
    }

    public static GoogleAnalyticsTracker getInstance() {
        return INSTANCE;
    }

    public void startNewSession(String accountId, int dispatchPeriod, Context context) {
        Log.i(TAG, "startNewSession accountId=" + accountId + " dispatchPeriod=" + dispatchPeriod);
    }

    public void trackPageView(String pageUrl) {
        Log.i(TAG, "trackPageView " + pageUrl);
    }

    public void trackEvent(String category, String action, String label, int value) {
        Log.i(TAG, "trackEvent category=" + category + " action=" + action + " label=" + label + " value=" + value);
    }

    public void stopSession() {
        Log.i(TAG, "stopSession");
    }
}
