/*
 * Collects what is needed to join a Wi-Fi network and hands it to a FragNetworkScan fragment's
 * initiateConnection. The network is either one already chosen in SelectNetworkActivity's static
 * selectedNetwork, or a custom SSID with a security type picked from a spinner. Text watchers, the
 * spinner listener and networkSelected all call checkNetworkValidity, which enables the submit
 * button only when the input is complete. onCreate must wire the fields through initializeLayouts
 * before networkSelected configures the form for one of the two modes. finishSetup takes a View,
 * as a layout click handler does, and the keyboard's Done action presses the submit button only
 * while it is enabled.
 */
package com.dranotia.mobile.mobileassistant;

import android.app.FragmentManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.VisibleForTesting;

import com.dranotia.mobile.mobileassistant.analytics.AnalyticsManager;
import com.dranotia.mobile.mobileassistant.fragment.FragNetworkScan;
import com.dranotia.mobile.mobileassistant.model.NetworkModel;

public class NetworkActivity extends ReceiverActivity {

    private final static String DEBUG_TAG = "NETWORK_ACTIVITY";

    /**
     * Tag under which the fragment is looked up, so a recreated activity reuses the instance the
     * fragment manager restored rather than adding a second one.
     */
    private final static String TAG_FRAGMENT = "network_fragment";

