/*
 * Robolectric tests for the screens that follow a scan. A main-screen button opens MyListActivity
 * for one kind of list, tapping a row opens AppDetails, and from there an app can be ignored,
 * uninstalled or looked up in the store. setUp resets the static state and installs six packages:
 * a blocked spy name, two apps with risky permissions, a plain app, a trusted-prefix app and a
 * system app. Most tests run Device.scan first, because the lists are filled from the scan's
 * static results.
 */
package com.evrofen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.preference.CheckBoxPreference;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ListsTest {

	@Before
	public void setUp() {
		Device.reset();
		Device.install("com.mspy.lite", 0);
		// b is installed before a so that the warning list's alphabetical order can be checked
		// against install order.
		Device.install("com.example.b", 0, ScanTest.SMS, ScanTest.AUDIO, ScanTest.BOOT);
		Device.install("com.example.a", 0, ScanTest.SMS, ScanTest.AUDIO, ScanTest.BOOT);
		Device.install("com.example.plain", 0);
		// The com.google.android prefix marks this app as trusted, so the scan holds it back from
		// warnings.
		Device.install("com.google.android.maps", 0);
		// This app is flagged as a system app; under the default settings the scan does not warn
		// about system apps.
		Device.install("com.example.system", ApplicationInfo.FLAG_SYSTEM);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static String started(Activity activity) {
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	/** Opens the list that the view with the given id leads to from the main screen. */
	static MyListActivity openList(int id) {
		AntiSpyActivity main = Robolectric.setupActivity(AntiSpyActivity.class);
		main.findViewById(id).performClick();
		// The button finishes the main screen and starts the list through an intent. The list is
		// then built from that intent, as Android would build it.
		assertTrue(main.isFinishing());
		return Robolectric.buildActivity(MyListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	static View row(MyListActivity list, int position) {
		ListView view = list.getListView();
		// A ListView has no child rows until it is measured and laid out. The 320×1000 layout
		// leaves room for every row these tests read.
		view.measure(0, 0);
		view.layout(0, 0, 320, 1000);
		return view.getChildAt(position);
	}

	/** Taps the list row of the package and returns the details screen it opens. */
	static AppDetails openDetails(MyListActivity list, String packageName) {
		int position = -1;
		// Adapter items are package-name strings, so a row is matched by plain equality. If the
		// name is listed twice, the last position wins.
		for (int i = 0; i < list.getListAdapter().getCount(); i++)
			if (packageName.equals(list.getListAdapter().getItem(i))) position = i;
		shadowOf(list.getListView()).performItemClick(position);
		// peek leaves the start request on the queue, so the next line can still take it to build
		// the screen.
		assertEquals(AppDetails.class.getName(), shadowOf(list).peekNextStartedActivity().getComponent().getClassName());
		return Robolectric.buildActivity(AppDetails.class, shadowOf(list).getNextStartedActivity()).setup().get();
	}

	@Test
	public void iconsOpenTheMatchingSortedLists() {
		// A red ColorDrawable is given as the app's icon so the row can be shown to display the
		// app's own icon.
		shadowOf(Device.app().getPackageManager()).setApplicationIcon("com.mspy.lite", new ColorDrawable(Color.RED));
		Device.scan();
		MyListActivity spy = openList(R.id.btnSpyApps);
		assertEquals("Spy apps", text(spy, R.id.listLabel));
		assertEquals(1, spy.getListAdapter().getCount());
		View first = row(spy, 0);
		assertEquals("App com.mspy.lite", ((TextView) first.findViewById(R.id.label)).getText().toString());
		assertEquals("com.mspy.lite", ((TextView) first.findViewById(R.id.packageName)).getText().toString());
		assertTrue(((ImageView) first.findViewById(R.id.icon)).getDrawable() instanceof ColorDrawable);

		MyListActivity warn = openList(R.id.btnWarnApps);
		assertEquals("Warnings", text(warn, R.id.listLabel));
		assertEquals("com.example.a", warn.getListAdapter().getItem(0));
		assertEquals("com.example.b", warn.getListAdapter().getItem(1));
		MyListActivity all = openList(R.id.btnAllApps);
		assertEquals("All apps", text(all, R.id.listLabel));
		// The All apps list shows every scanned package, including trusted and system apps, so its
		// length matches allPackages.
		assertEquals(ScannerService.allPackages.size(), all.getListAdapter().getCount());
		all.onBackPressed();
		// Pressing back on a list starts the main screen again.
		assertEquals(AntiSpyActivity.class.getName(), started(all));
	}

	@Test
	public void emptyListShowsNoAppsAndNothingScannedStartsScan() {
		MyListActivity unscanned = openList(R.id.btnSpyApps);
		// Before any scan has run, opening a list starts the Scanner instead of showing anything.
		assertEquals(Scanner.class.getName(), started(unscanned));

		Device.scan();
		// navbar2 opens the ignore list, which is built from the ignoreList preference. No app has
		// been put there yet, so the empty-list dialog appears even though the trusted app was
		// held back during the scan.
		MyListActivity ignored = openList(R.id.navbar2);
		assertEquals("Ignore list", text(ignored, R.id.listLabel));
		assertEquals("There are no apps in this list.", ScanTest.text(ShadowDialog.getLatestDialog(), R.id.dialogText));
		ShadowDialog.getLatestDialog().findViewById(R.id.dialogButton).performClick();
		assertEquals(AntiSpyActivity.class.getName(), started(ignored));
	}

	@Test
	public void detailsShowPermissionsSystemTrustedAndPlainApps() {
		// System apps are judged like any other app in this scan.
		Device.settings().edit().putBoolean("ignoreSystemApps", false).commit();
		Device.scan();
		MyListActivity warn = openList(R.id.btnWarnApps);
		AppDetails details = openDetails(warn, "com.example.b");
		assertEquals("App com.example.b", text(details, R.id.label));
		assertEquals("com.example.b", text(details, R.id.packageName));
		// Each permission label is prefixed with "●" and ends with a newline.
		assertEquals("\u25CF Reads your text messages\n\u25CF Records audio\n\u25CF Starts when the phone starts\n", text(details, R.id.txtPermissions));
		assertTrue(text(details, R.id.txtInstallDate).startsWith("Installed: "));
		assertEquals(View.GONE, details.findViewById(R.id.txtSystemApp).getVisibility());

		MyListActivity all = openList(R.id.btnAllApps);
		AppDetails system = openDetails(all, "com.example.system");
		assertEquals("This is a system app.", text(system, R.id.txtSystemApp));
		// A system app cannot be uninstalled from here, so its Uninstall button is hidden.
		assertEquals(View.GONE, system.findViewById(R.id.btnUninstall).getVisibility());
		assertEquals("This app uses no special permissions.", text(system, R.id.txtPermissionsLabel));
		AppDetails trusted = openDetails(all, "com.google.android.maps");
		assertEquals("This package is white listed from a trusted publisher.", text(trusted, R.id.txtPermissionsLabel));

		// The package is removed after the scan and is then selected directly through the static
		// selectedPackage. Details for an app that no longer exists start a new scan.
		shadowOf(Device.app().getPackageManager()).deletePackage("com.example.plain");
		MyListActivity.selectedPackage = "com.example.plain";
		AppDetails gone = Robolectric.setupActivity(AppDetails.class);
		assertEquals(Scanner.class.getName(), started(gone));
	}

	@Test
	public void ignoreCheckboxAddsAndRemovesTheApp() {
		Device.scan();
		AppDetails details = openDetails(openList(R.id.btnWarnApps), "com.example.a");
		details.findViewById(R.id.btnSkip).performClick();
		assertEquals(details.getString(R.string.safeListExplain), ScanTest.text(ShadowDialog.getLatestDialog(), R.id.dialogText));
		ShadowDialog.getLatestDialog().findViewById(R.id.dialogButton).performClick();
		// The ignore list is stored as package names, each followed by a comma. Confirming removes
		// the app from the warnings at once and lowers the saved warnApps count from 2 to 1.
		assertEquals("com.example.a,", Device.prog().getString("ignoreList", null));
		assertEquals(Arrays.asList("com.example.b"), ScannerService.warnPackages);
		assertEquals(1, Device.prog().getInt("warnApps", -1));
		assertEquals(AntiSpyActivity.class.getName(), started(details));

		MyListActivity ignored = openList(R.id.navbar2);
		assertEquals(1, ignored.getListAdapter().getCount());
		AppDetails again = openDetails(ignored, "com.example.a");
		// An app that is on the ignore list opens with its ignore checkbox already ticked. A
		// second tap asks to remove it, and confirming leaves the stored list empty.
		assertTrue(((CheckBox) again.findViewById(R.id.btnSkip)).isChecked());
		again.findViewById(R.id.btnSkip).performClick();
		assertEquals(again.getString(R.string.safeListRemove), ScanTest.text(ShadowDialog.getLatestDialog(), R.id.dialogText));
		ShadowDialog.getLatestDialog().findViewById(R.id.dialogButton).performClick();
		assertEquals("", Device.prog().getString("ignoreList", null));

		// com.example.gone is not installed. Opening the ignore list shows only b and writes the
		// list back without the stale entry.
		Device.prog().edit().putString("ignoreList", "com.example.gone,com.example.b,").commit();
		assertEquals(1, openList(R.id.navbar2).getListAdapter().getCount());
		assertEquals("com.example.b,", Device.prog().getString("ignoreList", null));
	}

	@Test
	public void uninstallAndStorePage() {
		Device.scan();
		AppDetails details = openDetails(openList(R.id.btnWarnApps), "com.example.a");
		details.findViewById(R.id.btnUninstall).performClick();
		Intent uninstall = shadowOf(details).getNextStartedActivity();
		// Uninstalling goes through ACTION_DELETE with a package: URI. The info button opens the
		// store's web page for the app, in English.
		assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
		assertEquals("package:com.example.a", uninstall.getDataString());
		details.findViewById(R.id.btnInfo).performClick();
		assertEquals("http://play.google.com/store/apps/details?id=com.example.a&hl=en", shadowOf(details).getNextStartedActivity().getDataString());
	}

	@Test
	public void menuAndNavBarLeadToSettingsIgnoreListAndExit() {
		AntiSpyActivity main = Robolectric.setupActivity(AntiSpyActivity.class);
		main.onOptionsItemSelected(new RoboMenuItem(R.id.preferences));
		Preferences settings = Robolectric.buildActivity(Preferences.class, shadowOf(main).getNextStartedActivity()).setup().get();
		CheckBoxPreference warnings = (CheckBoxPreference) settings.findPreference("enableWarnings");
		// enableWarnings is on by default. Clicking item 2 of the settings list turns it off and
		// saves the change to the default preferences at once.
		assertTrue(warnings.isChecked());
		shadowOf(settings.getListView()).performItemClick(2);
		assertFalse(Device.settings().getBoolean("enableWarnings", true));
		settings.onBackPressed();
		assertEquals(AntiSpyActivity.class.getName(), started(settings));

		assertEquals(Preferences.class.getName(), clickOnMain(R.id.navbar1));
		AntiSpyActivity menu = Robolectric.setupActivity(AntiSpyActivity.class);
		menu.onOptionsItemSelected(new RoboMenuItem(R.id.ignoreList));
		// The menu entry marks the ignore list as the kind to show through the static listKind
		// before it starts the list screen.
		assertEquals("ignoreApps", AntiSpyActivity.listKind);
		assertEquals(MyListActivity.class.getName(), started(menu));

		AntiSpyActivity exit = Robolectric.setupActivity(AntiSpyActivity.class);
		exit.onOptionsItemSelected(new RoboMenuItem(R.id.btnExit));
		// Exit stops ScannerService, sends the user to the home screen and finishes the main
		// screen.
		assertEquals(ScannerService.class.getName(), shadowOf(Device.app()).getNextStoppedService().getComponent().getClassName());
		assertTrue(shadowOf(exit).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		assertTrue(exit.isFinishing());
	}

	/**
	 * Opens a new main screen, taps the view with the given id, and returns the class name of the
	 * activity that the tap started.
	 */
	static String clickOnMain(int id) {
		AntiSpyActivity main = Robolectric.setupActivity(AntiSpyActivity.class);
		main.findViewById(id).performClick();
		return started(main);
	}
}
