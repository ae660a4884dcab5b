/*
 * Watches preference changes and calls AntiSpyActivity.scheduleAlarm only when the changed key is
 * "autoScan". Changes to any other key are ignored.
 */
package com.evrofen;

import android.content.SharedPreferences;

final class AutoScanPrefListener implements SharedPreferences.OnSharedPreferenceChangeListener {

	final AntiSpyActivity activity;

	AutoScanPrefListener(AntiSpyActivity antiSpyActivity) {
		activity = antiSpyActivity;
	}

	public final void onSharedPreferenceChanged(SharedPreferences sharedpreferences,
			String key) {
		if (key.equals("autoScan")) {
			AntiSpyActivity.scheduleAlarm(activity.getApplicationContext());
		}
	}
}
