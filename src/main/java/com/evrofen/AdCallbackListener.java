/*
 * Licence-check callback for AntiSpyActivity. a() enables scanning by setting activity.active to
 * true. a(int) disables it and shows a dialog.
 */
package com.evrofen;

final class AdCallbackListener implements com.google.android.vending.licensing.LicenseCheckerCallback {

	final AntiSpyActivity activity;

	private AdCallbackListener(AntiSpyActivity antiSpyActivity) {
		activity = antiSpyActivity;
	}

	AdCallbackListener(AntiSpyActivity antiSpyActivity, byte byte0) {
		this(antiSpyActivity);
	}

	public final void a() {
		activity.active = true;
		if (activity.isFinishing()) {
			return;
		} else {
			return;
		}
	}

	/**
	 * active is cleared first on both paths, so ScanStartListener will not start a scan. A code of
	 * 291 shows dialog id 1; any other code shows dialog id 0. Example: 291 gives 1, and 5 gives
	 * 0.
	 */
	public final void a(int i) {
		if (activity.isFinishing()) {
			activity.active = false;
			return;
		}
		activity.active = false;
		activity.showDialog(i != 291 ? 0 : 1);
	}

	public final void b() {
		if (activity.isFinishing()) {
			return;
		} else {
			return;
		}
	}
}
