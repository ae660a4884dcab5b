/*
 * Applies the choice made in the safe-list dialog to MyListActivity.selectedPackage. A checked box
 * appends the package to the comma-terminated "ignoreList" in the "PROG" preferences and removes
 * it from the scanner's static lists. An unchecked box removes it from the stored list only.
 * Either way the counts are saved, published and the app returns to AntiSpyActivity.
 */
package com.evrofen;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

final class IgnoreListToggleListener implements View.OnClickListener {

	final SafeListDialogListener parent;

	IgnoreListToggleListener(SafeListDialogListener safeListDialogListener) {
		parent = safeListDialogListener;
	}

	public final void onClick(View view) {
		String ignoreList;
		parent.details.progPrefs = parent.details.getSharedPreferences("PROG", Context.MODE_PRIVATE);
		ignoreList = parent.details.progPrefs.getString("ignoreList", "");
		SharedPreferences.Editor editor = parent.details.progPrefs.edit();
		if (parent.checkBox.isChecked()) {
			ScannerService.warnPackages.remove(MyListActivity.selectedPackage);
			ScannerService.allPackages.remove(MyListActivity.selectedPackage);
			ScannerService.spyPackages.remove(MyListActivity.selectedPackage);
			editor.putString("ignoreList", ignoreList + MyListActivity.selectedPackage + ",");
		} else {
			// The added leading comma lets the first entry match as a whole name. Example:
			// removing c.d from "a.b,c.d," gives ",a.b,c.d,", then ",a.b,", then "a.b,". An empty
			// list stays empty.
			editor.putString("ignoreList", ("," + ignoreList).replace("," + MyListActivity.selectedPackage + ",", ",").substring(1));
		}
		// The unchecked path leaves the static lists as they were, so their sizes change only when
		// a package was removed above.
		editor.putInt("allApps", ScannerService.allPackages.size());
		editor.putInt("warnApps", ScannerService.warnPackages.size());
		editor.putInt("spyApps", ScannerService.spyPackages.size());
		editor.commit();
		ScannerService.allCount = ScannerService.allPackages.size();
		ScannerService.spyCount = ScannerService.spyPackages.size();
		ScannerService.warnCount = ScannerService.warnPackages.size();
		Intent intent = new Intent(parent.details, AntiSpyActivity.class);
		parent.details.startActivity(intent);
		parent.details.finish();
	}
}
