// Stand-in for the Play licence library's callback, which no registry serves: the members that
// AdCallbackListener implements, under the names the app's code gives them.
package com.google.android.vending.licensing;

public interface LicenseCheckerCallback {
	/** The licence is allowed. */
	void a();

	/** The licence is refused for the given reason (291: try again). */
	void a(int reason);

	/** The check itself went wrong. */
	void b();
}
