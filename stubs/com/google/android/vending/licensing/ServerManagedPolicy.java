// Stand-in for the Play licence library's policy; the refusing LicenseChecker never asks it.
package com.google.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy {
	public ServerManagedPolicy(Context context, AESObfuscator obfuscator) {
	}
}
