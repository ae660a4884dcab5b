/*
 * Sets the shared static listKind to "allApps", then opens MyListActivity and finishes this
 * activity, so it leaves the back stack.
 */
package com.evrofen;

import android.content.Intent;
import android.view.View;

final class AllAppsListener implements View.OnClickListener {

	final AntiSpyActivity activity;

	AllAppsListener(AntiSpyActivity antiSpyActivity) {
		activity = antiSpyActivity;
	}

	public final void onClick(View view) {
		AntiSpyActivity.listKind = "allApps";
		Intent intent = new Intent(activity, MyListActivity.class);
		activity.startActivity(intent);
		activity.finish();
	}
}
