/*
 * Starts the Scanner activity only while activity.active is true; that flag is set by
 * AdCallbackListener. Otherwise the click does nothing.
 */
package com.evrofen;

import android.content.Intent;
import android.view.View;

final class ScanStartListener implements View.OnClickListener {

	final AntiSpyActivity activity;

	ScanStartListener(AntiSpyActivity antiSpyActivity) {
		activity = antiSpyActivity;
	}

	public final void onClick(View view) {
		if (activity.active) {
			Intent intent = new Intent(activity, Scanner.class);
			activity.startActivity(intent);
			activity.finish();
		}
	}
}
