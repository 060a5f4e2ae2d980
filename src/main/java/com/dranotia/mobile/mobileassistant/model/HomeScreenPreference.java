/*
 * Holds a string resource id for the display name, a setting name string and a default int, all
 * fixed at construction since there are no setters. SettingsHelper fills settingName from
 * printerSettingId.
 */
package com.dranotia.mobile.mobileassistant.model;

public class HomeScreenPreference {
    private int friendlyName;
    private String settingName;
    private int defaultSetting;

    public HomeScreenPreference(int friendlyName, String settingName, int defaultSetting) {
        this.friendlyName = friendlyName;
        this.settingName = settingName;
        this.defaultSetting = defaultSetting;
    }

    public int getFriendlyName() {
        return friendlyName;
    }

    public String getSettingName() {
        return settingName;
    }

    public int getDefaultSetting() {
        return defaultSetting;
    }
}
