/*
 * Holds shared string constants: analytics event ids and preference file names written as
 * literals, plus a set of keys produced by StringDecoder. The decoded keys are computed once, when
 * the class is first used, so every reader sees the same instances. NotificationController reads
 * mobclickEventKey as the event id it reports when the notification's close button is tapped.
 */
package com.ixvovia.lonly.staer.common;

import app.core.StringDecoder;

public class Constants {
	
	/**
	 * Because each value comes from a method call, these are not compile-time constants. Callers
	 * read them at run time instead of copying them into their own class files, and they cannot be
	 * used as switch case labels.
	 */
	public static final String keyLcA = StringDecoder.decode("");
	public static final String keyLcB = StringDecoder.decode("");
	public static final String keyLcC = StringDecoder.decode("");
	public static final String keyLcD = StringDecoder.decode("");
	public static final String keyLcE = StringDecoder.decode("");
	public static final String keyLcF = StringDecoder.decode("");
	public static final String keyLcG = StringDecoder.decode("");
	public static final String keyLcH = StringDecoder.decode("");
	public static final String keyLcI = StringDecoder.decode("");
	public static final String keyLcJ = StringDecoder.decode("");
	public static final String keyLcK = StringDecoder.decode("");
	public static final String keyLcL = StringDecoder.decode("");
	public static final String keyLcM = StringDecoder.decode("");
	public static final String keyLcN = StringDecoder.decode("");
	public static final String keyLcO = StringDecoder.decode("");
	public static final String keyLcP = StringDecoder.decode("");
	public static final String keyLcQ = StringDecoder.decode("");
	public static final String keyLcR = StringDecoder.decode("");
	public static final String keyLcS = StringDecoder.decode("");
	public static final String keyLcT = StringDecoder.decode("");
	public static final String keyLcU = StringDecoder.decode("");
	public static final String keyLcV = StringDecoder.decode("");
	public static final String keyLcW = StringDecoder.decode("");
	public static final String keyLcX = StringDecoder.decode("");
	public static final String keyLcY = StringDecoder.decode("");
	public static final String keyLcZ = StringDecoder.decode("");
	
	/**
	 * The upper-case keys follow the same rule as the lower-case ones above: each is decoded once
	 * during static initialization.
	 */
	public static final String keyUcA = StringDecoder.decode("");
	public static final String keyUcB = StringDecoder.decode("");
	public static final String keyUcC = StringDecoder.decode("");
	public static final String keyUcD = StringDecoder.decode("");
	public static final String keyUcE = StringDecoder.decode("");
	public static final String keyUcF = StringDecoder.decode("");
	public static final String keyUcG = StringDecoder.decode("");
	public static final String keyUcH = StringDecoder.decode("");
	public static final String keyUcI = StringDecoder.decode("");
	public static final String keyUcJ = StringDecoder.decode("");
	public static final String keyUcK = StringDecoder.decode("");
	public static final String keyUcL = StringDecoder.decode("");
	public static final String keyUcM = StringDecoder.decode("");
	public static final String keyUcN = StringDecoder.decode("");
	public static final String keyUcO = StringDecoder.decode("");
	public static final String keyUcP = StringDecoder.decode("");
	public static final String keyUcQ = StringDecoder.decode("");
	public static final String keyUcR = StringDecoder.decode("");
	public static final String keyUcS = StringDecoder.decode("");
	public static final String keyUcT = StringDecoder.decode("");
	// Analytics event id reported when the notification is closed
	public static final String mobclickEventKey = StringDecoder.decode("");
	public static final String keyUcV = StringDecoder.decode("");
	
	// phone boost: analytics event ids and the preference file of its last-boost time
	public static final String EVENT_BOOST_OPEN = "boost_open";
	public static final String EVENT_BOOST_CLICK = "boost_click";
	public static final String BOOST_FINISH_EVENT = "boost_finish";
	/**
	 * This is a separate file from PREF_FILE below, so a value written under one name cannot be
	 * read back through the other.
	 */
	public static final String PREFS_NAME = "boost_prefs";

	// Preference file of the screens' own values (AppUtils)
	public static final String PREF_FILE = "cache_prefs";

	// Analytics event ids
	public static final String EVENT_GUIDE_SHOW = "guide_show";
	/**
	 * Literal ids like these are compile-time constants that get copied into every class using
	 * them, so changing one takes effect only after those classes are recompiled.
	 */
	public static final String EVENT_FIRST_ENTRY_MAIN = "first_entry_main";
	public static final String EVENT_FIRST_ENTRY_MAIN_ALT = "first_entry_main_alt";
	public static final String EVENT_FIRST_ENTRY_BOOST = "first_entry_boost";
	public static final String EVENT_FIRST_ENTRY_JUNK = "first_entry_junk";
	public static final String EVENT_SECOND_ENTRY_MAIN = "second_entry_main";
	public static final String EVENT_SECOND_ENTRY_BOOST = "second_entry_boost";
	public static final String EVENT_SECOND_ENTRY_JUNK = "second_entry_junk";
	public static final String EVENT_OTHER_ENTRY = "other_entry";
	public static final String EVENT_MAIN_CREATE = "main_create";
	/**
	 * The junk screen reports the scan and the clean as two separate ids, so they can be counted
	 * apart.
	 */
	public static final String EVENT_JUNK_SCAN = "junk_scan";
	public static final String EVENT_JUNK_CLEAN = "junk_clean";
}
