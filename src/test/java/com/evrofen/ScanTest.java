/*
 * Robolectric tests of a scan and its results. They cover the welcome dialog, the scan button and
 * its licence gate, the Scanner progress screen with ScannerService, the counters saved in PROG,
 * and the summary dialog shown afterwards. The last tests run Device.scan and read
 * ScannerService's static lists to pin down which packages count as spy, warning, ignored or
 * merely listed.
 */
package com.evrofen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {
	/**
	 * Permission names that the scan scores. AUDIO and FINE are recorded as permission labels but
	 * carry different weight, as the score tests show.
	 */
	static final String SMS = "android.permission.READ_SMS";
	static final String AUDIO = "android.permission.RECORD_AUDIO";
	static final String FINE = "android.permission.ACCESS_FINE_LOCATION";
	static final String BOOT = "android.permission.RECEIVE_BOOT_COMPLETED";

	@Before
	public void setUp() {
		Device.reset();
	}

	static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/** Runs a started Scanner with its service until it opens the main screen, which it returns. */
	static AntiSpyActivity finishScan(Intent scannerIntent) throws InterruptedException {
		Scanner scanner = Robolectric.buildActivity(Scanner.class, scannerIntent).setup().get();
		// The Scanner asks Android to start ScannerService, so the service must be run by hand
		// before the Scanner can move on to the main screen.
		Device.runStartedService();
		Intent next = Device.nextStarted(scanner);
		assertEquals(AntiSpyActivity.class.getName(), next.getComponent().getClassName());
		// When the scan ends, the progress shows "(n / n)" with n as the Scanner's app count, and
		// the package label is kept within 25 characters.
		assertEquals("Scanning packages (" + scanner.allApps + " / " + scanner.allApps + ")",
				text(scanner.progressDialog, R.id.progressLabelString));
		assertTrue(text(scanner.progressDialog, R.id.progressLabel).length() <= 25);
		return Robolectric.buildActivity(AntiSpyActivity.class, next).setup().get();
	}

	@Test
	public void welcomeButtonStoresFlagAndStartsScan() {
		// Clearing PROG removes the skipWelcomeScreen flag that reset had set, so the welcome
		// dialog appears.
		Device.prog().edit().clear().commit();
		AntiSpyActivity main = Robolectric.setupActivity(AntiSpyActivity.class);
		Dialog welcome = ShadowDialog.getLatestDialog();
		assertTrue(text(welcome, R.id.dialogText).startsWith("Security checks the apps"));
		welcome.findViewById(R.id.dialogButton).performClick();
		assertTrue(Device.prog().getBoolean("skipWelcomeScreen", false));
		assertEquals(Scanner.class.getName(), ListsTest.started(main));
		assertTrue(main.isFinishing());
	}

	@Test
	public void scanButtonScansSavesCountsAndSummarises() throws Exception {
		Device.install("com.mspy.lite", 0);
		// This long name tests the 25-character limit on the progress label. The app has no
		// permissions, so it does not add to the warning count.
		Device.install("com.example.a.very.long.package.name", 0);
		AntiSpyActivity main = Robolectric.setupActivity(AntiSpyActivity.class);
		// The LicenseChecker refuses every check, which leaves active false. It is forced on here,
		// because the scan button does nothing while it is false.
		main.active = true;
		main.findViewById(R.id.btnStartScan).performClick();
		AntiSpyActivity summary = finishScan(shadowOf(main).getNextStartedActivity());

		assertEquals(1, Device.prog().getInt("spyApps", -1));
		assertEquals(0, Device.prog().getInt("warnApps", -1));
		assertEquals(ScannerService.allPackages.size(), Device.prog().getInt("allApps", -1));
		// The scan saves all three counters and the time of the last scan; the summary screen then
		// reads the spy count back.
		assertTrue(Device.prog().contains("lastScan"));
		assertEquals("1", ((TextView) summary.findViewById(R.id.tvSpy)).getText().toString());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("1 spy app was found on this phone!", text(dialog, R.id.dialogText));
		dialog.findViewById(R.id.dialogButton).performClick();
		// The summary button opens the spy list by setting listKind first.
		assertEquals("spyApps", AntiSpyActivity.listKind);
		assertEquals(MyListActivity.class.getName(), ListsTest.started(summary));
	}

	@Test
	public void summaryShowsWarningsOrCleanText() throws Exception {
		Device.install("com.example.one", 0, BOOT, SMS);
		Device.install("com.example.two", 0, BOOT, AUDIO);
		// showSummary asks the next main screen to open with the summary dialog.
		AntiSpyActivity.showSummary = true;
		Device.scan();
		Robolectric.setupActivity(AntiSpyActivity.class);
		// Each app pairs the boot permission with one risky permission, which is enough for both
		// to count as warnings, so the summary opens the warning list.
		assertEquals("2 apps use risky permissions.", text(ShadowDialog.getLatestDialog(), R.id.dialogText));
		assertEquals("warnApps", AntiSpyActivity.listKind);

		Device.reset();
		// With auto scan off and nothing found, the clean summary advises turning auto scan on,
		// and its button only reopens the main screen.
		Device.settings().edit().putBoolean("autoScan", false).commit();
		Device.install("com.example.one", 0);
		Device.install("com.example.two", 0);
		AntiSpyActivity.showSummary = true;
		Device.scan();
		AntiSpyActivity clean = Robolectric.setupActivity(AntiSpyActivity.class);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("No spy apps and no risky apps were found. Turn on auto scan in the settings to keep this phone protected.",
				text(dialog, R.id.dialogText));
		dialog.findViewById(R.id.dialogButton).performClick();
		assertEquals(AntiSpyActivity.class.getName(), ListsTest.started(clean));
	}

	@Test
	public void scanButtonDoesNothingWhileLicenceRefused() {
		AntiSpyActivity main = Robolectric.setupActivity(AntiSpyActivity.class);
		assertFalse(main.active);
		main.findViewById(R.id.btnStartScan).performClick();
		assertNull(shadowOf(main).getNextStartedActivity());
		assertFalse(main.isFinishing());
	}

	@Test
	public void blockListTrustedPrefixAndIgnoreList() {
		Device.install("com.mspy.lite", 0, SMS);
		Device.install("com.google.android.maps", 0, BOOT, SMS, AUDIO);
		Device.install("com.example.ignored", 0, BOOT, SMS, AUDIO);
		// This name ends with the blocked name but is not equal to it, so it is only listed, not
		// flagged as spy.
		Device.install("com.example.mspy.lite", 0);
		Device.prog().edit().putString("ignoreList", "com.example.ignored,").commit();
		Device.scan();
		assertEquals(Arrays.asList("com.mspy.lite"), ScannerService.spyPackages);
		assertTrue(ScannerService.warnPackages.isEmpty());
		assertTrue(ScannerService.allPackages.containsAll(Arrays.asList("com.google.android.maps", "com.example.ignored", "com.example.mspy.lite")));
		assertTrue(ScannerService.ignoredPackages.containsAll(Arrays.asList("com.google.android.maps", "com.example.ignored")));
		// A trusted app gets no permission labels at all, even though it requests three risky
		// permissions.
		assertNull(ScannerService.permissionsByPackage.get("com.google.android.maps"));
		assertEquals(Arrays.asList("Reads your text messages"), ScannerService.permissionsByPackage.get("com.mspy.lite"));
	}

	@Test
	public void systemAppsFollowIgnoreSystemApps() {
		// A system app with boot and SMS is listed but not warned about while ignoreSystemApps is
		// at its default. Turning the setting off makes the same app a warning.
		Device.install("com.example.system", ApplicationInfo.FLAG_SYSTEM, BOOT, SMS);
		Device.scan();
		assertTrue(ScannerService.allPackages.contains("com.example.system"));
		assertTrue(ScannerService.warnPackages.isEmpty());

		Device.settings().edit().putBoolean("ignoreSystemApps", false).commit();
		Device.scan();
		assertEquals(Arrays.asList("com.example.system"), ScannerService.warnPackages);
	}

	@Test
	public void scoreThresholdBootCreditAndLabels() {
		// seven has no boot credit and six has no SMS. Only seven and booted reach the warning
		// threshold, and the warning list comes out in the order shown, not alphabetically.
		Device.install("com.example.seven", 0, SMS, AUDIO, "android.permission.RECEIVE_SMS", FINE);
		Device.install("com.example.six", 0, BOOT, FINE);
		Device.install("com.example.booted", 0, SMS);
		// A boot receiver counts as starting at boot even without the permission: booted gets that
		// label, while plain, which has no permissions, gets no labels and stays below the
		// threshold.
		Device.bootReceiver("com.example.booted");
		Device.install("com.example.plain", 0);
		Device.bootReceiver("com.example.plain");
		Device.scan();
		assertEquals(Arrays.asList("com.example.seven", "com.example.booted"), ScannerService.warnPackages);
		assertTrue(ScannerService.allPackages.containsAll(Arrays.asList("com.example.six", "com.example.plain")));
		assertEquals(Arrays.asList("Reads your text messages", "Starts when the phone starts"),
				ScannerService.permissionsByPackage.get("com.example.booted"));
		assertEquals(Arrays.asList("Starts when the phone starts", "Precise location (GPS)"),
				ScannerService.permissionsByPackage.get("com.example.six"));
		assertNull(ScannerService.permissionsByPackage.get("com.example.plain"));
	}
}
