/*
 * Seeds the PROG counters and last-scan text directly, then checks that the main screen shows
 * them, with "Last scan: " in front of the time and the version text "v.1.0". No scan runs; the
 * screen only reads what is stored.
 */
package com.evrofen;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void mainScreenShowsSavedCounters() {
		RuntimeEnvironment.getApplication().getSharedPreferences("PROG", Context.MODE_PRIVATE).edit()
				.putInt("allApps", 12).putInt("warnApps", 3).putInt("spyApps", 1)
				.putString("lastScan", "1/2/26 10:00").commit();
		AntiSpyActivity main = Robolectric.setupActivity(AntiSpyActivity.class);
		assertEquals("12", ((TextView) main.findViewById(R.id.tvAll)).getText().toString());
		assertEquals("3", ((TextView) main.findViewById(R.id.tvWarn)).getText().toString());
		assertEquals("1", ((TextView) main.findViewById(R.id.tvSpy)).getText().toString());
		assertEquals("Last scan: 1/2/26 10:00", ((TextView) main.findViewById(R.id.tvLastScan)).getText().toString());
		assertEquals("v.1.0", ((TextView) main.findViewById(R.id.version)).getText().toString());
	}
}