    /**
     * Exposed for tests, as the annotation marks, together with the security spinner below.
     */
    @VisibleForTesting
    public EditText passwordInput;
    @VisibleForTesting
    public Spinner networkSecurityInput;
    public FragNetworkScan networkFragment;
    public TextView networkSelection;
    private LinearLayout customNetworkFields;
    private LinearLayout passwordFields;
    private CheckBox showPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_networks);
        initializeLayouts();

        ((AnalyticsManager) getApplication()).logEvent(AnalyticsManager.VIEW_NETWORK_INFO);

        FragmentManager fragmentManager = getFragmentManager();
        networkFragment = (FragNetworkScan) fragmentManager.findFragmentByTag(TAG_FRAGMENT);

        if (networkFragment == null) {
            networkFragment = new FragNetworkScan();
            // Added without a container id, so the fragment has no place in the layout.
            fragmentManager.beginTransaction()
                    .add(networkFragment, TAG_FRAGMENT)
                    .commit();
        }

        // A null selection puts the form into custom SSID entry mode.
        networkSelected(SelectNetworkActivity.selectedNetwork);
    }

    private void initializeLayouts() {
        customNetworkFields = findViewById(R.id.custom_network);
        passwordFields = findViewById(R.id.password_fields);
        networkSecurityInput = findViewById(R.id.spinner);
        passwordInput = findViewById(R.id.password_text);
        showPassword = findViewById(R.id.show_password);
        networkSelection = findViewById(R.id.network_selection);

        // Set up input listeners
        networkSelection.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every SSID edit re-evaluates whether submit may be enabled.
                checkNetworkValidity();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                checkNetworkValidity();
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });

        // Scroll to the submit button when the password field gains focus
        passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Brings the submit button into view while the password is typed.
                    ScrollView scroll = findViewById(R.id.scroll_view);
                    Button submit = findViewById(R.id.submit_network);

                    scroll.scrollTo(0, submit.getTop());
                }
            }
        });

        // Handle 'Done' key press on keyboard to attempt connection
        passwordInput.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    Button submit = findViewById(R.id.submit_network);

                    // Done submits only when validation has enabled the button, and still returns
                    // true so the action counts as handled either way.
                    if (submit.isEnabled()) {
                        submit.performClick();
                    }

                    return true;
                }
                else {
                    return false;
                }
            }
        });

        // Capture 'Done' press for SSID field to move onto password or attempt connection
        networkSelection.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Password fields are visible for a preselected network or a secured custom
                    // one; Done then moves to the password instead of submitting.
                    if (passwordFields.getVisibility() == View.VISIBLE) {
                        passwordInput.requestFocus();
                    }

                    else {
                        Button submit = findViewById(R.id.submit_network);

                        if (submit.isEnabled()) {
                            submit.performClick();
                        }
                    }

                    return true;
                }

                else {
                    return false;
                }
            }
        });

        // Show password fields when network security is selected for custom network
        networkSecurityInput.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the open-network choice, matching finishSetup's default branch and
                // checkNetworkValidity's open case; validity is checked first and does not depend
                // on the visibility set below.
                checkNetworkValidity();

                // Don't show password fields for open network
                if (position == 0) {
                    passwordFields.setVisibility(View.GONE);
                }

                // Show password fields and move cursor to password field if choosing secure network
                else {
                    passwordFields.setVisibility(View.VISIBLE);
                    // Focusing the password field also triggers its focus listener, which scrolls
                    // to the submit button.
                    passwordInput.requestFocus();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                checkNetworkValidity();
            }
        });

        // Listener for check button to show password
        showPassword.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // After swapping the transformation the cursor is put after the last character so
                // typing continues at the end; only showing the password is logged.
                if (!isChecked) {
                    passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    passwordInput.setSelection(passwordInput.length());
                }

                else {
                    ((AnalyticsManager) getApplication()).logEvent(AnalyticsManager.SHOW_PASSWORD);

                    // HideReturnsTransformationMethod shows the characters plainly, hiding only
                    // carriage returns.
                    passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    passwordInput.setSelection(passwordInput.length());
                }
            }
        });
    }

    /**
     * Resets the form to an empty SSID, the open-network spinner position, an empty password and a
     * masked password.
     */
    private void clearInputs() {
        networkSelection.setText("");
        networkSecurityInput.setSelection(0);
        passwordInput.setText("");
        showPassword.setChecked(false);
    }

    /**
     * Enables submit only when input is complete. For a preselected network, input is valid if the
     * network is unsecured or a password is typed. For custom entry, an empty SSID is invalid,
     * spinner position 0 is valid at once, and any other position needs a password. For example,
     * custom SSID "lab" with position 2 stays disabled until one password character is typed.
     */
    private void checkNetworkValidity() {
        final Button submit = findViewById(R.id.submit_network);
        // The branch follows the static selection, not which fields are visible.
        final NetworkModel network = SelectNetworkActivity.selectedNetwork;

        // If pre-selected network
        if (network != null) {
            // Is valid if unsecured or password entered
            if (!network.isSecured() || !passwordInput.getText().toString().equals("")) {
                submit.setEnabled(true);
            }

            // If password is required and none entered, then can't be valid
            else {
                submit.setEnabled(false);
            }
        }

        // Custom network entry form
        else {
            // Can't be valid if no network entered
            if (networkSelection.getText().toString().equals("")) {
                submit.setEnabled(false);
            }

            // Automatically valid if open network selected
            else if (networkSecurityInput.getSelectedItemPosition() == 0) {
                submit.setEnabled(true);
            }

            // Is valid for secured network if password entered
            else {
                if (!passwordInput.getText().toString().equals("")) {
                    submit.setEnabled(true);
                }

                else {
                    submit.setEnabled(false);
                }
            }
        }
    }

    /**
     * Unregisters the receiver field from ReceiverActivity before connecting; if it is not
     * registered, the IllegalArgumentException is logged and ignored, so a repeated tap does not
     * crash.
     */
    public void finishSetup(View v) {
        // Unregister network state receiver
        try {
            unregisterReceiver(receiver);
        }
        catch (IllegalArgumentException ex) {
            Log.d(DEBUG_TAG, "Receiver not registered - ignoring.");
        }

        if (SelectNetworkActivity.selectedNetwork != null) {
            // The typed password is passed as is, empty for an open network.
            networkFragment.initiateConnection(SelectNetworkActivity.selectedNetwork, passwordInput.getText().toString());
        }

        else {
            boolean isSecured;
            NetworkModel.ENCRYPTION_TYPE encType;

            // Maps the spinner position to security: 1 gives secured WEP, 2 gives secured WPA, and
            // 0 or any other position gives unsecured NONE.
            switch (networkSecurityInput.getSelectedItemPosition()) {
                case 1:
                    isSecured = true;
                    encType = NetworkModel.ENCRYPTION_TYPE.WEP;
                    break;
                case 2:
                    isSecured = true;
                    encType = NetworkModel.ENCRYPTION_TYPE.WPA;
                    break;
                default:
                    isSecured = false;
                    encType = NetworkModel.ENCRYPTION_TYPE.NONE;
            }

            // A new model is built from the typed SSID; its third constructor argument is passed
            // as null.
            NetworkModel model = new NetworkModel(networkSelection.getText().toString(), isSecured, null, encType);

            networkFragment.initiateConnection(model, passwordInput.getText().toString());
        }
    }

    /**
     * Clears the form, then shows one of two modes. A preselected network gets its name as the
     * title and only the password fields; otherwise an editable SSID field appears with the
     * security spinner. Public, and called from onCreate with the static selection.
     */
    public void networkSelected(NetworkModel network) {
        clearInputs();

        // If network is preselected
        if (network != null) {
            setTitle(network.getSsid());

            networkSelection.setText(network.getSsid());
            // The SSID stays set in the hidden field; the password fields are shown even for an
            // unsecured network, whose validity check then enables submit at once.
            networkSelection.setVisibility(View.GONE);
            customNetworkFields.setVisibility(View.GONE);
            passwordFields.setVisibility(View.VISIBLE);

            // Needed because the password is empty after clearInputs; a secured network starts
            // with submit disabled.
            checkNetworkValidity();
        }

        // If custom SSID input
        else {
            setTitle(R.string.enter_network_title);

            networkSelection.setText("");
            networkSelection.setFocusable(true);
            // Plain text, with keyboard suggestions turned off for the SSID.
            networkSelection.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            networkSelection.setVisibility(View.VISIBLE);
            customNetworkFields.setVisibility(View.VISIBLE);
            // Password fields start hidden because clearInputs left the spinner at the
            // open-network position 0.
            passwordFields.setVisibility(View.GONE);
        }
    }
}
