/*
 * Stand-in for Firebase Analytics, which the package registries here do not serve. It is not the
 * real service and sends nothing anywhere: it only records and logs the events that reach it while
 * collection is enabled, so the app's analytics calls run and can be checked.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {

    private static final String TAG = "FirebaseAnalytics";

    private static FirebaseAnalytics instance;

    /** The names of the events recorded while collection was enabled, oldest first. */
    public final List<String> events = new ArrayList<>();

    private boolean collectionEnabled = true;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    public void logEvent(String name, Bundle params) {
        if (!collectionEnabled) {
            return;
        }
        events.add(name);
        Log.i(TAG, "event " + name + " " + params);
    }
}
