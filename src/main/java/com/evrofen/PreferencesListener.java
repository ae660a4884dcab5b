/*
 * Opens the Preferences screen and finishes the current activity, so returning from Preferences
 * does not land back on it.
 */
package com.evrofen;

import android.content.Intent;
import android.view.View;

final class PreferencesListener implements View.OnClickListener {

	final AntiSpyActivity activity;

	PreferencesListener(AntiSpyActivity antiSpyActivity) {
		activity = antiSpyActivity;
	}

	public final void onClick(View view) {
		Intent intent = new Intent(activity, Preferences.class);
		activity.startActivity(intent);
		activity.finish();
	}
}
