/*
 * Compares the running Java specification version with a given one by reducing each to its major
 * number, so "1.x" and single-number versions order together.
 */
package com.alvavia.xplatform.util;

public class JavaEnvUtils {

	private JavaEnvUtils() {
	}

	/**
	 * Compares with the running "java.specification.version": "1.4" &lt; "1.8" &lt; "9" &lt; "17".
	 */
	public static boolean isAtLeastJavaVersion(String version) {
		return toNumber(System.getProperty("java.specification.version")) >= toNumber(version);
	}

	/**
	 * "1.8" gives 8 and "17" gives 17.
	 */
	private static int toNumber(String version) {
		if (version == null) {
			return 0;
		}
		// Drops the "1." prefix, so "1.8" becomes "8".
		if (version.startsWith("1.")) {
			version = version.substring(2);
		}
		int end = version.indexOf('.');
		return StringUtils.toInt(end == -1 ? version : version.substring(0, end), 0);
	}
}
