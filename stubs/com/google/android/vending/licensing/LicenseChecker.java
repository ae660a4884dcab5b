// Stand-in for the Play licence library's checker. The licence server can't be reached from
// here, so every check is refused.
package com.google.android.vending.licensing;

import android.content.Context;

public class LicenseChecker {
	/** The reason given with each refusal: not licensed. */
	public static final int NOT_LICENSED = 0;

	public LicenseChecker(Context context, ServerManagedPolicy policy, String publicKey) {
	}

	public void checkAccess(LicenseCheckerCallback callback) {
		callback.a(NOT_LICENSED);
	}

	public void onDestroy() {
	}
}
