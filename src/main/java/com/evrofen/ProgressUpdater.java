package com.evrofen;

import android.widget.TextView;

final class ProgressUpdater implements Runnable {
	final ScanLoop task;

	ProgressUpdater( ScanLoop task ) {
		this.task = task;
	}

	@Override
	public final void run() {
		// Update label of the package currently being scanned.
		TextView tv = (TextView) task.scanner.progressDialog.findViewById(
				R.id.progressLabel );
		tv.setText( task.scanner.message );

		// Update progress count label.
		tv = (TextView) task.scanner.progressDialog.findViewById(
				R.id.progressLabelString );
		String labelText = task.scanner.getString( R.string.scanningPackages );
		// This gives a suffix such as " (3 / 40)". Counts are read when this runs, so the loop may
		// already be further along.
		labelText += " (" + task.scanner.scanned + " / " + task.scanner.allApps + ")";
		tv.setText( labelText );

		// Update progress bar.
		task.scanner.progressBar.setProgress( task.scanner.scanned );
	}
}
