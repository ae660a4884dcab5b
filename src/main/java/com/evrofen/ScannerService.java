/*
 * Runs a one-shot scan of the installed apps each time the service is started. It shares results
 * through static fields that activities and listeners also read and change. onStartCommand loads
 * the apps, preferences and ignore list, then calls scanApps synchronously. scanApps sorts
 * packages into spy, warn and all lists, demotes low-scoring warnings, replaces permission names
 * with labels, saves the counts and may post a notification.
 */
package com.evrofen;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.IBinder;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ScannerService extends Service {

	/**
	 * Returns the index of permission within the first 8 entries of permissions, or 0 when it is absent. An
	 * unlisted permission is therefore weighted and labelled as the first entry. permissions needs at least
	 * 8 elements.
	 */
	private static int indexOfPermission (String[] permissions, String permission) {
	  for(int i=0;i<8;i++) {
		  if (permissions[i].equals(permission)) { 
			  return i;
		  }
	  }
	  return 0;
	}

	/**
	 * Returned by onBind. ScannerServiceConnection casts it to ScannerBinder to read the service
	 * field.
	 */
	private final IBinder binder = new ScannerBinder(this);
  	List<ApplicationInfo> installedApps;
  	PackageManager packageManager;
  	SharedPreferences prefs;
	/**
	 * scanApps posts results, refreshes counts and leaves the foreground only while this is false.
	 * It always resets the flag to false when it ends.
	 */
	static boolean scanRunning = false;
	static boolean scanEnabled = true;
	static boolean notifyOnResult = true;
	
	/**
	 * These are static so that the UI classes share one copy. Each scan replaces the warn, spy and
	 * all lists and permissionsByPackage with new objects. Any old reference therefore keeps the
	 * previous scan's data.
	 */
	static List warnPackages = new ArrayList(); //String
	static List spyPackages = new ArrayList();
	static List allPackages = new ArrayList();
	static List ignoredPackages = new ArrayList();
	/**
	 * Maps a package name to an ArrayList of watched permission names. The last loop of scanApps
	 * replaces each list with display labels.
	 */
	static HashMap permissionsByPackage = new HashMap();  //ArrayList
	
	/**
	 * Holds comma-terminated package names read in onStartCommand. It is null when nothing was
	 * ever saved, and every check treats null as no ignored packages.
	 */
	String ignoreList = null;
	
	/**
	 * These counts start at 0 and are refreshed by scanApps and IgnoreListToggleListener.
	 */
	static int allCount = allPackages.size();
	static int spyCount = spyPackages.size();
	static int warnCount = warnPackages.size();

	/**
	 * Every name gets a key. A name whose icon lookup throws maps to null.
	 */
	static HashMap loadAppIcons(List packageNames, PackageManager androidPackageManager) {
		HashMap cache = new HashMap();
		for (Iterator iterator = packageNames.iterator(); iterator.hasNext();) { 
			String packageName = (String) iterator.next();
			Drawable appIcon = null;
			try {
			  appIcon = androidPackageManager.getApplicationIcon(packageName);
			} catch (Exception e) { }
			cache.put(packageName, appIcon);
		}
		return cache;
	}
	
	/**
	 * Relies on installedApps, packageManager, prefs and ignoreList having been set by
	 * onStartCommand.
	 */
	private void scanApps() {
	  warnPackages = new ArrayList(); spyPackages = new ArrayList(); allPackages = new ArrayList(); permissionsByPackage = new HashMap();
	  String[] blackListPackages = getResources().getStringArray(R.array.blackListPackagesDefs);
	  String[] whiteListPackages = getResources().getStringArray(R.array.whiteListPackagesDefs);
	  Boolean ignoreSystem = AntiSpyActivity.mainPrefs.getBoolean("ignoreSystemApps", true);
	  final String[] permissions = new String[]{Manifest.permission.RECEIVE_BOOT_COMPLETED, "android.permission.READ_SMS", "android.permission.RECEIVE_SMS", "android.permission.RECORD_AUDIO", "android.permission.PROCESS_OUTGOING_CALLS", "com.android.browser.permission.READ_HISTORY_BOOKMARKS", "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"};
	  final String[] permissionNames = new String[]{getString(R.string.RECEIVE_BOOT_COMPLETED), getString(R.string.READ_SMS), getString(R.string.RECEIVE_SMS), getString(R.string.RECORD_AUDIO), getString(R.string.PROCESS_OUTGOING_CALLS), getString(R.string.READ_HISTORY_BOOKMARKS), getString(R.string.ACCESS_COARSE_LOCATION), getString(R.string.ACCESS_FINE_LOCATION)};
	  // The weights line up by index with permissions and permissionNames, so all three arrays
	  // must keep the same order.
	  final int[] permissionWeights = new int[]{5, 2, 2, 2, 2, 2, 0, 1};
	  
  	  for (Iterator iterator = installedApps.iterator(); iterator.hasNext();) { 
  		  ApplicationInfo item = (ApplicationInfo)iterator.next();
		  try {
			  PackageInfo packageInfo = packageManager.getPackageInfo(item.packageName, PackageManager.GET_PERMISSIONS);
			  String[] packagePermissions = packageInfo.requestedPermissions;
			  // When ignoreSystemApps is on (the default), a system app goes to allPackages
			  // without its permissions being read.
			  if (ignoreSystem && ((item.flags & ApplicationInfo.FLAG_SYSTEM) == 1)) {
				  allPackages.add(item.packageName);
				  continue; 
			  }
			  
			  // The ignore list is package names, each followed by a comma, e.g. "a.b,c.d,". Only a
			  // whole entry matches.
			  if (ignoreList != null && ("," + ignoreList).contains("," + item.packageName + ",")) {
				  ignoredPackages.add(item.packageName);
				  allPackages.add(item.packageName); continue; 
			  }
			  
			  boolean warningPackage = false;
			  boolean spyPackage = false;
			  // Whitelist entries match as name prefixes. Here warningPackage only marks a
			  // whitelist hit, so the remaining checks are skipped.
			  for (String p : whiteListPackages) { 
				  if (item.packageName.startsWith(p)) {
					  allPackages.add(item.packageName);
					  ignoredPackages.add(item.packageName);
					  warningPackage = true;
					  break; 
				  }
			  }
			  if (warningPackage) { continue; }

              // Blacklist entries must equal the whole name. A blacklisted app still has its
              // permissions recorded below but never enters warnPackages.
              for (String p : blackListPackages) {
            	  if (item.packageName.equals(p)) {
            		  spyPackages.add(item.packageName);
            		  spyPackage = true;
            	  }
              }
              
              // An app with null requestedPermissions or no watched permission gets no map entry.
              // Unless blacklisted, it lands in allPackages.
              if (packagePermissions != null) {
            	  ArrayList installedPermissions = new ArrayList();
            	  for (int i=0;i<packagePermissions.length;i++) {
            		  boolean hasPermission = Arrays.asList(permissions).contains(packagePermissions[i]);
            		  if (hasPermission) {
            			  installedPermissions.add(packagePermissions[i]);
            		  }
            	  }
            	  if (installedPermissions.size() > 0) {
            		  permissionsByPackage.put(item.packageName, installedPermissions);
                	  if (! spyPackage) {
            			  warningPackage = true;
            			  warnPackages.add(item.packageName);
            		  }
            	  }
              }
              
              if ((! spyPackage) && (! warningPackage)) {
            	  allPackages.add(item.packageName);
              }

		  } catch (PackageManager.NameNotFoundException e) { }
	  }
	  
  	  //Check who has (and who can start running) if the device is restarted
  	  Intent i  = new Intent("android.intent.action.BOOT_COMPLETED");
  	  // Only apps that already hold a watched permission get RECEIVE_BOOT_COMPLETED added. The
  	  // contains check keeps it from counting twice in the score.
  	  List<ResolveInfo> startupApps = packageManager.queryBroadcastReceivers(i, 0);
  	  for (ResolveInfo app : startupApps) {
  		  if (permissionsByPackage.get(app.activityInfo.packageName) != null) { 
  			if (ignoreList != null && ("," + ignoreList).contains("," + app.activityInfo.packageName + ",")) {
  				continue;
  			}
   			ArrayList installedPermissions = (ArrayList) permissionsByPackage.get(app.activityInfo.packageName);
  		    if (! installedPermissions.contains("android.permission.RECEIVE_BOOT_COMPLETED")) {
		    	  installedPermissions.add("android.permission.RECEIVE_BOOT_COMPLETED");
  		    }
  		  }
  	  }

	  //Rate minor offenders as ok and warn the rest
  	  String[] warnPackageNames = new String[warnPackages.size()];
  	  // The loop iterates this array copy because it removes entries from warnPackages. Removing
  	  // entries while iterating the list itself would throw ConcurrentModificationException.
  	  warnPackageNames = (String[]) warnPackages.toArray(warnPackageNames);
  	  if (warnPackageNames.length > 0) {
  		  for (String s : warnPackageNames) {
    			if (ignoreList != null && ("," + ignoreList).contains("," + s + ",")) {
      				continue;
      			}
    		  
    		  int score = 0;
    		  ArrayList installedPermissions = (ArrayList) permissionsByPackage.get(s);
  			  for (int j=0;j<installedPermissions.size();j++) {
  				  // Example: READ_SMS 2 + RECORD_AUDIO 2 + ACCESS_FINE_LOCATION 1 = 5, below 7, so
  				  // the app moves to allPackages. RECEIVE_BOOT_COMPLETED 5 + RECEIVE_SMS 2 = 7, so
  				  // it stays warned.
  				  score = score + permissionWeights[ScannerService.indexOfPermission(permissions, installedPermissions.get(j).toString())];
  			  }
  			  if (score < 7) {
  				  warnPackages.remove(s);
  				  allPackages.add(s);
  			  }
  		  }
  	  }

  	  //Map permissions to the correct labels
  	  for (Iterator iterator = permissionsByPackage.keySet().iterator(); iterator.hasNext();) { 
  		  String packageName = (String)iterator.next();
			if (ignoreList != null && ("," + ignoreList).contains("," + packageName + ",")) {
				continue;
			}
  		  ArrayList labels = new ArrayList();
  		  ArrayList originals = (ArrayList) permissionsByPackage.get(packageName);
  		  for (Iterator labelsIterator = originals.iterator(); labelsIterator.hasNext();) {
  			  String permission = (String)labelsIterator.next();
  			  labels.add(permissionNames[ScannerService.indexOfPermission(permissions, permission)]);
  		  }
  		  permissionsByPackage.put(packageName, labels);
  	  }
	  
		Date now = new Date();
	  DateFormat df = android.text.format.DateFormat.getDateFormat(getApplicationContext());
	  DateFormat tf = android.text.format.DateFormat.getTimeFormat(getApplicationContext());
	  // The counts and a locale-formatted scan time are saved whether or not scanRunning is set.
	  allCount = allPackages.size();
	  SharedPreferences.Editor editor = prefs.edit();
	  editor.putInt("allApps", allPackages.size());
	  editor.putInt("warnApps", warnPackages.size());
	  editor.putInt("spyApps", spyPackages.size());
	  editor.putString("lastScan", df.format(now) + " " + tf.format(now));
	  editor.commit();

		if (! scanRunning) {
			allCount = allPackages.size();
			spyCount = spyPackages.size();
			warnCount = warnPackages.size();
			// With notifyOnResult off, the list opens at once, using whatever listKind already
			// holds.
			if (! notifyOnResult) {
			    Intent myIntent = new Intent(this, MyListActivity.class);
			    startActivity(myIntent);
			} else {
				String summaryMsg = "";
				int icon = R.drawable.notify_warning;
				if (warnCount > 0) {
	    			summaryMsg = getString(warnCount > 1 ? R.string.summaryMsgWarnMultiple : R.string.summaryMsgWarnSingle).replaceAll("<NUM>","" + warnCount);
    				icon = R.drawable.notify_warning;
    				AntiSpyActivity.listKind = "warnApps";
				}
				// Spy results are checked second, so they replace the warning message, icon and
				// listKind. Example: 3 warned and 1 spy app give summaryMsgSpySingle with <NUM> =
				// 1.
				if (spyCount > 0) {
	    			summaryMsg = getString(spyCount > 1 ? R.string.summaryMsgSpyMultiple : R.string.summaryMsgSpySingle).replaceAll("<NUM>","" + spyCount);
    				icon = R.drawable.notify_spy;
    				AntiSpyActivity.listKind = "spyApps";
				}
				
				if (summaryMsg != "") {
					boolean enableWarnings = AntiSpyActivity.mainPrefs.getBoolean("enableWarnings", true);
					// A spy result needs only enableNotifications. A warning result also needs
					// enableWarnings, and both default to true.
					if (AntiSpyActivity.mainPrefs.getBoolean("enableNotifications", true) && (enableWarnings || icon == R.drawable.notify_spy)) {
						// Then display a notification
						AntiSpyActivity.listKind = (icon == R.drawable.notify_spy ? "spyApps" : "warnApps");
						NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
						if (Build.VERSION.SDK_INT >=  Build.VERSION_CODES.O) {
							String channelName = getString(R.string.notificationChannel);
							String description = getString(R.string.notificationChannelDescription);
							// The result notification uses channel "203692" and id 203692, and
							// onDestroy cancels that same id.
							NotificationChannel mChannel = new NotificationChannel("203692", channelName, NotificationManager.IMPORTANCE_HIGH);
							mChannel.setDescription(description);
							nm.createNotificationChannel(mChannel);
						}
		    			Notification.Builder notification = new Notification.Builder(this, "203692")
		    				.setSmallIcon(icon).setContentTitle("Anti Spy Mobile PRO").setContentText(summaryMsg);
		    			Intent notificationIntent = new Intent(this, MyListActivity.class);
		    			// FLAG_UPDATE_CURRENT reuses the pending intent for request code 0 and
		    			// updates its extras.
		    			PendingIntent intent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		    			notification.setContentIntent(intent);
		    			nm.notify(203692, notification.build()); 
					}
				}
			}
		  // Removes the scanning notification posted in onStartCommand.
		  stopForeground(true);
		}
		scanRunning = false;
		// onStartCommand fetches packageManager again before the next scan.
		packageManager = null;
  	}


	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
	
	private NotificationManager notificationManager;

	@Override
	public void onCreate() {
		super.onCreate();
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

	}

	@Override
	public void onDestroy() {
        notificationManager.cancel(203692);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// On Android O and later, the scan runs in the foreground with a low-importance "Scanning"
		// notification on its own channel "2036921".
		if (Build.VERSION.SDK_INT >=  Build.VERSION_CODES.O) {
	    	NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
			if (Build.VERSION.SDK_INT >=  Build.VERSION_CODES.O) {
				String channelName = getString(R.string.notificationChannel);
				String description = getString(R.string.notificationChannelDescription);
				NotificationChannel mChannel = new NotificationChannel("2036921", channelName, NotificationManager.IMPORTANCE_LOW);
				mChannel.setDescription(description);
				notificationManager.createNotificationChannel(mChannel);
			}
			super.startForeground(1, new Notification.Builder(this,"2036921")
				.setSmallIcon(R.drawable.notify_warning).setContentTitle("Anti Spy Mobile PRO").setContentText("Scanning your device ...").build());
		}

		packageManager = getPackageManager();
  		installedApps = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
        prefs = getSharedPreferences("PROG", MODE_PRIVATE);
        // Set here because scanApps reads ignoreSystemApps and the notification switches from this
        // file.
        AntiSpyActivity.mainPrefs = getSharedPreferences(getPackageName() + "_preferences", Context.MODE_PRIVATE);
        ignoreList = prefs.getString("ignoreList", null);
        
		// The whole scan runs synchronously inside onStartCommand, which Android calls on the main
		// thread.
		scanApps();
		return super.onStartCommand(intent, flags, startId);
	}

}
