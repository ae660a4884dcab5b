/*
 * Shows a modal custom dialog for the ignore-list checkbox on an AppDetails screen. Its text
 * explains adding the package when the box is checked and removing it when unchecked. The dialog's
 * button hands this listener to IgnoreListToggleListener, which reads details and checkBox from
 * it.
 */
package com.evrofen;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

final class SafeListDialogListener implements View.OnClickListener {

	final AppDetails details;
	final CheckBox checkBox;

	SafeListDialogListener(AppDetails appDetails, CheckBox checkbox) {
		details = appDetails;
		checkBox = checkbox;
	}

	public final void onClick(View view) {
		LayoutInflater layoutinflater = (LayoutInflater) details.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view1 = layoutinflater.inflate(R.layout.dialogadapter, (ViewGroup) details.findViewById(R.id.layout_root));
		((TextView) view1.findViewById(R.id.dialogText)).setText(checkBox.isChecked() ? details.getString(R.string.safeListExplain) : details.getString(R.string.safeListRemove));
		Button button = (Button) view1.findViewById(R.id.dialogButton);
		button.setOnClickListener(new IgnoreListToggleListener(this));
		// The dialog is kept in details.currentDialog. Because setCancelable(false) blocks back
		// presses and outside taps, the button is the only way shown to close it.
		details.currentDialog = new Dialog(details, R.style.ThemeDialogCustom);
		details.currentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		details.currentDialog.setContentView(view1);
		details.currentDialog.setCancelable(false);
		details.currentDialog.show();
	}
}
