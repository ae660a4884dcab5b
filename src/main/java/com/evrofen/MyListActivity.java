/*
 * Lists the package names of one category chosen by AntiSpyActivity.listKind: spy, warn, ignored
 * or all. Names are sorted and shown through AppListAdapter. Tapping one stores it in the static
 * selectedPackage and opens AppDetails, which reads it. When both the chosen list and the list of
 * all packages are empty, Scanner is started. When only the chosen list is empty, a noapps dialog
 * is shown.
 */
package com.evrofen;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MyListActivity extends ListActivity
{

  /**
   * Must be set before AppDetails starts, because AppDetails reads it in onResume.
   */
  static String selectedPackage;
  
    private Dialog currentDialog; 
  	/**
  	 * Static. onCreate points it at ScannerService's own list objects for the spy, warn and all
  	 * cases.
  	 */
  	static List packageList = new ArrayList();
  	
  	private Boolean isInstalled(String app){
	    PackageManager pm = getPackageManager();
	    try{
	        pm.getApplicationInfo(app, 0);
	    } catch (NameNotFoundException e){
	       return false;
	    }
	    return true;
	    }
  	
  	/**
  	 * An empty string returns the current list, which onCreate has just reset to empty. Otherwise
  	 * each comma-separated name is added if installed, or deleted from the stored string if not.
  	 * The store is read again for each removal, so several removals build on each other. Example:
  	 * stored "a,b,c," with b gone becomes ",a,b,c,", then ",a,c,", then "a,c,". String.split drops
  	 * the trailing empty piece.
  	 */
  	private List loadIgnoreList(final String ignoreList){
		 String[] split_ignorelist;
		 if(ignoreList.length() == 0)
		 return this.packageList;
		 else {
		 split_ignorelist = ignoreList.split(",");
		 for(String packageName : split_ignorelist)
		   if(isInstalled(packageName))
		    packageList.add(packageName);
		  else{
		    SharedPreferences progPrefs = getSharedPreferences("PROG", Context.MODE_PRIVATE);
		    String storedList = progPrefs.getString("ignoreList", "");
		    SharedPreferences.Editor editor = progPrefs.edit();
		    // Removes the whole entry "name," from the stored string, so stored entries are expected
		    // to end with a comma.
		    editor.putString("ignoreList", (","+storedList).replace(","+packageName+",", ",").substring(1));
	  	    editor.commit();
		    }
		 return this.packageList;
		 }
		 }
	 
  	 /**
  	  * Starts the main screen again, since it finished itself when this list opened.
  	  */
  	 @Override
  	 public void onBackPressed(){
  		Intent intent = new Intent(this, AntiSpyActivity.class);
		startActivity(intent);
		finish();
		}
	
  	@Override 
  	public void onCreate(Bundle state) 
  	{ 
  		super.onCreate(state); 
  		requestWindowFeature(Window.FEATURE_NO_TITLE); 
  		setContentView(R.layout.listview);
  		TextView tvLabel = (TextView) findViewById(R.id.listLabel);
  		// Zero here means no scan results are loaded at all.
  		int allCount = ScannerService.allPackages.size();
  		// Gives the ignore branch a fresh list to add to.
  		this.packageList = new ArrayList();
  		int iconId = R.drawable.shield_orange;
  		if("spyApps".equals(AntiSpyActivity.listKind)){
  		this.packageList = ScannerService.spyPackages;
  		tvLabel.setText(getString(R.string.spyAppsLabel));  
  		iconId = R.drawable.shield_red; 
  		}
  		else if("warnApps".equals(AntiSpyActivity.listKind)){
  		this.packageList = ScannerService.warnPackages;
  		tvLabel.setText(getString(R.string.warnAppsLabel));
  		}
  		else if("ignoreApps".equals(AntiSpyActivity.listKind)){
  		SharedPreferences progPrefs = getSharedPreferences("PROG", Context.MODE_PRIVATE);
  		String strIgnoreList = progPrefs.getString("ignoreList", "");
  		this.packageList = loadIgnoreList(strIgnoreList);
  		tvLabel.setText(getString(R.string.safeAppsLabel));
  		}
  		else{
  		this.packageList = ScannerService.allPackages;
  		tvLabel.setText(getString(R.string.allAppsLabel));
  		iconId = R.drawable.shield_green;
  		}
  		ImageView icon = (ImageView) findViewById(R.id.listIcon);
  		icon.setImageResource(iconId);
  		// With no scan data, the scan screen is opened instead.
  		if(this.packageList.size() == 0 && allCount==0){
  			Intent intent = new Intent(this, Scanner.class);
            startActivity(intent);
            finish();
  		}
  		if(this.packageList.size() == 0){
  			LayoutInflater inflater = (LayoutInflater) getApplicationContext() 
  			          .getSystemService(LAYOUT_INFLATER_SERVICE); 
  			          View layout = inflater.inflate(R.layout.dialogadapter, 
  			            (ViewGroup) findViewById(R.id.layout_root)); 
  			  
  			          TextView text = (TextView) layout.findViewById(R.id.dialogText); 
  			          text.setText(Html 
  			            .fromHtml(getString(R.string.noapps))); 
  			  
  			          Button close = (Button) layout.findViewById(R.id.dialogButton); 
  			           
  			          HomeListener homeListener = new HomeListener(this); 
  			  
  			          close.setOnClickListener(homeListener); 
  			  
  			          currentDialog = new Dialog(this, R.style.ThemeDialogCustom); 
  			          currentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE); 
  			          currentDialog.setContentView(layout);                                                                                                      
  			          currentDialog .setCancelable(false); 
  			          currentDialog .show(); 
  			  
  		      } 
  		// Sorting the array copy orders names lexicographically without changing the source list.
  		String[] items = new String[packageList.size()];
        items = (String[]) packageList.toArray(items);
        Arrays.sort(items);
  	    setListAdapter(new AppListAdapter(this, items));
  	    
  	}
      
  	@Override
  	protected void onListItemClick(ListView listView, View view, int position, long id) {

  	  // Positions follow the sorted array given to the adapter.
  	  String item = (String) getListAdapter().getItem(position);
  	  selectedPackage = item;
  	  Intent intent = new Intent(this, AppDetails.class);
      startActivity(intent);
  	}
  	
  	@Override
  	public void onPause(){
  	  super.onPause();
  	  if(currentDialog!=null){
  	  if(currentDialog.isShowing()) 
  		currentDialog.dismiss(); 
  	  }
   }
 }
