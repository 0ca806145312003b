package com.alvavia.xplatform.data.util;

import com.alvavia.xplatform.data.DataTypes;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Converts a double into the other data types. Date, time, datetime and blob results are the
 * DataTypes defaults whatever the value.
 */
class DoubleTypeConverter {
	
	public DoubleTypeConverter() {}
	
	
	public Object toObject(double value) {
		return new Double(value);
	}
	
	public String toString(double value) {
		return String.valueOf(value);
	}
	
	/**
	 * Java narrowing truncates toward zero, turns NaN into 0 and clamps to the int range. For
	 * example, -2.7 becomes -2.
	 */
	public int toInt(double value) {
		return (int) value;
	}
	
	public boolean toBoolean(double value) {
		return false;
	}
	
	public long toLong(double value) {
		return (long) value;
	}
	
	public float toFloat(double value) {
		return (float) value;
	}
	
	public BigDecimal toBigDecimal(double value) {
		// Going through String.valueOf uses the shortest decimal form, so 0.1 becomes 0.1 instead
		// of the full binary expansion that new BigDecimal(double) would keep. NaN and the
		// infinities have no decimal form and give the default.
		if (Double.isNaN(value) || Double.isInfinite(value)) {
			return DataTypes.DEFAULT_VALUE_BIG_DECIMAL;
		}
		return new BigDecimal(String.valueOf(value));
	}
	
	public Date toDate(double value) {
		return DataTypes.DEFAULT_VALUE_DATE;
	}
	
	public Date toTime(double value) {
		return DataTypes.DEFAULT_VALUE_TIME;
	}
	
	public Date toDateTime(double value) {
		return DataTypes.DEFAULT_VALUE_DATE_TIME;
	}
	
	public byte[] toBlob(double value) {
		return DataTypes.DEFAULT_VALUE_BLOB;
	}
	
	/**
	 * Unknown type codes return a Double, the same as code 7.
	 */
	public Object convert(double value, int type) {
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
			return toObject(value);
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
