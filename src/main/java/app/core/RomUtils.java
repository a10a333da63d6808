/*
 * Probes the device through shell commands and Build.MANUFACTURER so the permission helpers can
 * pick vendor-specific paths. execShellCommand underlies every property probe; it returns only the
 * first output line, or null when the process cannot be run.
 */
package app.core;

import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * ROM工具类
 *
 */
public class RomUtils {
	private static final String propertyName = StringDecoder.decode("");

	/**
	 * 获取ROM版本号，失败时返回 4.0
	 *
	 * @return
	 */
	public static double getRomVersion() {
		// This default survives when the command fails, when the output is null (the resulting
		// exception is caught), or when the text after the separator is not a number. If the
		// separator is missing, indexOf gives -1 and the whole line is parsed.
		double rom = 4.0;

		try {
			String property = execShellCommand(StringDecoder.decode(""));
			property = property.substring(property.indexOf(StringDecoder.decode("")) + 1);
			rom = Double.parseDouble(property);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return rom;
	}

	public static String execShellCommand(String command) {
		BufferedReader reader = null;
		String property = null;
		try {
			Process p =
					Runtime.getRuntime().exec(StringDecoder.decode("") + command);
			reader = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
			property = reader.readLine();
			reader.close();
			p.destroy();
		} catch (IOException e) {
			property = null;
		} finally {
			// This close in finally covers the case where readLine throws before the first close;
			// closing an already closed reader has no effect.
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}
		return property;
	}

	public static boolean isBrandMatch() {
		return Build.MANUFACTURER.contains(StringDecoder.decode(""));
	}

	public static boolean hasSystemProperty() {
		// True when the command prints a non-empty first line.
		return !TextUtils.isEmpty(execShellCommand(StringDecoder.decode("")));
	}

	public static boolean isMiuiRom() {
		String line = execShellCommand(StringDecoder.decode(""));
		// The first match is case-sensitive; the second compares against the lowercased line.
		return (!TextUtils.isEmpty(line) &&
				((line.contains(StringDecoder.decode("")) ||
						(line.toLowerCase().contains(StringDecoder.decode("")))
				)));
	}

	public static boolean isBrandMatchAny() {
		return Build.MANUFACTURER.contains(StringDecoder.decode("")) ||
				Build.MANUFACTURER.contains(StringDecoder.decode(""));
	}
}
