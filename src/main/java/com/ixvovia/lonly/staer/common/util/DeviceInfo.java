/*
 * Serializable record of a named entry: description, kind, safe value, path type, package and
 * path.
 */
package com.ixvovia.lonly.staer.common.util;

import java.io.Serializable;

public final class DeviceInfo implements Serializable {

	public String name;
	public String description;
	public int kind;
	public int safe;
	public int pathType;
	public String packageName;
	public String path;
}
