/*
 * Dialog button handler that turns off automatic scanning. It stores autoScan=false with a
 * synchronous commit(), reschedules through AntiSpyActivity.scheduleAlarm and finishes the
 * activity.
 */
package com.evrofen;

import android.content.DialogInterface;
import android.content.SharedPreferences;

final class AutoScanDisableListener implements DialogInterface.OnClickListener {

	final AntiSpyActivity activity;

	AutoScanDisableListener(AntiSpyActivity antiSpyActivity) {
		activity = antiSpyActivity;
	}

	public final void onClick(DialogInterface dialoginterface, int i) {
		SharedPreferences.Editor editor = AntiSpyActivity.mainPrefs.edit();
		editor.putBoolean("autoScan", false);
		editor.commit();
		AntiSpyActivity.scheduleAlarm(activity.getApplicationContext());
		activity.finish();
	}
}
