/*
 * Time picker that reads its start time from and writes the result to SettingsHelper's static
 * fields. It formats the result as HH:mm and calls back DateTimeActivity, so it must be hosted by
 * that activity.
 */
package com.dranotia.mobile.mobileassistant.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.widget.TimePicker;

import com.dranotia.mobile.mobileassistant.DateTimeActivity;
import com.dranotia.mobile.mobileassistant.fragment.SettingsHelper;

public class FragTimePickerDialog extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Only timeFormat 1 selects a 24-hour clock; any other value shows 12-hour mode.
		boolean is24Hr = false;
        if(SettingsHelper.timeFormat == 1)
            is24Hr = true;

        // Create a new instance of TimePickerDialog and return it
        return new TimePickerDialog(getActivity(), this,
                SettingsHelper.hourOfDay, SettingsHelper.minute, is24Hr);
    }

	@Override
	public void onTimeSet(final TimePicker view, int hourOfDay, int minute) {
		SettingsHelper.hourOfDay = hourOfDay;
		SettingsHelper.minute = minute;
		
		// hourOfDay is 0 to 23 in either display mode, so 9:05 PM gives "21:05" and 9:05 AM gives
		// "09:05".
		SettingsHelper.formattedTime = ((hourOfDay < 10) ? "0" + hourOfDay : hourOfDay) + ":" + ((minute < 10) ? "0" + minute : minute);

		DateTimeActivity activity = (DateTimeActivity) getActivity();
		activity.timeSetByPicker();
	}
}
