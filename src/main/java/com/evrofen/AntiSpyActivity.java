/*
 * Main screen of the scanner app. onCreate loads two preference stores and starts a license check.
 * While the skipWelcomeScreen flag is false it shows a welcome dialog. It schedules the repeating
 * scan alarm when no scanner service is running and no alarm exists. When the static showSummary
 * flag is set, it also shows a dialog that sums up ScannerService's warn and spy lists. onResume
 * refills the counters from the PROG store and rebinds the buttons each time the screen returns.
 * The static listKind tells MyListActivity which list to open, and mainPrefs must be set by
 * onCreate before scheduleAlarm runs.
 */
package com.evrofen;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.ServerManagedPolicy;

import java.util.Calendar;
import java.util.Iterator;
import java.util.TimeZone;

public class AntiSpyActivity extends Activity{

boolean active = true;
/**
 * The "PROG" store holds the scan counters, the last scan date, the comma-separated ignore list
 * and the skipWelcomeScreen flag.
 */
SharedPreferences progPrefs;
LicenseChecker licenseChecker;
LicenseCheckerCallback licenseCallback;
ScannerService scannerService;
/**
 * Default preference store, named after the package plus "_preferences", which holds autoScan. It
 * is static so the static scheduleAlarm can read it, and it is null until onCreate assigns it.
 */
static SharedPreferences mainPrefs;
/**
 * Unbound in onDestroy only while mIsBound is true.
 */
private ServiceConnection scanConnection = new ScannerServiceConnection(this);
boolean mIsBound;
/**
 * Holds the last welcome or summary dialog shown, so onPause can dismiss it.
 */
private Dialog currentDialog;
/**
 * When this is true during onCreate, the summary dialog is shown and the flag is cleared.
 */
static boolean showSummary;
/**
 * MyListActivity reads "spyApps", "warnApps" or "ignoreApps" to pick a list. Any other value,
 * including "", makes it show all apps.
 */
static String listKind;
private static final byte[] SALT = new byte[] { 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0,
		0, 0, 0, 0, 0,
		0, 0, 0, 0, 0
		};
/**
 * Kept in a field because SharedPreferences does not hold a strong reference to its listeners.
 */
private SharedPreferences.OnSharedPreferenceChangeListener prefsListener;

/**
 * With autoScan on (the default is true), this sets a repeating RTC_WAKEUP alarm that broadcasts
 * to AlarmReceiver. The first run is one minute from now, then every six hours. With autoScan off,
 * it cancels the same PendingIntent. Request code 0 and the same AlarmReceiver intent are used in
 * every call and in AutoStartAlarm, so they all address one alarm and a new call replaces it.
 */
static void scheduleAlarm(Context paramContext)
{
  boolean autoScan = mainPrefs.getBoolean("autoScan", true); 
	Calendar localCalendar = Calendar.getInstance();
  int hour = localCalendar.get(Calendar.HOUR_OF_DAY); 
  int min = localCalendar.get(Calendar.MINUTE); 
  TimeZone tz = localCalendar.getTimeZone(); 
  localCalendar.setTimeZone(tz);
  localCalendar.set(Calendar.HOUR_OF_DAY, hour); 
  // Calendar is lenient, so minute 60 rolls into the next hour. For example, 14:59 gives 15:00.
  // Seconds and milliseconds stay at their current values.
  localCalendar.set(Calendar.MINUTE, min + 1);
  PendingIntent localPendingIntent = 
	      PendingIntent.getBroadcast(paramContext, 0,
	    		  new Intent(paramContext, AlarmReceiver.class),
	    				  PendingIntent.FLAG_UPDATE_CURRENT);
	  AlarmManager localAlarmManager = (AlarmManager)paramContext.getSystemService(Context.ALARM_SERVICE);
	  // Cancel matches the scheduled alarm only because the intent target and request code are the
	  // same ones used when it was set.
	  if(!autoScan){
		  localAlarmManager.cancel(localPendingIntent);
	  }
	  else
	  localAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, 
			  localCalendar.getTimeInMillis(), 
			  AlarmManager.INTERVAL_HALF_DAY / 2, 
			  localPendingIntent);
	}

