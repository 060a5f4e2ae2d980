package com.dranotia.mobile.mobileassistant.task;

import static com.dranotia.mobile.mobileassistant.PrinterActivity.connectedIp;
import static com.dranotia.mobile.mobileassistant.fragment.SettingsHelper.chosenLanguage;
import static com.dranotia.mobile.mobileassistant.fragment.SettingsHelper.hasDisk;
import static com.dranotia.mobile.mobileassistant.fragment.SettingsHelper.homeScreenMap;
import static com.dranotia.mobile.mobileassistant.fragment.SettingsHelper.informationSentOptions;
import static com.dranotia.mobile.mobileassistant.fragment.SettingsHelper.isMfp;
import static com.dranotia.mobile.mobileassistant.fragment.SettingsHelper.languages;
import static com.dranotia.mobile.mobileassistant.fragment.SettingsHelper.performFullSetup;
import static com.dranotia.mobile.mobileassistant.fragment.SettingsHelper.printerImage;
import static com.dranotia.mobile.mobileassistant.fragment.SettingsHelper.setupEmail;
import static com.dranotia.mobile.mobileassistant.fragment.SettingsHelper.setupFax;
import static com.dranotia.mobile.mobileassistant.fragment.SettingsHelper.setupHomeScreen;
import static com.dranotia.mobile.mobileassistant.fragment.SettingsHelper.supportedHomeScreenOptions;

import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import androidx.annotation.VisibleForTesting;

