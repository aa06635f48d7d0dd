// Stand-in for the Google Analytics tracker: page views are written to the log.
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

public class GoogleAnalyticsTracker {
    private static final String TAG = "GoogleAnalyticsTracker";
    private static GoogleAnalyticsTracker instance;

    private String accountId;
    private int dispatchPeriod;

    private GoogleAnalyticsTracker() {
    }

    public static synchronized GoogleAnalyticsTracker getInstance() {
        if (instance == null) {
            instance = new GoogleAnalyticsTracker();
        }
        return instance;
    }

    public void start(String accountId, int dispatchPeriod, Context context) {
        this.accountId = accountId;
        this.dispatchPeriod = dispatchPeriod;
        Log.i(TAG, "start " + accountId + " dispatch every " + dispatchPeriod + "s");
    }

    /**
     * Only logs the view; nothing is queued or sent, unlike the real tracker, which stores hits
     * for dispatch.
     */
    public void trackPageView(String path) {
        Log.i(TAG, "page view " + path + (accountId == null ? "" : " [" + accountId + "]"));
    }

    public void stop() {
        Log.i(TAG, "stop " + accountId);
        accountId = null;
        dispatchPeriod = 0;
    }
}
