package com.alvavia.xplatform.util;

/**
 * Settings of the library, read from the Java system properties.
 */
public class PlatformGlobals {

	private PlatformGlobals() {
	}

	public static String getStringProperty(String key) {
		return System.getProperty(key);
	}

	/**
	 * The default is returned when the property is unset or empty.
	 */
	public static boolean getBooleanProperty(String key, boolean defaultValue) {
		String value = getStringProperty(key);
		if (StringUtils.isEmpty(value)) {
			return defaultValue;
		}
		// Any other set value, "yes" included, gives false rather than the default.
		return "true".equalsIgnoreCase(value.trim());
	}
}
