/*
 * Runs a scan screen with a progress dialog. onCreate loads the installed applications and the
 * PROG ignore list. It sizes the progress bar to the app count and copies the package names into
 * packageNames. Then it starts ScanLoop on a new thread with this activity, sets
 * ScannerService.scanRunning, and starts ScannerService. onPause dismisses the dialog and
 * finishes, so leaving the screen ends the activity.
 */
package com.evrofen;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

public class Scanner extends Activity{
	 	
   SharedPreferences progPrefs;	
   List installedApps;
   PackageManager pm;
   /**
    * Created on the main thread, so anything posted to it runs on the UI thread.
    */
   Handler handler = new Handler();
   Dialog progressDialog;
   int scanned = 0;
   int nextIndex = 0;
   int allApps = 0;
   int unsafe = 0;
   ArrayList packageNames = new ArrayList();
   String message = "";
   /**
    * Stays null when PROG has no ignore list, unlike other readers that default to "".
    */
   String ignoreList = null;
   ProgressBar progressBar;   
   /**
    * Keeps the order of installedApps, so index i in packageNames matches entry i there.
    */
   private void collect(){
	   for(ApplicationInfo pack : (List<ApplicationInfo>) installedApps){
	      this.packageNames.add(pack.packageName);
	    }   
	   }
	   
   @Override 
   public void onCreate(Bundle state){ 
	 super.onCreate(state); 
	 requestWindowFeature(Window.FEATURE_NO_TITLE);
	 pm = getPackageManager();   
	 this.installedApps = pm.getInstalledApplications(PackageManager.GET_META_DATA);
	 this.progPrefs = getSharedPreferences("PROG", Context.MODE_PRIVATE); 
	 this.ignoreList = progPrefs.getString("ignoreList", null); 
	 this.allApps = this.installedApps.size();
	 Resources res = getResources();
	 LayoutInflater inflater = (LayoutInflater) getApplicationContext() 
     .getSystemService(LAYOUT_INFLATER_SERVICE); 
     View layout = inflater.inflate(R.layout.progressadapter, null);
     this.progressDialog = new Dialog(this, R.style.ThemeDialogCustom);
     this.progressBar = (ProgressBar) layout.findViewById(R.id.progressBar2);
     this.progressBar.setProgressDrawable(res.getDrawable(R.drawable.my_progress));

     progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
     progressDialog.setContentView(layout);
     progressDialog.show();
     this.progressBar.setProgress(0);
     // The maximum equals the app count, so progress reaches full after every app is counted.
     this.progressBar.setMax(allApps);
     // Must run after installedApps is loaded above.
     this.collect();
     scanned = 0;
     Thread thr = new Thread(new ScanLoop(this));
     thr.start();
     Intent msgIntent = new Intent(getBaseContext(), ScannerService.class);
     // Set before the service starts.
     ScannerService.scanRunning = true;
     getBaseContext().startService(msgIntent);
     }
   
   @Override
   public void onPause(){
     super.onPause();
     if(progressDialog.isShowing()){
     progressDialog.dismiss();
     }
     finish();
     }
}
