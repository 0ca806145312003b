package com.alvavia.xplatform.license.validation;

/**
 * Turns a serial key of 40 hexadecimal digits, optionally grouped with '-', into its 20 bytes.
 */
class SerialKeyDecoder {

	/**
	 * @throws IllegalArgumentException when the key is not 40 hexadecimal digits
	 */
	public byte[] decode(String serialKey) {
		if (serialKey == null) {
			throw new IllegalArgumentException("No serial key specified");
		}
		StringBuffer digits = new StringBuffer();
		for (int i = 0; i < serialKey.length(); i++) {
			char ch = serialKey.charAt(i);
			// Dashes may appear anywhere and any number of times. They are dropped before the
			// digits are counted.
			if (ch != '-') {
				if (Character.digit(ch, 16) == -1) {
					throw new IllegalArgumentException("Invalid serial key");
				}
				digits.append(ch);
			}
		}
		if (digits.length() != 40) {
			throw new IllegalArgumentException("Invalid serial key length: " + digits.length());
		}
		byte buf[] = new byte[20];
		for (int i = 0; i < buf.length; i++) {
			// Each pair of digits is one byte. For example, "ff" gives -1 as a signed byte.
			buf[i] = (byte) Integer.parseInt(digits.substring(i * 2, i * 2 + 2), 16);
		}
		return buf;
	}
}
