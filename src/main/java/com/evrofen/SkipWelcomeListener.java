/*
 * Records skipWelcomeScreen=true in the activity's progPrefs with a synchronous commit(). It then
 * opens the Scanner activity and finishes the current one.
 */
package com.evrofen;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

final class SkipWelcomeListener implements View.OnClickListener {

	final AntiSpyActivity activity;

	SkipWelcomeListener(AntiSpyActivity antiSpyActivity) {
		activity = antiSpyActivity;
	}

	public final void onClick(View view) {
		SharedPreferences.Editor editor = activity.progPrefs.edit();
		editor.putBoolean("skipWelcomeScreen", true);
		editor.commit();
		Intent intent = new Intent(activity, Scanner.class);
		activity.startActivity(intent);
		activity.finish();
	}
}
