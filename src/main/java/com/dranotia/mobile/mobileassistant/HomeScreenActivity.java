/*
 * Lists home screen options with a checkbox each, backed by the
 * SettingsHelper.chosenHomeScreenOptions map from option to 1 or 0. An empty map is first seeded
 * with every supported option at its default setting. After that, the map's key order decides row
 * order, and each checkbox toggle writes straight back to the map.
 */
package com.dranotia.mobile.mobileassistant;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dranotia.mobile.mobileassistant.fragment.SettingsHelper;
import com.dranotia.mobile.mobileassistant.model.HomeScreenPreference;

public class HomeScreenActivity extends ReceiverActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_screen);

        if (SettingsHelper.chosenHomeScreenOptions.isEmpty()) {
            for (HomeScreenPreference option : SettingsHelper.supportedHomeScreenOptions) {
                SettingsHelper.chosenHomeScreenOptions.put(option, option.getDefaultSetting());
            }
        }

        // The item array is a snapshot of the keys, and getView indexes the key set again by
        // position, so rows stay correct only while the map's keys and their iteration order do
        // not change.
        ArrayAdapter optionsAdapter =
                new ArrayAdapter<Object>(this.getApplicationContext(), R.layout.home_screen_list_item, R.id.option_name, SettingsHelper.chosenHomeScreenOptions.keySet().toArray()) {
                    public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
                        // super.getView fills option_name from the item's toString; that text is
                        // then replaced with the option's friendly name resource.
                        View row = super.getView(position, convertView, parent);
                        TextView optionName = row.findViewById(R.id.option_name);
                        CheckBox option = row.findViewById(R.id.option_checkbox);
                        final HomeScreenPreference pref = (HomeScreenPreference) SettingsHelper.chosenHomeScreenOptions.keySet().toArray()[position];
                        optionName.setText(getString(pref.getFriendlyName()));
                        // Removed before setChecked so that, on a recycled row, setting the new
                        // state does not fire the previous row's listener and write it into
                        // another option.
                        option.setOnCheckedChangeListener(null);
                        option.setChecked(SettingsHelper.chosenHomeScreenOptions.get(pref) == 1);
                        option.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                SettingsHelper.chosenHomeScreenOptions.put(pref, isChecked ? 1 : 0);
                            }
                        });
                        // The last row hides its divider, and every other row shows it again,
                        // since a recycled row may have been the last one.
                        if (position == SettingsHelper.chosenHomeScreenOptions.keySet().size() - 1) {
                            row.findViewById(R.id.home_screen_divider).setVisibility(View.GONE);
                        } else {
                            row.findViewById(R.id.home_screen_divider).setVisibility(View.VISIBLE);
                        }
                        return row;
                    }
                };

        ListView optionsListView = findViewById(R.id.options_list);
        optionsListView.setAdapter(optionsAdapter);
    }
}
