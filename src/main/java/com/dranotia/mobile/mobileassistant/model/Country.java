/*
 * Pairs a string resource id for the display name with a numeric id. toString resolves the name
 * through AnalyticsManager.currentContext, which must be set at that time.
 */
package com.dranotia.mobile.mobileassistant.model;

import android.content.Context;

import com.dranotia.mobile.mobileassistant.analytics.AnalyticsManager;

public class Country {
    private int friendlyName;
    private int id;

    public Country(int friendlyName, int id) {
        this.friendlyName = friendlyName;
        this.id = id;
    }

    public int getId() {
        return id;
    }

    @Override
    public String toString() {
        Context context = AnalyticsManager.currentContext;
        return context.getString(friendlyName);
    }
}
