/*
 * Converts a long into other value kinds chosen by an int type code, with convert dispatching each
 * code to one toX method. For the date kinds, the long is read as milliseconds since the epoch,
 * and date and time truncation are delegated to a DateTypeConverter held by the instance.
 */
package com.alvavia.xplatform.data.util;

import com.alvavia.xplatform.data.DataTypes;

import java.math.BigDecimal;
import java.util.Date;

class LongTypeConverter {
	
	private DateTypeConverter dateConverter = new DateTypeConverter();
	
	
	public LongTypeConverter() {}
	
	
	public Object toObject(long value) {
		return new Long(value);
	}
	
	public String toString(long value) {
		return String.valueOf(value);
	}
	
	public int toInt(long value) {
		// Keeps only the low 32 bits, so 4294967297L gives 1.
		return (int) value;
	}
	
	public boolean toBoolean(long value) {
		// Any nonzero value, negatives included, is true.
		return value != 0;
	}
	
	public float toFloat(long value) {
		// A float holds exact integers only up to 2^24, so 16777217L becomes 16777216.0f.
		return value;
	}
	
	public double toDouble(long value) {
		return value;
	}
	
	public BigDecimal toBigDecimal(long value) {
		// Exact for every long, since BigDecimal keeps all the digits.
		return new BigDecimal(String.valueOf(value));
	}
	
	public Date toDate(long value) {
		return dateConverter.toDate(new Date(value));
	}
	
	public Date toTime(long value) {
		return dateConverter.toTime(new Date(value));
	}
	
	public Date toDateTime(long value) {
		return new Date(value);
	}
	
	public byte[] toBlob(long value) {
		return DataTypes.DEFAULT_VALUE_BLOB;
	}
	
	public Object convert(long value, int type) {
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
			return toObject(value);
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
