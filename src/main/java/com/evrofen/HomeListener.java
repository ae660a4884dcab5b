/*
 * Returns from the list screen to AntiSpyActivity, finishing MyListActivity so that pressing back
 * does not reopen it.
 */
package com.evrofen;

import android.content.Intent;
import android.view.View;

final class HomeListener implements View.OnClickListener {

	final MyListActivity activity;

	HomeListener(MyListActivity myListActivity) {
		activity = myListActivity;
	}

	public final void onClick(View view) {
		Intent intent = new Intent(activity, AntiSpyActivity.class);
		activity.startActivity(intent);
		activity.finish();
	}
}
