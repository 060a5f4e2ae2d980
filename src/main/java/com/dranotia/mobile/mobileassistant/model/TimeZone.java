/*
 * Pairs a string resource id for the display name with a numeric id, and also keeps the timeZoneId
 * string from JSON, which getJavaTimeZone returns. toString needs AnalyticsManager.currentContext
 * to be set.
 */
package com.dranotia.mobile.mobileassistant.model;

import android.content.Context;

import com.dranotia.mobile.mobileassistant.analytics.AnalyticsManager;

public class TimeZone {
    private int friendlyName;
    private int id;
    private String javaTimeZone;

    public TimeZone(int friendlyName, int id, String javaTimeZone) {
        this.friendlyName = friendlyName;
        this.id = id;
        this.javaTimeZone = javaTimeZone;
    }

    public int getId() {
        return id;
    }

    public String getJavaTimeZone() { return javaTimeZone; }

    @Override
    public String toString() {
        Context context = AnalyticsManager.currentContext;
        return context.getString(friendlyName);
    }
}
