/*
 * Stand-in for Google Analytics v2's EasyTracker (a tracking service that is not served): it
 * sends nothing.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;

public class EasyTracker {
    private static final EasyTracker sInstance = new EasyTracker();

    public static EasyTracker getInstance() {
        return sInstance;
    }

    public void activityStart(Activity activity) {
    }

    public void activityStop(Activity activity) {
    }
}
