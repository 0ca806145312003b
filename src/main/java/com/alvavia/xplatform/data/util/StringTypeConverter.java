/*
 * Parses a String into other value kinds chosen by an int type code, with convert dispatching each
 * code to one toX method. The numeric parsers strip commas first, and the int and long parsers
 * also trim surrounding spaces. A failed parse is logged at debug level and returns zero or a
 * DataTypes default instead of throwing. Dates are parsed by picking one of five patterns from the
 * string's length. The date and time results then pass through a DateTypeConverter, which clears
 * the time or the date part.
 */
package com.alvavia.xplatform.data.util;

import com.alvavia.xplatform.data.DataTypes;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class StringTypeConverter {
	
	private Log log = LogFactory.getLog(StringTypeConverter.class);
	
	/**
	 * Matching is exact and untrimmed, so " yes" or "YeS" matches neither list.
	 */
	private static String[] VALUES_TRUE = new String[] { "true", "True", "TRUE", "yes", "Yes", "YES", "y", "Y", "on", "On", "ON", "1" };
	private static String[] VALUES_FALSE = new String[] { "false", "False", "FALSE", "no", "No", "NO", "n", "N", "off", "Off", "OFF", "0" };
	
	/**
	 * Built on first use in parseDate; the index order must match the length branches there.
	 */
	private DateFormat[] dateParsers;
	
	private DateTypeConverter dateConverter = new DateTypeConverter();
	
	
	public StringTypeConverter() {}
	
	
	public Object toObject(String value) {
		return value;
	}
	
	/**
	 * Examples: "0x1F" gives 31, and "1,234.9" goes through BigDecimal and truncates to 1234.
	 * "1e3" has no '.', so parseInt rejects it and the result is 0.
	 */
	public int toInt(String value) {
		if (isValid(value)) {
			if (needTrim(value)) {
				value = value.trim();
			}
			value = removeGroupingSeparator(value);
			try {
				if (value.indexOf('.') == -1) {
					if (value.startsWith("0x") || value.startsWith("0X")) {
						return Integer.parseInt(value.substring(2), 16);
					}
					return Integer.parseInt(value);
				}
				else {
					return (new BigDecimal(value)).intValue();
				}
			}
			catch (NumberFormatException ex) {
				if (log.isDebugEnabled()) {
					log.debug("Converting to type int failed: value=" + value);
				}
			}
		}
		return 0;
	}
	
	public boolean toBoolean(String value) {
		if (isValid(value)) {
			for (int i = 0; i < VALUES_TRUE.length; i++) {
				if (VALUES_TRUE[i].equals(value)) {
					return true;
				}
			}
			for (int i = 0; i < VALUES_FALSE.length; i++) {
				if (VALUES_FALSE[i].equals(value)) {
					return false;
				}
			}
		}
		return false;
	}
	
	/**
	 * Unlike toInt, there is no hex branch, so "0x10" fails to parse and gives 0L.
	 */
	public long toLong(String value) {
		if (isValid(value)) {
			if (needTrim(value)) {
				value = value.trim();
			}
			value = removeGroupingSeparator(value);
			try {
				if (value.indexOf('.') == -1) {
					return Long.parseLong(value);
				}
				else {
					return (new BigDecimal(value)).longValue();
				}
			}
			catch (NumberFormatException ex) {
				if (log.isDebugEnabled()) {
					log.debug("Converting to type long failed: value=" + value);
				}
			}
		}
		return 0L;
	}
	
	/**
	 * There is no trim step here, because Float.parseFloat itself ignores leading and trailing
	 * whitespace; it also accepts "NaN" and "Infinity".
	 */
	public float toFloat(String value) {
		if (isValid(value)) {
			value = removeGroupingSeparator(value);
			try {
				return Float.parseFloat(value);
			}
			catch (NumberFormatException ex) {
				if (log.isDebugEnabled()) {
					log.debug("Converting to type float failed: value=" + value);
				}
			}
		}
		return 0.0f;
	}
	
	public double toDouble(String value) {
		if (isValid(value)) {
			value = removeGroupingSeparator(value);
			try {
				return Double.parseDouble(value);
			}
			catch (NumberFormatException ex) {
				if (log.isDebugEnabled()) {
					log.debug("Converting to type double failed: value=" + value);
				}
			}
		}
		return 0.0d;
	}
	
	/**
	 * The BigDecimal constructor rejects any whitespace, so " 12" falls through to the default.
	 */
	public BigDecimal toBigDecimal(String value) {
		if (isValid(value)) {
			value = removeGroupingSeparator(value);
			try {
				return new BigDecimal(value);
			}
			catch (NumberFormatException ex) {
				if (log.isDebugEnabled()) {
					log.debug("Converting to type java.math.BigDecimal failed: value=" + value);
				}
			}
		}
		return DataTypes.DEFAULT_VALUE_BIG_DECIMAL;
	}
	
	/**
	 * If a string of an accepted length fails to parse, parseDate returns the datetime default,
	 * which is then truncated like any parsed date.
	 */
	public Date toDate(String value) {
		if (isValidDate(value)) {
			return dateConverter.toDate(parseDate(value));
		}
		return DataTypes.DEFAULT_VALUE_DATE;
	}
	
	public Date toTime(String value) {
		if (isValidDate(value)) {
			return dateConverter.toTime(parseDate(value));
		}
		return DataTypes.DEFAULT_VALUE_TIME;
	}
	
	public Date toDateTime(String value) {
		if (isValidDate(value)) {
			return parseDate(value);
		}
		return DataTypes.DEFAULT_VALUE_DATE_TIME;
	}
	
	public byte[] toBlob(String value) {
		return toBlob(value, null);
	}
	
	/**
	 * A null charset, or one the platform does not support, falls back to the platform default
	 * encoding.
	 */
	public byte[] toBlob(String value, String charset) {
		try {
			if (value == null) {
				return DataTypes.DEFAULT_VALUE_BLOB;
			}
			if (charset == null) {
				return value.getBytes();
			}
			else {
				return value.getBytes(charset);
			}
		}
		catch (UnsupportedEncodingException ex) {
			if (log.isDebugEnabled()) {
				log.debug("Converting to type byte[] failed: value="
						+ value + ", charset=" + charset, ex);
			}
			return value.getBytes();
		}
	}
	
	public Object convert(String value, int type) {
		return convert(value, type, null);
	}
	
	/**
	 * A null value gives null for every type, unlike the toX methods, which give defaults; the
	 * charset is used only for code 12.
	 */
	public Object convert(String value, int type, String charset) {
		if (value == null) {
			return null;
		}
		else {
			switch (type) {
			case 9: // date
				return toDate(value);
			case 10: // time
				return toTime(value);
			case 11: // datetime
				return toDateTime(value);
			case 3: // int
				return new Integer(toInt(value));
			case 5: // long
				return new Long(toLong(value));
			case 6: // float
				return new Float(toFloat(value));
			case 7: // double
				return new Double(toDouble(value));
			case 8: // big decimal
				return toBigDecimal(value);
			case 12: // blob
				return toBlob(value, charset);
			case 4: // boolean
				return ((toBoolean(value)) ? Boolean.TRUE : Boolean.FALSE);
			case 2: // string
				return value;
			default:
				return value;
			}
		}
	}
	
	
	
	/**
	 * SimpleDateFormat is lenient by default, so out-of-range fields such as month 13 roll over
	 * into the next year instead of failing.
	 */
	private Date parseDate(String value) {
		try {
			if (dateParsers == null) {
				dateParsers = createDateParsers();
			}
			
			// the parser is chosen by the length of its pattern
			int length = value.length();
			if (length == 17) {
				return dateParsers[0].parse(value);
			}
			else if (length == 14) {
				return dateParsers[1].parse(value);
			}
			else if (length == 8) {
				return dateParsers[2].parse(value);
			}
			else if (length == 9) {
				return dateParsers[3].parse(value);
			}
			else {
				// Callers check isValidDate first, so only length 6 reaches this branch, using the
				// HHmmss pattern.
				return dateParsers[4].parse(value);
			}
		}
		catch (ParseException ex) {
			if (log.isDebugEnabled()) {
				log.debug("Parsing date failed: value=" + value);
			}
			return DataTypes.DEFAULT_VALUE_DATE_TIME;
		}
	}
	
	private DateFormat[] createDateParsers() {
		DateFormat[] parsers = new DateFormat[5];
		parsers[0] = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		parsers[1] = new SimpleDateFormat("yyyyMMddHHmmss");
		parsers[2] = new SimpleDateFormat("yyyyMMdd");
		parsers[3] = new SimpleDateFormat("HHmmssSSS");
		parsers[4] = new SimpleDateFormat("HHmmss");
		return parsers;
	}
	
	/**
	 * Every comma is dropped wherever it stands, so "1,234,567" gives "1234567" and "1,2" gives
	 * "12".
	 */
	private String removeGroupingSeparator(String value) {
		if (value == null || value.indexOf(',') == -1) {
			return value;
		}
		
		char[] chars = value.toCharArray();
		final int count = chars.length;
		char[] buffer = new char[count];
		int n = 0;
		for (int i = 0; i < count; i++) {
			if (chars[i] != ',') {
				buffer[n++] = chars[i];
			}
		}
		return new String(buffer, 0, n);
	}
	
	private boolean isValid(String value) {
		return (value != null  &&  !"".equals(value));
	}
	
	/**
	 * The accepted lengths are exactly the lengths of the five parser patterns.
	 */
	private boolean isValidDate(String value) {
		if (isValid(value)) {
			int length = value.length();
			return (
					length == 17
					|| length == 14
					|| length == 8
					|| length == 9
					|| length == 6
					);
		}
		return false;
	}
	
	/**
	 * Only a space at either end triggers trimming, not a tab. " " is caught by the first test; it
	 * trims to "", which then fails to parse and gives 0.
	 */
	private boolean needTrim(String value) {
		if (value.charAt(0) == ' '){
			return true;
		}
		else {
			int length = value.length();
			return (length == 1) ? false : (value.charAt(length - 1) == ' ');
		}
	}
	
}
