/*
 * Tracks the binding to ScannerService for AntiSpyActivity. On connect it casts the binder to
 * ScannerBinder and stores its service in activity.scannerService. On disconnect it sets the field
 * back to null, so readers must check for null.
 */
package com.evrofen;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class ScannerServiceConnection implements ServiceConnection {

	final AntiSpyActivity activity;

	ScannerServiceConnection(AntiSpyActivity antiSpyActivity) {
		activity = antiSpyActivity;
	}

	public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
		activity.scannerService = ((ScannerBinder) ibinder).service;
	}

	public final void onServiceDisconnected(ComponentName componentname) {
		activity.scannerService = null;
	}
}
