/*
 * Converts a Date into other value kinds chosen by an int type code, with convert dispatching each
 * code to one toX method. Only toString, toLong, toDate and toTime read the value; the other
 * methods return fixed zeros or DataTypes defaults. toDate keeps the calendar day and clears the
 * time of day, while toTime keeps the time of day and resets the date fields to the defaults
 * below. The string forms are plain digit runs with no separators.
 */
package com.alvavia.xplatform.data.util;

import com.alvavia.xplatform.data.DataTypes;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

class DateTypeConverter {
	
	private static final int DEFAULT_YEAR = 1970;
	private static final int DEFAULT_MONTH = Calendar.JANUARY;
	private static final int DEFAULT_DATE = 1;
	private static final int DEFAULT_HOUR = 0;
	private static final int DEFAULT_MINUTE = 0;
	private static final int DEFAULT_SECOND = 0;
	private static final int DEFAULT_MILLISECOND = 0;
	
	/**
	 * Each instance owns its formatters, which use the default time zone; the date pattern gives 8
	 * digits, the time pattern 9 and the datetime pattern 17.
	 */
	private DateFormat dateFormatter = new SimpleDateFormat("yyyyMMdd");
	private DateFormat timeFormatter = new SimpleDateFormat("HHmmssSSS");
	private DateFormat datetimeFormatter = new SimpleDateFormat("yyyyMMddHHmmssSSS");
	
	public DateTypeConverter() {}
	
	
	public Object toObject(Date value) {
		return value;
	}
	
	public String toString(Date value) {
		// 11: datetime
		return toString(value, 11);
	}
	
	/**
	 * A null value gives the string default whatever the type, and any code other than 9 or 10
	 * uses the full datetime pattern.
	 */
	public String toString(Date value, int type) {
		if (value == null) {
			return DataTypes.DEFAULT_VALUE_STRING;
		}
		// 9: date
		else if (type == 9) {
			return dateFormatter.format(value);
		}
		// 10: time
		else if (type == 10) {
			return timeFormatter.format(value);
		}
		else {
			return datetimeFormatter.format(value);
		}
	}
	
	public int toInt(Date value) {
		return 0;
	}
	
	public boolean toBoolean(Date value) {
		return false;
	}
	
	public long toLong(Date value) {
		// Milliseconds since the epoch, so a null date and the epoch instant both give 0.
		return (value == null) ? 0L : value.getTime();
	}
	
	public float toFloat(Date value) {
		return 0.0f;
	}
	
	public double toDouble(Date value) {
		return 0.0d;
	}
	
	public BigDecimal toBigDecimal(Date value) {
		return DataTypes.DEFAULT_VALUE_BIG_DECIMAL;
	}
	
	public Date toDate(Date value) {
		if (value == null) {
			return null;
		}
		// The Calendar holds its own copy of the instant, so clearing fields leaves the caller's
		// Date unchanged; midnight is taken in the default time zone.
		Calendar cal = Calendar.getInstance();
		cal.setTime(value);
		cal.set(Calendar.HOUR_OF_DAY, DEFAULT_HOUR);
		cal.set(Calendar.MINUTE, DEFAULT_MINUTE);
		cal.set(Calendar.SECOND, DEFAULT_SECOND);
		cal.set(Calendar.MILLISECOND, DEFAULT_MILLISECOND);
		return cal.getTime();
	}
	
	public Date toTime(Date value) {
		if (value == null) {
			return null;
		}
		Calendar cal = Calendar.getInstance();
		cal.setTime(value);
		cal.set(Calendar.YEAR, DEFAULT_YEAR);
		cal.set(Calendar.MONTH, DEFAULT_MONTH);
		cal.set(Calendar.DATE, DEFAULT_DATE);
		return cal.getTime();
	}
	
	public byte[] toBlob(Date value) {
		return DataTypes.DEFAULT_VALUE_BLOB;
	}
	
	/**
	 * Codes 11 and unknown codes both return the Date itself, and code 4 always yields
	 * Boolean.FALSE.
	 */
	public Object convert(Date value, int type) {
		switch (type) {
		case 9: // date
			return toDate(value);
		case 10: // time
			return toTime(value);
		case 11: // datetime
			return toObject(value);
		case 3: // int
			return new Integer(toInt(value));
		case 5: // long
			return new Long(toLong(value));
		case 6: // float
			return new Float(toFloat(value));
		case 7: // double
			return new Double(toDouble(value));
		case 4: // boolean
			return ((toBoolean(value)) ? Boolean.TRUE : Boolean.FALSE);
		case 2: // string
			return toString(value);
		case 12: // blob
			return toBlob(value);
		case 8: // big decimal
			return toBigDecimal(value);
		default:
			return toObject(value);
		}
	}
	
}
