/*
 * Pairs an int setting value with the text displayed for it, both fixed at construction because no
 * setters exist.
 */
package com.dranotia.mobile.mobileassistant.model;

public class InfoSentModel {
    private int settingVal;
    private String displayString;

    public InfoSentModel(int settingVal, String displayString) {
        this.settingVal = settingVal;
        this.displayString = displayString;
    }

    public int getSettingVal() {
        return settingVal;
    }

    public String getDisplayString() {
        return displayString;
    }
}
