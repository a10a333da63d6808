/*
 * Finds the size of a path by running a command made of a decoded prefix plus the path.
 * getSizeInBytes scales the leading number of that output to bytes. A separate method reads a
 * whole file as text. The singleton is created lazily.
 */
package com.ixvovia.lonly.staer.common.util;

import android.text.TextUtils;

import app.core.StringDecoder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ShellSizeReader {

	private static ShellSizeReader instance;

	String commandPrefix = StringDecoder.decode("");

	public static ShellSizeReader getInstance() {
		if (instance == null) {
			instance = new ShellSizeReader();
		}
		return instance;
	}

	String readFile(String filePath) {
		return readFileText(filePath);
	}

	private String readFileText(String filePath) {
		// On any IOException this decoded default is returned, never partial text.
		String result = StringDecoder.decode("");
		FileInputStream in = null;
		try {
			in = new FileInputStream(new File(filePath));
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int length = 0;
			while ((length = in.read(buf)) != -1) {
				out.write(buf, 0, length);
			}
			out.flush();
			out.close();
			// toString decodes with the platform default charset.
			result = out.toString();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	private long readCommandOutputSize(String commandPath) {
		long result = 0L;
		Process process = null;
		try {
			// exec(String) splits the command on whitespace, so a path containing spaces becomes
			// several arguments.
			process = Runtime.getRuntime().exec(
					StringDecoder.decode("") + commandPath);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
				InputStream in = process.getInputStream();
				byte[] buf = new byte[1024];
				int length = 0;
				while ((length = in.read(buf)) != -1) {
					out.write(buf, 0, length);
				}
				out.flush();
				String outStr = new String(out.toByteArray());
				if (!TextUtils.isEmpty(outStr)) {
					// Only the first tab-separated field is parsed: output "128\t/dir" gives 128,
					// while "128\n" with no tab makes parseLong throw.
					String[] arr = outStr.split("\t");
					if (arr != null && arr.length > 0) {
						result = Long.parseLong(arr[0]);
					}
				}

		} catch (IOException e) {
		} finally {
			if (process != null) {
				// destroy runs even after a failure, so the child process is not left running.
				process.destroy();
			}
		}
		return result;
	}

	public synchronized long getSizeInBytes(String filePath) {
		long sizeInBytes = 0L;
		try {
			long result = readCommandOutputSize(filePath);
			// The command reports units of 1024 bytes: an output of 128 gives 131072.
			sizeInBytes = result * 1024L;

		} catch (Exception e) {
			// A NumberFormatException from parsing lands here and yields 0; an IOException already
			// yielded 0 inside.
			sizeInBytes = 0L;
			e.printStackTrace();
		}
		return sizeInBytes;
	}
}
