/*
 * Date picker that reads its start date from and writes the result to SettingsHelper's static
 * fields, then builds a yyyy-MM-dd string and calls back DateTimeActivity. It must be hosted by
 * DateTimeActivity, or the cast in onDateSet throws ClassCastException.
 */
package com.dranotia.mobile.mobileassistant.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;

import com.dranotia.mobile.mobileassistant.DateTimeActivity;
import com.dranotia.mobile.mobileassistant.fragment.SettingsHelper;

public class FragDatePickerDialog extends DialogFragment implements DatePickerDialog.OnDateSetListener {
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// SettingsHelper.month is 1-based and the picker's month is 0-based, so a stored 3 opens
		// the picker at index 2.
		return new DatePickerDialog(getActivity(), this, SettingsHelper.year, SettingsHelper.month-1, SettingsHelper.day);
	}
	
	@Override
	public void onDateSet(final DatePicker view, int year, int month, int day) {
		month += 1; //because the picker counts months from 0
		
		SettingsHelper.year = year;
		SettingsHelper.month = month;
		SettingsHelper.day = day;
		
		// Month and day are zero-padded to two digits, so month 3 and day 7 give "-03-07" after
		// the year.
		SettingsHelper.formattedDate = year + "-" + ((month < 10) ? "0" + month : month) + "-" + ((day < 10) ? "0" + day : day);

		DateTimeActivity activity = (DateTimeActivity) getActivity();
		activity.dateSetByPicker();
	}
}
