package com.ixvovia.lonly.staer.common.bean;

import app.core.StringDecoder;

import java.io.Serializable;
import java.util.Map;

public class RunningProcessBean implements Serializable, Cloneable {
	String processName;
	public String packageName;
	public String label = "";
	public boolean killable = false;
	public int pid;
	private int priority;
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
	long startTime;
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
	public long txBytes = 0;
	public long readBytes = 0;
	public long writeBytes = 0;
	public long uptimeMs = 0;
	public long sizeBytes = 0;
	public long minorFaults = 0;
	public long majorFaults = 0;
	public long elapsed = 0;
	public int threads = 0;
	public boolean enabled = false;
	public String summary = "";
	public int score = 0;

	public final int getPriority() {
		return this.priority;
	}

	public final long getStartTime() {
		return startTime;
	}

	public final int getUid() {
		return uid;
	}

	public final String getProcessName() {
		return processName;
	}

	public final String getLabel() {
		return label;
	}

	public final String getPackageName() {
		return packageName;
	}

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

	public final void setPriority(int priority) {
		this.priority = priority;
	}

	public final void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public final void setProcessName(String processName) {
		this.processName = processName;
	}

	public final void setLabel(String label) {
		this.label = label;
	}

	@Override
	public Object clone() {
		return copy();
	}

}
