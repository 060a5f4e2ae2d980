/*
 * Frameless, transparent dialog whose only content is refresh_layout; it has no buttons or logic
 * of its own.
 */
package com.dranotia.mobile.mobileassistant.dialog;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dranotia.mobile.mobileassistant.R;

public class FragRefreshDialog extends DialogFragment {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The style must be set in onCreate, before the dialog is created, or it does not apply.
		setStyle(STYLE_NO_FRAME, R.style.TransparentDialog);		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the DialogFragment adds the view to its own dialog.
		return inflater.inflate(R.layout.refresh_layout, container, false);
	}

}
