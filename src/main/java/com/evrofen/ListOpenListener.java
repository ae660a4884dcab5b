/*
 * Opens MyListActivity when listKind is non-empty and AntiSpyActivity otherwise, then finishes the
 * current activity.
 */
package com.evrofen;

import android.content.Intent;
import android.view.View;

final class ListOpenListener implements View.OnClickListener {

	final AntiSpyActivity activity;

	ListOpenListener(AntiSpyActivity antiSpyActivity) {
		activity = antiSpyActivity;
	}

	public final void onClick(View view) {
		Intent intent = AntiSpyActivity.listKind.length() > 0 ? new Intent(activity, MyListActivity.class) : new Intent(activity, AntiSpyActivity.class);
		activity.startActivity(intent);
		activity.finish();
	}
}
