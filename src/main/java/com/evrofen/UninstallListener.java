/*
 * Asks the system to uninstall MyListActivity.selectedPackage with ACTION_DELETE and a package:
 * URI. The details screen stays open.
 */
package com.evrofen;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

final class UninstallListener implements View.OnClickListener {

	final AppDetails details;

	UninstallListener(AppDetails appDetails) {
		details = appDetails;
	}

	public final void onClick(View view) {
		Uri uri = Uri.parse("package:" + MyListActivity.selectedPackage);
		Intent intent = new Intent(Intent.ACTION_DELETE, uri);
		details.startActivity(intent);
	}
}