import com.dranotia.mobile.mobileassistant.fragment.FragPrinterScan;
import com.dranotia.mobile.mobileassistant.model.HomeScreenPreference;
import com.dranotia.mobile.mobileassistant.model.InfoSentModel;
import com.dranotia.mobile.mobileassistant.model.Language;
import com.dranotia.mobile.mobileassistant.security.SSLHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckSettingsAsyncTask extends AsyncTask<String, Void, Boolean> {

    private static final String IMAGE_ENDPOINT = "https://%s/images/printer_image.png";
    private static final String DEBUG_TAG = "SETTINGS_ASYNC_TASK";


    // Read timeout, in milliseconds.
    private static final int READ_TIMEOUT = 10000;

    // Default timeout for connection (in milliseconds).
    private static final int CONNECT_TIMEOUT = 10000;

    private static final String settingsJsonKey = "settings";
    private static final String usageSettingJsonKey = "13312";
    private static final String currentStringJsonKey = "curstr";
    private static final String usageSettingStr = "str";
    private static final String usageSettingValList = "vallist";
    private static final String languageSettingJsonKey = "15";
    private static final String languageValueJsonKey = "val";
    private static final String nodesJsonKey = "nodes";
    private static final String dataJsonKey = "data";
    private static final String emailJsonKey = "HomeScreenPreferences_Email";
    private static final String faxJsonKey = "HomeScreenPreferences_Fax";
    private static final String isMfpKey = "isMFP";
    private static final String hddJsonKey = "isDiskInstalled";
    private static final String childrenJsonKey = "children";
    private static final String homeScreenJsonKey = "HomeScreenPreferences";
    private static final String resetPrinterJsonKey = "ResetPrinter";

    private static final String faxSettingsKey = "Fax";
    private static final String emailSettingsKey = "Email";

    @VisibleForTesting
    public FragPrinterScan.PrinterCallbacks setupListener;

    /**
     * Constructor that takes in the setupListener
     */
    public CheckSettingsAsyncTask(FragPrinterScan.PrinterCallbacks listener) {
        super();

        // The CheckSettingsAsyncTask calls both verificationFailed() and settingsVerified().
        setupListener = listener;
    }

    /**
     * Reads the printer's Device nodes (and, if needed, its Settings nodes) via the web services API
     * and stores the supported options.
     * @param params The first element of params will contain the base web services URL.
     * @return true if verification passed and usage setting exists, false if verification passed, but usage setting doesn't,
     * and null if verification did not pass.
     */
    @Override
    protected Boolean doInBackground(String... params) {
        // Accept all SSL certificates unless SSLHelper.isAndroid7 is set.
        SSLHelper.initializeSSL();

        HttpURLConnection connection = null;
        int responseCode;
        //Lets check send info options, by checking if the usage is already set.

        try {
            // Check usage setting
            connection = SSLHelper.getConnection(params[0] + "Device");
            try {
                connection.setReadTimeout(READ_TIMEOUT);
                connection.setConnectTimeout(CONNECT_TIMEOUT);
                connection.setRequestMethod("GET");
                connection.setDoInput(true);
                connection.setRequestProperty("Cache-Control", "no-cache");
                connection.setRequestProperty("Accept-Language", Locale.getDefault().getLanguage());

                connection.connect();

                responseCode = connection.getResponseCode();

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                    String temp;
                    StringBuilder response = new StringBuilder();

                    while ((temp = br.readLine()) != null) {
                        response.append(temp);
                    }
                    JSONObject obj = new JSONObject(response.toString());
                    JSONObject jsonNodes = obj.getJSONObject(nodesJsonKey);
                    URL url;
                    String urlString = String.format(IMAGE_ENDPOINT, connectedIp);

                    if (SSLHelper.isAndroid7) {
                        urlString = urlString.replace("https","http");
                        url = new URL(urlString);
                    }
                    else {
                        url = new URL(urlString);
                    }

                    // The picture is only shown to the user, so a printer that has none, or
                    // fails to send it, still passes; the app then shows its own icon.
                    try (InputStream image = url.openConnection().getInputStream()) {
                        printerImage = BitmapFactory.decodeStream(image);
                    } catch (IOException imageError) {
                        Log.d(DEBUG_TAG, "No printer image", imageError);
                        printerImage = null;
                    }
                    try {
                        // If the usage setting exists, it'll still have a curstr with a value.
                        JSONObject usageSettingJsonObject = jsonNodes.getJSONObject(settingsJsonKey).getJSONObject(usageSettingJsonKey);
                        if (usageSettingJsonObject.has(currentStringJsonKey)) {
                            // Usage setting exists
                            Log.d(DEBUG_TAG, "Usage setting exists.");
                            return true;
                        }
                    } catch (JSONException error) {
                        // If the usage setting doesn't exist in v1, it will be removed from the printer completely.
                        Log.d(DEBUG_TAG, "Usage setting has disappeared from printer - assuming v1 flow.");
                        return true;
                    }

                    // Check possible informationSentModel options.
                    JSONArray vallist = jsonNodes.getJSONObject(settingsJsonKey).getJSONObject(usageSettingJsonKey).getJSONArray(usageSettingValList);
                    for (int i = 0; i < vallist.length(); i++) {
                        JSONObject cur = vallist.getJSONObject(i);
                        informationSentOptions.add(0, new InfoSentModel(cur.getInt(languageValueJsonKey), cur.getString(usageSettingStr)));
                    }
                    // Language setting is always using internal id 15
                    int langId = jsonNodes.getJSONObject(settingsJsonKey).getJSONObject(languageSettingJsonKey).getInt(languageValueJsonKey);
                    for (Language language : languages) {
                        if (language.getId() == langId) {
                            chosenLanguage = language;
                            break;
                        }
                    }

                    // set models support fax and email properties
                    if (jsonNodes.getJSONObject(nodesJsonKey).has(faxJsonKey)) {
                        setupFax = true;
                    }
                    if (jsonNodes.getJSONObject(nodesJsonKey).has(emailJsonKey)) {
                        setupEmail = true;
                    }
                    // Check to see which home screen configurations we can configure
                    if (jsonNodes.getJSONObject(nodesJsonKey).has(homeScreenJsonKey)) {
                        setupHomeScreen = true;
                        JSONArray homeScreens = jsonNodes.getJSONObject(nodesJsonKey).getJSONObject(homeScreenJsonKey).getJSONArray(childrenJsonKey);
                        // The last entry is deliberately skipped
                        int numChildren = homeScreens.length() - 1;
                        for (int i = 0; i < numChildren; i++) {
                            String homeScreenNode = homeScreens.getString(i);
                            if (jsonNodes.getJSONObject(nodesJsonKey).has(homeScreenNode)) {
                                HomeScreenPreference homeScreenPreference = homeScreenMap.get(homeScreenNode);
                                if (homeScreenPreference != null) {
                                    supportedHomeScreenOptions.add(homeScreenPreference);
                                }
                            }
                        }
                    }
                    // Check if printer is MFP
                    if (jsonNodes.getJSONObject(nodesJsonKey).getJSONObject(resetPrinterJsonKey).getJSONObject(dataJsonKey).getInt(isMfpKey) == 1) {
                        isMfp = true;
                    }
                    // Check if printer has a Hard Disk
                    if (jsonNodes.getJSONObject(nodesJsonKey).getJSONObject(resetPrinterJsonKey).getJSONObject(dataJsonKey).getInt(hddJsonKey) == 1) {
                        hasDisk = true;
                    }

                    if (!setupEmail && !setupFax) { //We haven't been able to find Fax or Email in the Device, try with Settings
                        connection.disconnect();
                        connection = SSLHelper.getConnection(params[0] + "Settings");
                        try {
                            connection.setReadTimeout(READ_TIMEOUT);
                            connection.setConnectTimeout(CONNECT_TIMEOUT);
                            connection.setRequestMethod("GET");
                            connection.setDoInput(true);
                            connection.connect();
                            responseCode = connection.getResponseCode();

                            if (responseCode == HttpURLConnection.HTTP_OK) {
                                br = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                                response = new StringBuilder();

                                while ((temp = br.readLine()) != null) {
                                    response.append(temp);
                                }
                                obj = new JSONObject(response.toString());
                                jsonNodes = obj.getJSONObject(nodesJsonKey);
                                if (jsonNodes.getJSONObject(nodesJsonKey).has(faxSettingsKey)) {
                                    setupFax = true;
                                }
                                if (jsonNodes.getJSONObject(nodesJsonKey).has(emailSettingsKey)) {
                                    setupEmail = true;
                                }
                            }
                        } catch (IOException | JSONException exception) {
                            Log.d(DEBUG_TAG, "Error checking settings", exception);
                            return null;
                        }
                    }

                    Log.d(DEBUG_TAG, "Usage setting doesn't exist.");
                    return false;
                }
                Log.d(DEBUG_TAG, "Error checking usage setting, response code: " + connection.getResponseCode());
            } catch (IOException | JSONException exception) {
                Log.d(DEBUG_TAG, "Error checking settings", exception);
            }
        } catch (IOException exception) {
            Log.d(DEBUG_TAG, "Error checking settings", exception);

        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return null;
    }

    /**
     * Setup listener is called here depending on the result of doInBackground().
     * @param result true if verification passed and usage setting exists, false if verification passed, but usage setting doesn't,
     * and null if verification did not pass.
     */
    @Override
    protected void onPostExecute(Boolean result) {
        if (result == null) {
            setupListener.verificationFailed();
        } else {
            performFullSetup = !result;
            setupListener.settingsVerified();
        }
    }
}