/**
 * Walks every running service and compares its class name with ScannerService's full name as a
 * literal string. It returns false when none match, so the literal must follow any move or rename
 * of that class.
 */
private boolean isScannerRunning(){
	boolean bIsRunning = false;
	  ActivityManager localActivityManager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
	  Iterator<ActivityManager.RunningServiceInfo> localIterator = localActivityManager
			    .getRunningServices(Integer.MAX_VALUE).iterator();
			  while (localIterator.hasNext())
			  {
			    String serviceName = localIterator.next().service.getClassName();
			    if("com.evrofen.ScannerService".equals(serviceName)){
				      bIsRunning = true;
					    break;
					    }
			    }
	  return bIsRunning;
}

/**
 * Stops ScannerService, then brings up the home screen as a new task and finishes. Back and the
 * exit menu item therefore leave the app instead of returning to an earlier screen.
 */
@Override
public void onBackPressed(){
	Intent intent = new Intent(this, ScannerService.class);
	stopService(intent);
	Intent i = new Intent(Intent.ACTION_MAIN);
	i.addCategory(Intent.CATEGORY_HOME);
	i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	startActivity(i);
	finish();
	}

@Override
public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.start);
    progPrefs = getSharedPreferences("PROG", Context.MODE_PRIVATE);
	mainPrefs = getSharedPreferences(getPackageName()+"_preferences", MODE_PRIVATE); 
    // The callback receives the results of both checkAccess calls below.
    licenseCallback = new AdCallbackListener(this, (byte) 0); 
		String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID); 		
			    licenseChecker = new LicenseChecker(this, new ServerManagedPolicy(this, new AESObfuscator(SALT, getPackageName(), deviceId)), "BASE64_PUBLIC_KEY_PLACEHOLDER");
			    licenseChecker.checkAccess(licenseCallback);
				licenseChecker.checkAccess(licenseCallback);
			    
		// The app name is parsed as HTML. Any exception, such as a missing view, is swallowed so
		// onCreate goes on.
		try{
			final TextView tv = (TextView) findViewById(R.id.myad);
			final String appName = getString(R.string.app_name);	
			tv.setText(Html.fromHtml(appName));
			}catch(Exception e){}
		       
			      
		try{
	         final TextView vn = (TextView) findViewById(R.id.version);
	         // Shows the installed versionName after a "v." prefix. A lookup failure leaves the
	         // view unchanged.
	         final String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		     vn.setText("v."+versionName);
		        }catch(Exception e){}
		
	   // Shown on every create for as long as PROG's skipWelcomeScreen is false or absent.
	   if(!progPrefs.getBoolean("skipWelcomeScreen", false))
	       {
		   LayoutInflater inflater = (LayoutInflater) getApplicationContext() 
			         .getSystemService(LAYOUT_INFLATER_SERVICE); 
			         // The same dialogadapter layout is reused for the summary dialog further
			         // down.
			         View layout = inflater.inflate(R.layout.dialogadapter, 
			           (ViewGroup) findViewById(R.id.layout_root)); 
			 
			         TextView text = (TextView) layout.findViewById(R.id.dialogText); 
			         text.setText(Html 
			           .fromHtml("<b>" + getString(R.string.app_name) 
			           + " " + getString(R.string.intro))); 
			 
			         ImageView image = (ImageView) layout.findViewById(R.id.dialogImage); 
			         image.setImageResource(R.drawable.start_icon); 
			         Button close = (Button) layout.findViewById(R.id.dialogButton); 
			         
			         SkipWelcomeListener sweListener = new SkipWelcomeListener(this); 
			 
			         close.setOnClickListener(sweListener); 
			 
			         currentDialog = new Dialog(this, R.style.ThemeDialogCustom); 
			         currentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE); 
			         currentDialog.setContentView(layout);                                                                                                      
			         // Not cancelable, so only the dialog's button closes it.
			         currentDialog .setCancelable(false); 
			         currentDialog .show(); 
		      }
   // Schedules only when no scanner service is running and FLAG_NO_CREATE finds no existing
   // PendingIntent for AlarmReceiver with request code 0. Otherwise the current schedule stays as
   // it is.
   if(!isScannerRunning()){
       	     Context cxt = getApplicationContext();
             Intent intent = new Intent(cxt, AlarmReceiver.class);
       	     if((PendingIntent.getBroadcast(cxt, 0, intent, PendingIntent.FLAG_NO_CREATE)==null))
       	     scheduleAlarm(getApplicationContext());
   }
   // The spy check runs after the warn check, so when both lists are non-empty the spy text, red
   // icon and listKind win. For example, 3 warn and 1 spy apps give the single-spy text with <NUM>
   // set to 1.
   if(showSummary){
	   String text = "";
	   int iconId = 0;
   if(ScannerService.warnPackages.size() > 0){
	   text = getString(
			   ScannerService.warnPackages.size() > 1 ? 
					   R.string.summaryFrontWarnMultiple : 
						   R.string.summaryFrontWarnSingle
			   );
	   text = text.replaceAll("<NUM>", ScannerService.warnPackages.size()+"");
	   iconId = R.drawable.shield_orange;
	   listKind = "warnApps";
   }
   
   if(ScannerService.spyPackages.size() > 0){
	   text = getString(
			   ScannerService.spyPackages.size() > 1 ? 
					   R.string.summaryFrontSpyMultiple : 
						   R.string.summaryFrontSpySingle
			   );
	   text = text.replaceAll("<NUM>", ScannerService.spyPackages.size()+"");
	   iconId = R.drawable.shield_red;
	   listKind = "spyApps";
   }
   // Empty text means both lists were empty. The clean message gets the extra protection text only
   // when autoScan is off, and listKind "" sends the list view to all apps.
   if(text.equals("")){
	   boolean bAuto = mainPrefs.getBoolean("autoScan", true);
	   
	   text = getString(R.string.summaryClean);
	   if(!bAuto)
		   text += getString(R.string.furtherProtection);
	   iconId = R.drawable.shield_green;
	   listKind = "";
   }
		    LayoutInflater inflater = (LayoutInflater) getApplicationContext()
            .getSystemService(LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.dialogadapter,
            (ViewGroup) findViewById(R.id.layout_root));

            TextView desc = (TextView) layout.findViewById(R.id.dialogText);
           
            desc.setText(Html
            .fromHtml(text));

            ImageView image = (ImageView) layout.findViewById(R.id.dialogImage);
            image.setImageResource(iconId);
            Button close = (Button) layout.findViewById(R.id.dialogButton);
            ListOpenListener listOpenListener = new ListOpenListener(this);

            close.setOnClickListener(listOpenListener);

            currentDialog = new Dialog(this, R.style.ThemeDialogCustom);
            currentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            currentDialog.setContentView(layout);
            currentDialog.setCancelable(false);
            currentDialog.show();
            // Cleared so a later onCreate, for example after recreation, does not show the summary
            // again.
            showSummary = false;
	 }
   // Registered on each onCreate against the default store that holds autoScan.
   prefsListener = new AutoScanPrefListener(this); 
   mainPrefs.registerOnSharedPreferenceChangeListener(prefsListener);
   } 

 /**
  * Id 1 gives the retry message and a retry button. Any other id gives the error message and a buy
  * button. Both share the exit button, and retryBtn is passed on so the positive listener can tell
  * the two cases apart.
  */
 @Override
  protected Dialog onCreateDialog(int id)
  {
    boolean retryBtn = (id == 1);
    return new AlertDialog.Builder(this).setTitle(getString(R.string.licenseInformation))
      .setCancelable(false)
      .setMessage(getString(retryBtn ? R.string.licenseRetry : R.string.licenseError))
      .setPositiveButton(getString(retryBtn ? R.string.txtRetry : R.string.txtBuy), new MarketRateDialogListener(this, retryBtn))
      .setNegativeButton(getString(R.string.txtExit), new AutoScanDisableListener(this))
      .create();
  }

 
  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    MenuInflater inflater = getMenuInflater();
    // The menu comes from a resource under R.layout.
    inflater.inflate(R.layout.menu, menu);
    return true;
  }

 /**
  * Unbinds only when bound. licenseChecker is assigned in onCreate, so this assumes onCreate
  * completed.
  */
 @Override 
