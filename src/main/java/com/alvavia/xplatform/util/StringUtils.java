/*
 * Null-tolerant string helpers; toInt trims before parsing, so " 12 " gives 12, and empty or
 * unparsable input gives the default.
 */
package com.alvavia.xplatform.util;

public class StringUtils {

	private StringUtils() {
	}

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * A null or unparsable string gives the default.
	 */
	public static int toInt(String str, int defaultValue) {
		if (isEmpty(str)) {
			return defaultValue;
		}
		try {
			return Integer.parseInt(str.trim());
		} catch (NumberFormatException ex) {
			return defaultValue;
		}
	}
}
