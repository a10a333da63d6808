/*
 * Keeps a counter and reads a timestamp in one private preferences file. isExpired treats a
 * missing timestamp, or one at least three days old, as expired.
 */
package com.ixvovia.lonly.staer.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import app.core.StringDecoder;

import java.util.Date;

public class PreferenceStore {

	public static int getCount(Context context) {
		SharedPreferences prefs = getPrefs(context);
		return prefs.getInt(StringDecoder.decode(""), 0);
	}

	public static void setCount(Context context, int count) {
		SharedPreferences.Editor editor = getEditor(context);
		editor.putInt(StringDecoder.decode(""), count);
		// commit writes to disk before returning, on the calling thread.
		editor.commit();
	}

	public static boolean isExpired(Context context) {
		if (getTimestamp(context) == 0) {
			return true;
		} else {
			// Three days in milliseconds: 60*60*24*3*1000 = 259,200,000.
			long delay = 60 * 60 * 24 * 3 * 1000L;
			Date now = new Date();
			long thendelay = now.getTime() - getTimestamp(context);
			if (thendelay >= delay) {
				return true;
			}
			return false;
		}
	}

	public static long getTimestamp(Context context) {
		SharedPreferences prefs = getPrefs(context);
		return prefs.getLong(StringDecoder.decode(""), 0);
	}

	public static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(StringDecoder.decode(""),
				Context.MODE_PRIVATE);
	}

	/**
	 * Each call returns a new editor; its changes take effect only when the caller commits or
	 * applies it.
	 */
	public static SharedPreferences.Editor getEditor(Context context) {
		SharedPreferences prefs = getPrefs(context);
		SharedPreferences.Editor edit = prefs.edit();
		return edit;
	}
}
