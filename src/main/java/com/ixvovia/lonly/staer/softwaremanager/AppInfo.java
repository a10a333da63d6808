/*
 * Holds one installed app's display data: UserApActivity fills it while scanning packages, and
 * AppListAdapter reads the icon, name, size and storage place to draw a row. The size starts at 0
 * and is set later from a stats callback that synchronizes on this object.
 */
package com.ixvovia.lonly.staer.softwaremanager;

import android.graphics.drawable.Drawable;

public class AppInfo {

	private Drawable icon;
	private String name;
	private String packageName;
	/**
	 * Total of cache, code and data bytes; it stays 0 until the stats callback arrives.
	 */
	private long size;
	private boolean onInternalStorage;
	private boolean userApp;
	private String versionName;
	private int uid;

	public long getSize() {
		return size;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setOnInternalStorage(boolean onInternalStorage) {
		this.onInternalStorage = onInternalStorage;
	}

	public Drawable getIcon() {
		return icon;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setUserApp(boolean userApp) {
		this.userApp = userApp;
	}

	public String getName() {
		return name;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getPackageName() {
		return packageName;
	}

	public boolean isOnInternalStorage() {
		return onInternalStorage;
	}
}
