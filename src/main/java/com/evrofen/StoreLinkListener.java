/*
 * Opens the web store page for MyListActivity.selectedPackage in the English locale through
 * ACTION_VIEW, then finishes the AppDetails screen.
 */
package com.evrofen;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

final class StoreLinkListener implements View.OnClickListener {

	final AppDetails details;

	StoreLinkListener(AppDetails appDetails) {
		details = appDetails;
	}

	public final void onClick(View view) {
		String s = "http://play.google.com/store/apps/details?id=" + MyListActivity.selectedPackage + "&hl=en";
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(s));
		details.startActivity(intent);
		details.finish();
	}
}
