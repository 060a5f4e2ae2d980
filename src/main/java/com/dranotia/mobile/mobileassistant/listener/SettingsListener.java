/*
 * Callbacks that receive a chosen Language or a chosen Country.
 */
package com.dranotia.mobile.mobileassistant.listener;

import com.dranotia.mobile.mobileassistant.model.Country;
import com.dranotia.mobile.mobileassistant.model.Language;

public interface SettingsListener {
    public void onLanguageSelected(Language language);

    public void onCountrySelected(Country country);
}