protected void onDestroy() { 
     super.onDestroy(); 
     if (mIsBound) { 
       unbindService(scanConnection); 
       mIsBound = false; 
     } 
     licenseChecker.onDestroy(); 
   }

  /**
   * Preferences and the ignore list open a new activity and finish this one; their back handlers
   * start AntiSpyActivity again. listKind is set before the start because MyListActivity reads it
   * in onCreate. The method returns true even for ids it does not handle.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    Intent in;
    switch (item.getItemId())
    {
     case R.id.preferences:
        in = new Intent(this, Preferences.class);
        startActivity(in);
        finish();
        break;
     case R.id.ignoreList:
    	listKind = "ignoreApps";
        in = new Intent(this, MyListActivity.class);
        startActivity(in);
        finish();    
       break;
     case R.id.btnExit:
    	 onBackPressed();
    }
    return true;
  }

  /**
   * Dismisses a showing dialog so its window is not left attached to an activity that is going
   * away.
   */
  @Override
  public void onPause() 
  { 
	super.onPause();
	if(currentDialog!=null){
		if(currentDialog.isShowing())
		currentDialog.dismiss();
	}
  }
  

  /**
   * Counters default to 0 and the last scan date to " - " when PROG has no scan yet. Listeners are
   * created fresh on every resume.
   */
  @Override
  public void onResume()
  {
	  super.onResume();
	  int allApps = progPrefs.getInt("allApps", 0);
	  int warnApps = progPrefs.getInt("warnApps", 0);
	  int spyApps = progPrefs.getInt("spyApps", 0); 
	  String lastScan = progPrefs.getString("lastScan", " - ");
	  TextView tvAll = (TextView) findViewById(R.id.tvAll);
	  TextView tvWarn = (TextView) findViewById(R.id.tvWarn);
	  TextView tvSpy = (TextView) findViewById(R.id.tvSpy);
	  TextView tvLastScan = (TextView) findViewById(R.id.tvLastScan);
	  tvAll.setText(Integer.toString(allApps));
	  tvWarn.setText(Integer.toString(warnApps));
	  tvSpy.setText(Integer.toString(spyApps));
	  tvLastScan.setText(Html.fromHtml(getString(R.string.lastScanDate) + lastScan)); 
	  Button btnStartScan = (Button) findViewById(R.id.btnStartScan);
	  btnStartScan.setOnClickListener(new ScanStartListener(this));
	  ImageView btnSpyIcon = (ImageView) findViewById(R.id.btnSpyApps);
	  btnSpyIcon.setOnClickListener(new SpyAppsListener(this));
	  ImageView btnWarnIcon = (ImageView) findViewById(R.id.btnWarnApps);
	  btnWarnIcon.setOnClickListener(new WarnAppsListener(this));
	  ImageView btnAllIcon = (ImageView) findViewById(R.id.btnAllApps);
	  btnAllIcon.setOnClickListener(new AllAppsListener(this));
      // The first exception, for example from a layout without these views, skips the rest of the
      // block and leaves later nav buttons without listeners.
      try{
		  ImageView navbar1 = (ImageView) findViewById(R.id.navbar1);
		  navbar1.setOnClickListener(new PreferencesListener(this));
		  ImageView navbar2 = (ImageView) findViewById(R.id.navbar2);
		  navbar2.setOnClickListener(new IgnoreAppsListener(this));
		  ImageView navbar3 = (ImageView) findViewById(R.id.navbar3);
		  navbar3.setOnClickListener(new BackPressListener(this));
	  }catch(Exception e){}
  }

  @Override
  public void onStart()
  {
	  super.onStart();
	  // Fetches PROG again before onResume reads the counters from it.
	  progPrefs = getSharedPreferences("PROG", Context.MODE_PRIVATE);
  }
}
