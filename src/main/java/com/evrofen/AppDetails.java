/*
 * Shows details for the package held in MyListActivity.selectedPackage. All work happens in
 * onResume. If the package is no longer installed, it opens Scanner and finishes. Otherwise it
 * shows the label, package name, icon from ScannerService.loadAppIcons, the permissions
 * ScannerService recorded, a system-app note, the install date and the ignore-list checkbox state.
 * The layout is set again on each resume, so returning to the screen rebuilds it from current
 * data.
 */
package com.evrofen;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AppDetails extends Activity{

	SharedPreferences progPrefs;
	Dialog currentDialog;
	 
	/**
	 * True when the FLAG_SYSTEM bit is set. False when the bit is clear or the package is not
	 * found.
	 */
	private static Boolean isSystemApp(String packageName, PackageManager pm){
	
		ApplicationInfo ai = null;
		try {
			ai = pm.getApplicationInfo(packageName, 0);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
		if ((ai.flags & ApplicationInfo.FLAG_SYSTEM) == 1)
		return true;
		else
		return false;
		}
		 
		/**
		 * Returns null when the package is not found, and "(unknown)" when the lookup yields no
		 * info.
		 */
		private String getAppLabel(String packageName){
		PackageManager pm = getPackageManager();
		String appName = null;
		ApplicationInfo ai;
		try {
		ai = pm.getApplicationInfo(packageName, 0);
		appName = (String) (ai != null ? pm.getApplicationLabel(ai) : "(unknown)");
		} catch (final NameNotFoundException e) {
		ai = null;
		}
		return appName;
		}
		/**
		 * Fallback date: the last-modified time of the APK at sourceDir. Null when the package or
		 * the file is missing.
		 */
		private static Date getApkDate(PackageManager pm, String packageName) {
		    try {
		        ApplicationInfo ai = pm.getApplicationInfo(packageName, 0);
		        File file = new File(ai.sourceDir);
		        if (file.exists())
		            return new Date(file.lastModified());
		    } catch(PackageManager.NameNotFoundException ignore) { 
		    	
		    }
		    return null;
		}
		/**
		 * Returns the first non-null argument in order, or null when all are null or none are
		 * given.
		 */
		private static Date firstNonNull(Date... dates) {
		    for (Date date : dates) {
		        if (date != null)
		            return date;
		    }
		    return null;
		}
		private static Boolean isInstalled(String app, PackageManager pm){
			try{
		        pm.getApplicationInfo(app, 0);
		    } catch (NameNotFoundException e){
		    	 e.printStackTrace();
			     return false;
		    }

		    return true;
		    }
		/**
		 * Reads firstInstallTime through reflection, so a platform without that field gives
		 * NoSuchFieldException. Any of the caught exceptions yields null.
		 */
		private static Date getInstallTime(PackageManager pm, String packageName) {
		    try {
		        PackageInfo info = pm.getPackageInfo(packageName, 0);
		            Field f = PackageInfo.class.getField("firstInstallTime");
		            return new Date(f.getLong(info));
		    } catch(PackageManager.NameNotFoundException | IllegalAccessException | NoSuchFieldException | 
		    		IllegalArgumentException | SecurityException ignore) { 
		    }
		    return null;
		}
		
		@Override 
		public void onCreate(Bundle state) 
		{ 
		super.onCreate(state); 
		requestWindowFeature(Window.FEATURE_NO_TITLE);		
		} 
			 
	@Override
	public void onPause(){
	super.onPause();
	if(currentDialog!=null)
		if(currentDialog.isShowing())
	currentDialog.dismiss();
	}
	@Override
	public void onResume()
	{
	super.onResume();
	String strPermissions = "";
	PackageManager pm = getPackageManager(); 
	// Checked before setContentView. The return is needed so none of the views below are looked up
	// for a missing package.
	if(!isInstalled(MyListActivity.selectedPackage, pm)){
	Intent caller = new Intent(this, Scanner.class);
	startActivity(caller);
	finish();
	return;
	}
	setContentView(R.layout.appdetails);
	
	final TextView tv = (TextView) findViewById(R.id.label);
	tv.setText(getAppLabel(MyListActivity.selectedPackage));
	setTitle("Application Details - " + getAppLabel(MyListActivity.selectedPackage));
	String packageName = MyListActivity.selectedPackage;
	Boolean  isSysApp = isSystemApp(MyListActivity.selectedPackage, pm);
	TextView packageName_tv = (TextView) findViewById(R.id.packageName);
	packageName_tv.setText(packageName);
	ImageView iv = (ImageView) findViewById(R.id.icon);
	
	// loadAppIcons takes a list, so the single name is wrapped in one. The icon is set only when
	// both the view and a drawable exist.
	List pNames = new ArrayList();
	pNames.add(MyListActivity.selectedPackage);
	Map<String, Drawable> apps_icons = ScannerService.loadAppIcons(
	pNames, pm);
	Drawable icon = apps_icons.get(MyListActivity.selectedPackage);
	if(iv!=null)
	if(icon!=null)
	iv.setImageDrawable(icon);
	
	ArrayList permissions = new ArrayList();
	// Copies the recorded permissions. A package with no entry leaves the list empty.
	if(ScannerService.permissionsByPackage.get(MyListActivity.selectedPackage)!=null){
	for(String permission : (ArrayList<String>) ScannerService.permissionsByPackage.get(MyListActivity.selectedPackage))
	permissions.add(permission);
	}
	TextView tvSys = (TextView) findViewById(R.id.txtSystemApp);
	
	if(isSysApp)	
	tvSys.setText(getString(R.string.systemApp));
	else
	tvSys.setVisibility(View.GONE);
		
	// Each permission goes on its own line after a filled-circle bullet, for example "●
	// android.permission.CAMERA".
	if(permissions.size()>0){
		Iterator<String> is = permissions.iterator();
		while(is.hasNext())
		strPermissions += "\u25CF " + is.next() + "\n";
		TextView permissions_tv = (TextView) findViewById(R.id.txtPermissions);
		permissions_tv.setText(strPermissions);
		}
	else{
		// Without recorded permissions, packages in ScannerService.ignoredPackages get the
		// whitelist text and all others get noSpecialPerms.
		if(ScannerService.ignoredPackages.contains(packageName))
			((TextView) findViewById(R.id.txtPermissionsLabel)).setText("This package is white listed from a trusted publisher.");
		else
		((TextView) findViewById(R.id.txtPermissionsLabel)).setText(getString(R.string.noSpecialPerms));
		
		}
	CheckBox safeList = (CheckBox) findViewById(R.id.btnSkip);
    safeList.setOnClickListener(new SafeListDialogListener(this, safeList));

    Button uninstall = (Button) findViewById(R.id.btnUninstall);
    uninstall.setOnClickListener(new UninstallListener(this));
    // System apps cannot be uninstalled from here, so the button is hidden.
    if(isSysApp)
    uninstall.setVisibility(View.GONE);	
	Button info = (Button) findViewById(R.id.btnInfo);
	info.setOnClickListener(new StoreLinkListener(this));

	// Prefers the recorded install time and falls back to the APK file date.
	final Date install_date = firstNonNull(getInstallTime(pm, packageName), getApkDate(pm, packageName));

	java.text.DateFormat date_format = android.text.format.DateFormat.getDateFormat(getApplicationContext());
	java.text.DateFormat time_format = android.text.format.DateFormat.getTimeFormat(getApplicationContext());

	// With no date from either source, the install date view keeps its layout text.
	if(install_date!= null)
     ((TextView)findViewById(R.id.txtInstallDate)).setText(getString(R.string.installDate) + ": " + date_format.format(install_date) + " " + time_format.format(install_date));
     progPrefs = getSharedPreferences("PROG", Context.MODE_PRIVATE);
    
     // ignoreList is a comma-separated string in PROG. The box starts checked when this package
     // name is one of its entries.
     if(("," + progPrefs.getString("ignoreList", "")).contains("," + MyListActivity.selectedPackage + ","))
     ((CheckBox) findViewById(R.id.btnSkip)).setChecked(true);
	  
	}

}
