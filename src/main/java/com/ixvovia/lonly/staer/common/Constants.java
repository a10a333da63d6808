package com.ixvovia.lonly.staer.common;

import app.core.StringDecoder;

public class Constants {
	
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
	
}
