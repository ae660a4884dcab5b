/*
 * Helpers that give each Robolectric test a device to run the app on. reset clears the static
 * lists and flags that ScannerService and AntiSpyActivity keep across tests, so each test's
 * @Before calls it first. install and bootReceiver add fake packages to the shadow PackageManager
 * that the scan reads. scan delivers the alarm broadcast to AlarmReceiver and then has to call
 * runStartedService, because Robolectric only records a started service and does not run it.
 */
package com.evrofen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** Test helper: a device with installed apps, and the app's static state cleared between tests. */
final class Device {

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * The app's own preferences file, which holds counters, the ignore list and the welcome flag.
	 */
	static SharedPreferences prog() {
		return app().getSharedPreferences("PROG", Context.MODE_PRIVATE);
	}

	/**
	 * The default preferences file, which holds settings such as autoScan, enableWarnings and
	 * ignoreSystemApps.
	 */
	static SharedPreferences settings() {
		return app().getSharedPreferences("com.evrofen_preferences", Context.MODE_PRIVATE);
	}

	/** Clears what the app keeps in static fields, which outlive a test. */
	static void reset() {
		ScannerService.warnPackages = new ArrayList();
		ScannerService.spyPackages = new ArrayList();
		ScannerService.allPackages = new ArrayList();
		ScannerService.ignoredPackages = new ArrayList();
		ScannerService.permissionsByPackage = new HashMap();
		ScannerService.scanRunning = false;
		AntiSpyActivity.showSummary = false;
		AntiSpyActivity.listKind = null;
		// Setting this flag stops the welcome dialog from covering the main screen; ScanTest
		// clears PROG when it wants to see that dialog.
		prog().edit().putBoolean("skipWelcomeScreen", true).commit();
	}

	static void install(String name, int flags, String... permissions) {
		PackageInfo info = new PackageInfo();
		info.packageName = name;
		// A fixed install time of 86,400,000 ms a day × 365 × 30 = 946,080,000,000 ms after the
		// epoch, so install dates are the same on every run.
		info.firstInstallTime = 86400000L * 365 * 30;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = name;
		info.applicationInfo.flags = flags;
		info.applicationInfo.sourceDir = "/data/app/" + name + ".apk";
		info.applicationInfo.nonLocalizedLabel = "App " + name;
		// When no permissions are given, the field is null rather than an empty array, which is
		// how PackageInfo reports an app that requests none.
		info.requestedPermissions = permissions.length > 0 ? permissions : null;
		shadowOf(app().getPackageManager()).installPackage(info);
	}

	static void bootReceiver(String name) {
		ActivityInfo receiver = new ActivityInfo();
		receiver.packageName = name;
		receiver.name = name + ".Boot";
		shadowOf(app().getPackageManager()).addOrUpdateReceiver(receiver);
		// The BOOT_COMPLETED filter makes the package resolve as a boot receiver even when it
		// lacks RECEIVE_BOOT_COMPLETED, which ScanTest relies on for its boot credit.
		shadowOf(app().getPackageManager()).addIntentFilterForReceiver(new ComponentName(name, receiver.name),
				new IntentFilter(Intent.ACTION_BOOT_COMPLETED));
	}

	/** Runs the ScannerService that the app has asked Android to start, as Android would. */
	static ServiceController<ScannerService> runStartedService() {
		// This takes the most recent start request off the shadow's queue. A second call will not
		// see the same request again.
		Intent intent = shadowOf(app()).getNextStartedService();
		// Starting with flags 0 and startId 1 runs onStartCommand, and that is where the scan
		// happens.
		return Robolectric.buildService(ScannerService.class, intent).create().startCommand(0, 1);
	}

	/** A scan as the alarm runs it. */
	static ServiceController<ScannerService> scan() {
		new AlarmReceiver().onReceive(app(), new Intent());
		return runStartedService();
	}

	/** Waits for the activity's next start, running the main looper meanwhile. */
	static Intent nextStarted(Activity activity) throws InterruptedException {
		// Each round idles the main looper, then checks for a started activity, then sleeps 10 ms
		// so that work finishing outside the looper can post its start. After 1000 rounds with
		// nothing started it returns null.
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null) return next;
			Thread.sleep(10);
		}
		return null;
	}
}
