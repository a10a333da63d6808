/*
 * Serializable record of a file entry: owning package, name, MIME type and a count.
 */
package com.ixvovia.lonly.staer.common.util;

import java.io.Serializable;

public final class FileInfo implements Serializable {

	public String packageName;
	public String name;
	public String mimeType;
	public int count = 0;
}
