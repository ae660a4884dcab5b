/*
 * Shows the settings from R.xml.preferences, stored in the default store that AntiSpyActivity
 * reads as mainPrefs. Back starts the main screen again, because it finished when this screen
 * opened.
 */
package com.evrofen;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;

public class Preferences extends PreferenceActivity
{
	
	 @Override
	 public void onCreate(Bundle savedInstanceState)
	 {
	 super.onCreate(savedInstanceState);
	 addPreferencesFromResource(R.xml.preferences);
	 }
	 @Override
	 public void onBackPressed()
	 {
	  Intent intent = new Intent(this, AntiSpyActivity.class);
	  startActivity(intent);
	  finish();
	 }
}
