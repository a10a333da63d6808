package com.ixvovia.lonly.staer.common.util;

import java.io.Serializable;

public final class AppCacheRule implements Serializable {

	public String name;
	public String hash;
	public int kind;
	public int width;
	public int height;
	public String model;
	public String extra;
}
