/*
 * Holds the choices made while setting up a device in static fields that any screen can read or
 * change, together with reference data loaded from a bundled JSON resource. The choices cover fax,
 * email, home screen, date and time, country, language, time zone and network status.
 * initializeMaps reads and parses the resource once, then fills the languages list, the country
 * and time zone lists and maps, and the home screen map. Each loader returns early when its
 * collection is already filled. clearSettings resets the setup choices but keeps the loaded
 * reference data, so a later initializeMaps does not reparse anything.
 */
package com.dranotia.mobile.mobileassistant.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.dranotia.mobile.mobileassistant.R;
import com.dranotia.mobile.mobileassistant.analytics.AnalyticsManager;
import com.dranotia.mobile.mobileassistant.model.Country;
import com.dranotia.mobile.mobileassistant.model.HomeScreenPreference;
import com.dranotia.mobile.mobileassistant.model.InfoSentModel;
import com.dranotia.mobile.mobileassistant.model.Language;
import com.dranotia.mobile.mobileassistant.model.NetworkModel;
import com.dranotia.mobile.mobileassistant.model.TimeZone;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds information for the device being setup.
 */
public class SettingsHelper {

    private static final String DEBUG_TAG = "FRAG_DTL_HELPER";

    private static final String countryCodeJsonKey = "countryCodeAndroid";
    private static final String timeZoneIdJsonKey = "timeZoneId";
    private static final String languageJsonKey = "language";
    private static final String printerLanguageJsonKey = "printerLanguageId";
    private static final String countryJsonKey = "country";
    private static final String printerCountryJsonKey = "printerCountryId";
    private static final String timeZoneJsonKey = "timeZone";
    private static final String printerTimeZoneJsonKey = "printerTimeZoneId";
    private static final String translationJsonKey = "translationKey";
    private static final String alternatesJsonKey = "alternateIds";
    private static final String homeScreenJsonKey = "homeScreen";
    private static final String settingNameJsonKey = "settingName";
    private static final String printerSettingJsonKey = "printerSettingId";
    private static final String defaultSettingJsonKey = "defaultSetting";
    /**
     * Parsed resource contents. It is set once by initializeMaps and then reused for the life of
     * the process, so later calls skip the read.
     */
    private static JSONObject json = null;

    public static ArrayList<InfoSentModel> informationSentOptions = new ArrayList<>();
    public static ArrayList<HomeScreenPreference> supportedHomeScreenOptions = new ArrayList<>();
    public static boolean isMfp = false;
    public static boolean hasDisk = false;
    public static boolean setupFax = false;
    public static boolean setupEmail = false;
    public static boolean setupHomeScreen = false;
    /**
     * Iteration follows the order in which entries were put. clearSettings empties this map in
     * place rather than replacing it.
     */
    public static Map<HomeScreenPreference, Integer> chosenHomeScreenOptions = new LinkedHashMap<>();
    public static String faxStation = null;
    public static String faxNumber = null;
    public static String smtp = null;
    public static boolean performFullSetup = false;
    public static String formattedDate = null;
    public static String formattedTime = null;
    public static boolean useAutomaticTime = true;
    public static String prettyDate = null;
    public static String prettyTime = null;
    public static int year, month, day, dateFormat, usage, timeFormat, hourOfDay, minute;
    public static TimeZone chosenTimeZone = null;
    public static Country chosenCountry = null;
    public static Language chosenLanguage = null;
    public static NetworkModel currentNetwork = null;
    /**
     * Starts at 9, the same value as STATUS_NONE, and is compared against the STATUS_ constants
     * below.
     */
    public static int networkStatus = 9;

    public static final int STATUS_FAILED = -1;
    public static final int STATUS_CONNECTING = 0;
    public static final int STATUS_CONNECTED = 1;
    public static final int STATUS_NONE = 9;

    public static Bitmap printerImage = null;

    /**
     * Keyed by the country code and by each alternate code, so several keys can point at the same
     * Country. countries holds one reference per JSON entry.
     */
    public static Map<String, Country> countryMap = new LinkedHashMap<>();
    /**
     * Keyed by timeZoneId and by each alternate id, so several keys can share one TimeZone.
     * timeZones holds one reference per JSON entry.
     */
    public static Map<String, TimeZone> timeZoneMap = new LinkedHashMap<>();
    /**
     * Keyed by settingName only. It has no aliases and no matching list.
     */
    public static Map<String, HomeScreenPreference> homeScreenMap = new LinkedHashMap<>();


    /**
     * Resets the per-setup choices. json, the reference lists and the maps are not touched, so the
     * loaders' early-return guards still hold afterwards.
     */
    public static void clearSettings() {
        // Fresh lists are assigned rather than cleared, so any caller still holding the old list
        // keeps its old contents.
        informationSentOptions = new ArrayList<>();
        supportedHomeScreenOptions = new ArrayList<>();
        setupFax = false;
        setupEmail = false;
        setupHomeScreen = false;
        isMfp = false;
        hasDisk = false;
        // Cleared in place, so every holder of this map reference sees it emptied.
        chosenHomeScreenOptions.clear();
        faxStation = null;
        faxNumber = null;
        smtp = null;
        useAutomaticTime = true;
        currentNetwork = null;
        networkStatus = STATUS_NONE;
        prettyDate = null;
        prettyTime = null;

        formattedDate = null;
        formattedTime = null;
        chosenTimeZone = null;
        chosenCountry = null;
        chosenLanguage = null;
    }

