/*
 * Click handler that forwards a button press to the activity's onBackPressed().
 */
package com.evrofen;

import android.view.View;

final class BackPressListener implements View.OnClickListener {

	final AntiSpyActivity activity;

	BackPressListener(AntiSpyActivity antiSpyActivity) {
		activity = antiSpyActivity;
	}

	public final void onClick(View view) {
		activity.onBackPressed();
	}
}
