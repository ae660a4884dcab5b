// Stand-in for the Play licence library's obfuscator of stored licence data; the refusing
// LicenseChecker stores none.
package com.google.android.vending.licensing;

public class AESObfuscator {
	public AESObfuscator(byte[] salt, String packageName, String deviceId) {
	}
}
