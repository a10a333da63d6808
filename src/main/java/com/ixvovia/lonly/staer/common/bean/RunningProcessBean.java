/*
 * Holds one process entry for a list: labels, memory figures, flags and per-process counters,
 * mostly as open fields. Only a few fields have accessors; the rest are read and written directly.
 * copy and clone both give a shallow duplicate.
 */
package com.ixvovia.lonly.staer.common.bean;

import app.core.StringDecoder;

import java.io.Serializable;
import java.util.Map;

public class RunningProcessBean implements Serializable, Cloneable {
	String memoryText;
	public String appName;
	public String packageName = "";
	public boolean killable = false;
	public int status;
	private int textColor;
	boolean foreground = false;
	boolean visible = false;
	private float cpuUsage;
	public boolean checked = false;
	public boolean locked = false;
	public String iconPathFile = null;
	public int state = 0;
	public Map extras = null;
	public int flags = 0;

	String tag = StringDecoder.decode("");
	String category = StringDecoder.decode("");
	String detail = StringDecoder.decode("");
	long memory;
	long pss = 0;
	long totalMem = 0;
	public int uid;
	boolean cached = false;
	int adj = 0;
	long timestamp = 0;
	long userTime = 0;
	long systemTime = 0;
	boolean paused = false;
	public String path = "";
	boolean hidden = false;
	boolean stopped = false;
	boolean empty = false;
	boolean persistent = false;
	public long rxBytes = 0;
	public long cacheSize = 0;
	public long readBytes = 0;
	public long writeBytes = 0;
	public long uptimeMs = 0;
	public long sizeBytes = 0;
	public long minorFaults = 0;
	public long majorFaults = 0;
	public long elapsed = 0;
	public int threads = 0;
	public boolean clipboard = false;
	public String clipboardText = "";
	public int score = 0;

	public final int getTextColor() {
		return this.textColor;
	}

	public final long getMemory() {
		return memory;
	}

	public final int getUid() {
		return uid;
	}

	public final String getMemoryText() {
		return memoryText;
	}

	public final String getPackageName() {
		return packageName;
	}

	public final String getAppName() {
		return appName;
	}

	/**
	 * Object.clone copies each field value, so the duplicate shares the same extras map and
	 * strings with this object, and a change to the map shows in both. Because the class
	 * implements Cloneable, the catch does not run in practice; a null return could only come from
	 * it.
	 */
	public final RunningProcessBean copy() {
		RunningProcessBean cp = null;
		try {
			cp = (RunningProcessBean) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return cp;
	}

	public final void setCpuUsage(float cpuUsage) {
		this.cpuUsage = cpuUsage;
	}

	public final void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public final void setMemory(long memory) {
		this.memory = memory;
	}

	public final void setMemoryText(String memoryText) {
		this.memoryText = memoryText;
	}

	public final void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	/**
	 * Delegates to copy, which calls Object.clone through super, so the two methods don't recurse
	 * into each other.
	 */
	@Override
	public Object clone() {
		return copy();
	}

}
