/*
 * Lets the user view and edit the date, time, time zone and display formats, keeping every value
 * in static SettingsHelper fields rather than in the activity. onCreate binds the views, restores
 * saved selections and draws the stored values through setTime and setDate. It then attaches
 * listeners that write each change back to SettingsHelper and redraw. With automatic time on,
 * picking a zone copies the current clock in that zone into the stored hour, minute, year, month
 * and day; with it off, tapping the time or date opens a picker dialog. setTime and setDate read
 * the two format controls, so they may only run after those views are bound.
 */
package com.dranotia.mobile.mobileassistant;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dranotia.mobile.mobileassistant.dialog.FragDatePickerDialog;
import com.dranotia.mobile.mobileassistant.dialog.FragTimePickerDialog;
import com.dranotia.mobile.mobileassistant.fragment.SettingsHelper;
import com.dranotia.mobile.mobileassistant.model.TimeZone;

import java.util.Calendar;

public class DateTimeActivity extends ReceiverActivity {

    /**
     * Bound once in onCreate; the state of the two format controls decides how setTime and setDate
     * build their text.
     */
    private Switch automaticDateTime;
    private Switch timeFormat;
    private Spinner timeZoneSpinner;
    private Spinner dateFormat;
    private EditText timeView;
    private EditText dateView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_date_time);

        automaticDateTime = findViewById(R.id.automatic_time);
        timeZoneSpinner = findViewById(R.id.time_zone_spinner);
        timeFormat = findViewById(R.id.time_format);
        dateFormat = findViewById(R.id.date_spinner);
        timeView = findViewById(R.id.time_view);
        dateView = findViewById(R.id.date_view);

        // The spinner entries are the TimeZone objects of SettingsHelper.timeZones, so
        // getSelectedItem later hands back the TimeZone itself.
        timeZoneSpinner.setAdapter(new ArrayAdapter<>(getApplication(),
                android.R.layout.simple_spinner_item, SettingsHelper.timeZones));

        // With no zone chosen yet, only the zone selection is set, falling back to the entry
        // stored under "US/Eastern"; the format controls keep their layout defaults. Otherwise the
        // saved zone, time format and date format position are all restored.
        if (SettingsHelper.chosenTimeZone == null){
            TimeZone defaultTimeZone = SettingsHelper.timeZoneMap.get("US/Eastern");
            int defaultTimeZoneLocation = SettingsHelper.timeZones.indexOf(defaultTimeZone);
            timeZoneSpinner.setSelection(defaultTimeZoneLocation);
        } else {
            int currentTimezoneLocation = SettingsHelper.timeZones.indexOf(SettingsHelper.chosenTimeZone);
            timeZoneSpinner.setSelection(currentTimezoneLocation);

            // A stored 1 checks the switch, and setTime treats checked as the form without the
            // AM/PM strings.
            timeFormat.setChecked(SettingsHelper.timeFormat == 1);

            dateFormat.setSelection(SettingsHelper.dateFormat);
        }

        // Renders the stored fields and refreshes the formatted strings in SettingsHelper before
        // any listener is attached.
        setTime();
        setDate();


        // While automatic time is on, the date and time headers and fields are greyed out and the
        // fields are disabled; when it is off, full colour returns and the fields are enabled. The
        // flag itself goes to SettingsHelper, where the zone listener and click handlers read it.
        automaticDateTime.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean useAutomaticTime) {

                SettingsHelper.useAutomaticTime = useAutomaticTime;

                TextView dateHeader = findViewById(R.id.date_header);
                TextView timeHeader = findViewById(R.id.time_header);

                if (useAutomaticTime) {
                    dateHeader.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.color_2_50_opacity));
                    timeHeader.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.color_2_50_opacity));
                    dateView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.color_8_50_opacity));
                    timeView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.color_8_50_opacity));
                    dateView.setEnabled(false);
                    timeView.setEnabled(false);
                } else {
                    dateHeader.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.color_2));
                    timeHeader.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.color_2));
                    dateView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.color_8));
                    timeView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.color_8));
                    dateView.setEnabled(true);
                    timeView.setEnabled(true);
                }
            }
        });

        // The listener is attached first so that, if this call changes the switch state, the
        // styling above is applied to match the restored flag.
        automaticDateTime.setChecked(SettingsHelper.useAutomaticTime);


        timeZoneSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                SettingsHelper.chosenTimeZone = (TimeZone) timeZoneSpinner.getSelectedItem();
                // Only automatic mode refreshes the clock values from the new zone; in manual mode
                // the stored date and time stay as the user set them and are just redrawn.
                if (SettingsHelper.useAutomaticTime) {
                    String javaTimeZone = SettingsHelper.chosenTimeZone.getJavaTimeZone();
                    // A zone whose Java id is the text "null" leaves the stored values untouched.
                    if (!javaTimeZone.equals("null")) {
                        Calendar rightNow = Calendar.getInstance(java.util.TimeZone.getTimeZone(javaTimeZone));
                        SettingsHelper.hourOfDay = rightNow.get(Calendar.HOUR_OF_DAY);
                        SettingsHelper.minute = rightNow.get(Calendar.MINUTE);
                        SettingsHelper.year = rightNow.get(Calendar.YEAR);
                        // Calendar.MONTH counts from 0, so one is added to store months in the 1
                        // to 12 range the date formatting pads; a reading of 0 is stored as 1.
                        SettingsHelper.month = rightNow.get(Calendar.MONTH) + 1;
                        SettingsHelper.day = rightNow.get(Calendar.DATE);
                    }
                }
                setTime();
                setDate();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        timeFormat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stored as 1 for checked and 0 otherwise, the same encoding onCreate reads back;
                // only the time is redrawn, since the date text does not depend on it.
                SettingsHelper.timeFormat = isChecked ? 1 : 0;
                setTime();
            }
        });

        dateFormat.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Saves the spinner position, which setDate maps to an argument order: 0 is
                // month-day-year, 1 is day-month-year, anything else is year-month-day.
                SettingsHelper.dateFormat = dateFormat.getSelectedItemPosition();
                setDate();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        timeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored in automatic mode; this check reads the flag directly,
                // independent of the field's enabled state.
                if (SettingsHelper.useAutomaticTime) {
                    return;
                }

                // Fills in the zone from the spinner if none has been stored yet, so
                // SettingsHelper.chosenTimeZone is set before the picker opens.
                if(SettingsHelper.chosenTimeZone == null){
                    SettingsHelper.chosenTimeZone = (TimeZone) timeZoneSpinner.getSelectedItem();
                }
                DialogFragment newFrag = new FragTimePickerDialog();
                newFrag.show(getFragmentManager(), "dialog");
            }
        });

        dateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SettingsHelper.useAutomaticTime) {
                    return;
                }
                if(SettingsHelper.chosenTimeZone == null){
                    SettingsHelper.chosenTimeZone = (TimeZone) timeZoneSpinner.getSelectedItem();
                }
                DialogFragment newFrag = new FragDatePickerDialog();
                newFrag.show(getFragmentManager(), "dialog");
            }
        });
    }

    /**
     * Builds two strings from the stored hour and minute. formattedTime is always zero-padded
     * 24-hour text, such as "09:05" for hour 9 and minute 5. prettyTime is the displayed text:
     * when the format switch is checked the padded hour is passed unchanged, and when it is
     * unchecked the AM or PM string resource is chosen and the hour converted, so hour 15 and
     * minute 30 become "03" and "30" with the PM string. Every value under 10 gets a leading zero;
     * the ternaries yield a String or an Integer, and both are formatted as text.
     */
    private void setTime() {
        SettingsHelper.formattedTime = (SettingsHelper.hourOfDay < 10 ? "0" + SettingsHelper.hourOfDay : SettingsHelper.hourOfDay) + ":" +
                (SettingsHelper.minute < 10 ? "0" + SettingsHelper.minute : SettingsHelper.minute );

        if (timeFormat.isChecked()) {
            SettingsHelper.prettyTime = getString(R.string.time_format_string, (SettingsHelper.hourOfDay < 10 ? "0" + SettingsHelper.hourOfDay : SettingsHelper.hourOfDay), (SettingsHelper.minute < 10 ? "0" + SettingsHelper.minute : SettingsHelper.minute));
            timeView.setText(SettingsHelper.prettyTime);
        } else {
            String timeFormattedText;
            // Display mapping for 12-hour mode: hour 0 shows "12" AM, 12 shows "12" PM, 13 shows
            // "01" PM, and 24 shows "12" AM.
            if (SettingsHelper.hourOfDay < 12) {
                timeFormattedText = getString(R.string.time_format_string_am, (SettingsHelper.hourOfDay == 0 ? "12" : SettingsHelper.hourOfDay < 10 ? "0" + SettingsHelper.hourOfDay : SettingsHelper.hourOfDay), (SettingsHelper.minute < 10 ? "0" + SettingsHelper.minute : SettingsHelper.minute));
            } else {
                if (SettingsHelper.hourOfDay - 12 == 0) {
                    timeFormattedText = getString(R.string.time_format_string_pm, "12", (SettingsHelper.minute < 10 ? "0" + SettingsHelper.minute : SettingsHelper.minute));
                } else if (SettingsHelper.hourOfDay - 12 == 12) {
                    timeFormattedText = getString(R.string.time_format_string_am, "12", (SettingsHelper.minute < 10 ? "0" + SettingsHelper.minute : SettingsHelper.minute));
                } else {
                    timeFormattedText = getString(R.string.time_format_string_pm, (SettingsHelper.hourOfDay - 12 < 10 ? "0" + (SettingsHelper.hourOfDay - 12) : SettingsHelper.hourOfDay - 12), (SettingsHelper.minute < 10 ? "0" + SettingsHelper.minute : SettingsHelper.minute));
                }
            }
            SettingsHelper.prettyTime = timeFormattedText;
            timeView.setText(timeFormattedText);
        }
    }

    /**
     * Builds formattedDate as year, month and day joined by hyphens, with month and day padded to
     * two digits, so month 3 and day 4 give "-03-04" after the year; the year is not padded.
     * prettyDate passes the same three parts to date_format_string in the order chosen by the date
     * format spinner, and the result is also shown in dateView.
     */
    private void setDate() {
        SettingsHelper.formattedDate = SettingsHelper.year + "-" +
                (SettingsHelper.month < 10 ? "0" + SettingsHelper.month : SettingsHelper.month) + "-" +
                (SettingsHelper.day < 10 ? "0" + SettingsHelper.day : SettingsHelper.day);

        // Reads the spinner directly rather than SettingsHelper.dateFormat; the two agree once the
        // spinner listener has run.
        if (dateFormat.getSelectedItemPosition() == 0) {
            SettingsHelper.prettyDate = getString(R.string.date_format_string, (SettingsHelper.month < 10 ? "0" + SettingsHelper.month : SettingsHelper.month), (SettingsHelper.day < 10 ? "0" + SettingsHelper.day : SettingsHelper.day), String.valueOf(SettingsHelper.year));
            dateView.setText(SettingsHelper.prettyDate);
        } else if (dateFormat.getSelectedItemPosition() == 1) {
            SettingsHelper.prettyDate = getString(R.string.date_format_string, (SettingsHelper.day < 10 ? "0" + SettingsHelper.day : SettingsHelper.day), (SettingsHelper.month < 10 ? "0" + SettingsHelper.month : SettingsHelper.month), String.valueOf(SettingsHelper.year));
            dateView.setText(SettingsHelper.prettyDate);
        } else {
            SettingsHelper.prettyDate = getString(R.string.date_format_string, String.valueOf(SettingsHelper.year), (SettingsHelper.month < 10 ? "0" + SettingsHelper.month : SettingsHelper.month), (SettingsHelper.day < 10 ? "0" + SettingsHelper.day : SettingsHelper.day));
            dateView.setText(SettingsHelper.prettyDate);
        }
    }

    /**
     * Redraws prettyDate and the date field with the same three orderings as setDate but does not
     * rebuild formattedDate; only setDate does that. It is public, so code outside the class can
     * refresh the display.
     */
    public void dateSetByPicker(){
        if (dateFormat.getSelectedItemPosition() == 0) {
            SettingsHelper.prettyDate = getString(R.string.date_format_string, (SettingsHelper.month < 10 ? "0" + SettingsHelper.month : SettingsHelper.month), (SettingsHelper.day < 10 ? "0" + SettingsHelper.day : SettingsHelper.day), String.valueOf(SettingsHelper.year));
            dateView.setText(SettingsHelper.prettyDate);
        } else if (dateFormat.getSelectedItemPosition() == 1) {
            SettingsHelper.prettyDate = getString(R.string.date_format_string, (SettingsHelper.day < 10 ? "0" + SettingsHelper.day : SettingsHelper.day), (SettingsHelper.month < 10 ? "0" + SettingsHelper.month : SettingsHelper.month), String.valueOf(SettingsHelper.year));
            dateView.setText(SettingsHelper.prettyDate);
        } else {
            SettingsHelper.prettyDate = getString(R.string.date_format_string, String.valueOf(SettingsHelper.year), (SettingsHelper.month < 10 ? "0" + SettingsHelper.month : SettingsHelper.month), (SettingsHelper.day < 10 ? "0" + SettingsHelper.day : SettingsHelper.day));
            dateView.setText(SettingsHelper.prettyDate);
        }
    }

    /**
     * Renders the time with the same 24-hour and AM/PM rules as setTime, writing prettyTime and
     * the time field, but does not rebuild formattedTime.
     */
    public void timeSetByPicker(){
        if (timeFormat.isChecked()) {
            SettingsHelper.prettyTime = getString(R.string.time_format_string, (SettingsHelper.hourOfDay < 10 ? "0" + SettingsHelper.hourOfDay : SettingsHelper.hourOfDay), (SettingsHelper.minute < 10 ? "0" + SettingsHelper.minute : SettingsHelper.minute));
            timeView.setText(SettingsHelper.prettyTime);
        } else {
            String timeFormattedText;
            if (SettingsHelper.hourOfDay < 12) {
                timeFormattedText = getString(R.string.time_format_string_am, (SettingsHelper.hourOfDay == 0 ? "12" : SettingsHelper.hourOfDay < 10 ? "0" + SettingsHelper.hourOfDay : SettingsHelper.hourOfDay), (SettingsHelper.minute < 10 ? "0" + SettingsHelper.minute : SettingsHelper.minute));
            } else {
                if (SettingsHelper.hourOfDay - 12 == 0) {
                    timeFormattedText = getString(R.string.time_format_string_pm, "12", (SettingsHelper.minute < 10 ? "0" + SettingsHelper.minute : SettingsHelper.minute));
                } else if (SettingsHelper.hourOfDay - 12 == 12) {
                    timeFormattedText = getString(R.string.time_format_string_am, "12", (SettingsHelper.minute < 10 ? "0" + SettingsHelper.minute : SettingsHelper.minute));
                } else {
                    timeFormattedText = getString(R.string.time_format_string_pm, (SettingsHelper.hourOfDay - 12 < 10 ? "0" + (SettingsHelper.hourOfDay - 12) : SettingsHelper.hourOfDay - 12), (SettingsHelper.minute < 10 ? "0" + SettingsHelper.minute : SettingsHelper.minute));
                }
            }
            SettingsHelper.prettyTime = timeFormattedText;
            timeView.setText(timeFormattedText);
        }
    }
}
