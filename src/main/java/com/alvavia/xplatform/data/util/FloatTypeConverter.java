/*
 * Converts a float into other value kinds chosen by an int type code, with convert dispatching
 * each code to one toX method. The numeric results come from Java casts and widening, the
 * BigDecimal result comes from the float's shortest text form, and the date, time, datetime, blob
 * and boolean results are fixed defaults.
 */
package com.alvavia.xplatform.data.util;

import com.alvavia.xplatform.data.DataTypes;

import java.math.BigDecimal;
import java.util.Date;

class FloatTypeConverter {
	
	public FloatTypeConverter() {}
	
	
	public Object toObject(float value) {
		return new Float(value);
	}
	
	public String toString(float value) {
		return String.valueOf(value);
	}
	
	public int toInt(float value) {
		// The cast truncates toward zero and saturates: 2.9f gives 2, NaN gives 0 and 1e20f gives
		// Integer.MAX_VALUE.
		return (int) value;
	}
	
	public boolean toBoolean(float value) {
		return false;
	}
	
	public long toLong(float value) {
		return (long) value;
	}
	
	/**
	 * Widening is exact, so 0.1f becomes 0.10000000149011612 as a double.
	 */
	public double toDouble(float value) {
		return value;
	}
	
	public BigDecimal toBigDecimal(float value) {
		// The String form avoids that widening artefact, so 0.1f becomes BigDecimal 0.1. NaN and
		// the infinities have no decimal form and give the default.
		if (Float.isNaN(value) || Float.isInfinite(value)) {
			return DataTypes.DEFAULT_VALUE_BIG_DECIMAL;
		}
		// Large or small values come out in exponent form, such as "1.0E10" for 1e10f, which the
		// BigDecimal constructor accepts.
		return new BigDecimal(String.valueOf(value));
	}
	
	public Date toDate(float value) {
		return DataTypes.DEFAULT_VALUE_DATE;
	}
	
	public Date toTime(float value) {
		return DataTypes.DEFAULT_VALUE_TIME;
	}
	
	public Date toDateTime(float value) {
		return DataTypes.DEFAULT_VALUE_DATE_TIME;
	}
	
	public byte[] toBlob(float value) {
		return DataTypes.DEFAULT_VALUE_BLOB;
	}
	
	public Object convert(float value, int type) {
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
			return toObject(value);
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