    /**
     * AnalyticsManager.currentContext must be set before this runs, because both the raw resource
     * read and the resource name lookups go through it. Repeat calls are cheap because each step
     * checks whether its data is already loaded.
     */
    public static void initializeMaps() {
        if(json == null) {
            //read the bundled JSON resource byte by byte
            InputStream inputStream = AnalyticsManager.currentContext.getResources().openRawResource(R.raw.json_resources);
            // Collects the bytes so the whole resource can be decoded to a String in one step. The
            // no-argument toString decodes with the platform default charset.
            ByteArrayOutputStream jsonContent = new ByteArrayOutputStream();

            try {
                int i = inputStream.read();
                while (i != -1) {
                    jsonContent.write(i);
                    i = inputStream.read();
                }
                inputStream.close();
                // If reading or parsing throws, the stack trace is printed and json stays null, so
                // the next call attempts the read again.
                json = new JSONObject(jsonContent.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // A JSONException from one loader skips the loaders after it for this call, while earlier
        // loaders keep what they added. For example, if the "country" array is missing, languages
        // load but time zones and home screen options do not.
        try {
            initializeLanguages();
            initializeCountries();
            initializeTimeZones();
            initializeHomeScreen();
        }
        catch(JSONException e) {
            Log.d(DEBUG_TAG, "Exception initializing data.", e);
        }
    }

    /**
     * Filled in JSON array order. Unlike countries and timeZones, languages has no keyed map, so
     * the list itself acts as the loaded flag.
     */
    public static ArrayList<Language> languages = new ArrayList<>();
    public static ArrayList<Country> countries = new ArrayList<>();
    public static ArrayList<TimeZone> timeZones = new ArrayList<>();

    private static void initializeLanguages() throws JSONException {
        if(!languages.isEmpty())
            return;

        JSONArray obj = json.getJSONArray(languageJsonKey);

        Context context = AnalyticsManager.currentContext;
        String packageName = context.getPackageName();

        for(int i = 0; i < obj.length(); i++) {
            JSONObject jItem = obj.getJSONObject(i);
            // getIdentifier looks up a string resource of this package by the name given in
            // translationKey and returns 0 when none matches. Only the id is stored; the text is
            // resolved later in toString.
            int friendlyName = context.getResources().getIdentifier(jItem.getString(translationJsonKey), "string", packageName);
            Language lang = new Language(friendlyName, jItem.getInt(printerLanguageJsonKey));

            languages.add(lang);
        }
    }

    /**
     * The guard checks countryMap, while countries is appended to alongside it.
     */
    private static void initializeCountries() throws JSONException {
        if(!countryMap.isEmpty())
            return;

        JSONArray obj = json.getJSONArray(countryJsonKey);

        Context context = AnalyticsManager.currentContext;
        String packageName = context.getPackageName();

        for(int i = 0; i < obj.length(); i++) {
            JSONObject jItem = obj.getJSONObject(i);
            int friendlyName = context.getResources().getIdentifier(jItem.getString(translationJsonKey), "string", packageName);
			Country country = new Country(friendlyName, jItem.getInt(printerCountryJsonKey));

            // A later entry with the same code or alias replaces the earlier one in the map, but
            // countries still gets every entry. For example, if two entries both list "GB",
            // countryMap.get("GB") returns the second.
            countryMap.put(jItem.getString(countryCodeJsonKey), country);
            countries.add(country);
            // alternateIds is optional. When present, each alias string becomes another key for
            // the same Country object.
            if(jItem.has(alternatesJsonKey)) {
                JSONArray alias = jItem.getJSONArray(alternatesJsonKey);
                for(int n = 0; n < alias.length(); n++)
                    countryMap.put(alias.getString(n), country);
            }
        }
    }

    private static void initializeTimeZones() throws JSONException {
        if(!timeZoneMap.isEmpty())
            return;

        JSONArray obj = json.getJSONArray(timeZoneJsonKey);

        Context context = AnalyticsManager.currentContext;
        String packageName = context.getPackageName();

        for(int i = 0; i < obj.length(); i++) {
            JSONObject jItem = obj.getJSONObject(i);
            int friendlyName = context.getResources().getIdentifier(jItem.getString(translationJsonKey), "string", packageName);
            // The same id string is used as the map key and stored as the TimeZone's javaTimeZone.
            String id = jItem.getString(timeZoneIdJsonKey);
			TimeZone timeZone = new TimeZone(friendlyName, jItem.getInt(printerTimeZoneJsonKey), id);

            timeZoneMap.put(id, timeZone);
            timeZones.add(timeZone);
            if(jItem.has(alternatesJsonKey)) {
                JSONArray alias = jItem.getJSONArray(alternatesJsonKey);
                for(int n = 0; n < alias.length(); n++)
                    timeZoneMap.put(alias.getString(n), timeZone);
            }
        }
    }

    private static void initializeHomeScreen() throws JSONException {
        if(!homeScreenMap.isEmpty())
            return;

        JSONArray obj = json.getJSONArray(homeScreenJsonKey);

        Context context = AnalyticsManager.currentContext;
        String packageName = context.getPackageName();

        for(int i = 0; i < obj.length(); i++) {
            JSONObject jItem = obj.getJSONObject(i);
            int friendlyName = context.getResources().getIdentifier(jItem.getString(translationJsonKey), "string", packageName);
            HomeScreenPreference screenOption = new HomeScreenPreference(friendlyName, jItem.getString(printerSettingJsonKey), jItem.getInt(defaultSettingJsonKey));

            // The JSON printerSettingId becomes the object's settingName, while the JSON
            // settingName is used only as the map key. A duplicate key overwrites the earlier
            // option.
            homeScreenMap.put(jItem.getString(settingNameJsonKey), screenOption);
        }
    }
}
