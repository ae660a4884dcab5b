/*
 * Dialog button handler whose behaviour is fixed by the constructor flag. When the flag is true,
 * it runs the activity's licence check again with its callback. When false, it opens this app's
 * store page, turns off autoScan, reschedules the alarm and finishes the activity.
 */
package com.evrofen;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

final class MarketRateDialogListener implements DialogInterface.OnClickListener {

	final AntiSpyActivity activity;
	final boolean initialFlag;
	boolean pendingAction;

	MarketRateDialogListener(AntiSpyActivity antiSpyActivity, boolean flag) {
		activity = antiSpyActivity;
		initialFlag = flag;
		pendingAction = initialFlag;
	}

	public final void onClick(DialogInterface dialoginterface, int i) {
		if (pendingAction) {
			activity.licenseChecker.checkAccess(activity.licenseCallback);
		} else {
			// The market: scheme targets the store app directly, and the id is this app's own
			// package name.
			Intent intent = new Intent("android.intent.action.VIEW", Uri.parse((new StringBuilder()).append("market://details?id=").append(activity.getPackageName()).toString()));
			activity.startActivity(intent);
			SharedPreferences.Editor editor = AntiSpyActivity.mainPrefs.edit();
			editor.putBoolean("autoScan", false);
			editor.commit();
			AntiSpyActivity.scheduleAlarm(activity.getApplicationContext());
			activity.finish();
		}
	}
}
