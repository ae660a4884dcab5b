/*
 * Fills each list row with an app's label, package name and icon for the given package names.
 * Labels come from a PackageManager lookup on every row. Icons come from a map built once in the
 * constructor.
 */
package com.evrofen;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;

public final class AppListAdapter extends ArrayAdapter {

    private final Context context;
    private final String[] packageNames;
    /**
     * Field initializers run after the super constructor has stored the context, so getContext()
     * already works here. packageManager is therefore set before the constructor body passes it to
     * loadAppIcons.
     */
    PackageManager packageManager = getContext().getPackageManager();
    private final HashMap iconCache;

    public AppListAdapter(Context context, String[] packageNames) {
        super(context, R.layout.rowlayout, packageNames);
        this.context = context;
        this.packageNames = packageNames;
        System.gc();
        // The icon map is built from MyListActivity.packageList, not from packageNames. A row
        // shows an icon only when its name is in that list and its icon lookup succeeded.
        iconCache = ScannerService.loadAppIcons(MyListActivity.packageList, packageManager);
    }
    
    /**
     * Returns null for a package that is not installed, because the exception is swallowed and
     * resultName stays null. "(unknown)" appears only if getApplicationInfo returns null.
     */
    private String getAppLabel (String packageName) {
        ApplicationInfo appInfo = null;
        String resultName = null;
		try {
			appInfo = packageManager.getApplicationInfo(packageName, 0);
			resultName = appInfo != null ? (String) packageManager.getApplicationLabel(appInfo) : "(unknown)";
		} catch (PackageManager.NameNotFoundException e) { } 
		return resultName;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.rowlayout, parent, false);
        TextView textView = (TextView) rowView.findViewById(R.id.label);
        TextView packageNameView = (TextView) rowView.findViewById(R.id.packageName);
        ImageView imageView = (ImageView) rowView.findViewById(R.id.icon);

        textView.setText(getAppLabel(packageNames[position]));
        packageNameView.setText(packageNames[position]);

        String packageName = packageNames[position];
        // loadAppIcons stores null when a lookup fails. A missing entry and a null entry both
        // leave the layout's default image.
        if (imageView != null && iconCache.get(packageName) != null) { 
        	imageView.setImageDrawable((Drawable) iconCache.get(packageName));
        }
        return rowView;
    }
}
