package com.alvavia.xplatform.tx;

import com.alvavia.xplatform.data.util.TypeConverter;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Delegates every conversion to TypeConverter; subclass it to change one conversion and keep the
 * rest.
 */
public class DefaultJavaTypeDataConverter implements JavaTypeDataConverter {
	public DefaultJavaTypeDataConverter() {
	}

	public String toString(Object value) {
		return TypeConverter.toString(value);
	}

	public String toString(Object value, String charset) {
		// Type 0 formats a date as a datetime; the charset decodes a byte array.
		return TypeConverter.toString(value, 0, charset);
	}

	public int toInt(Object value) {
		return TypeConverter.toInt(value);
	}

	public boolean toBoolean(Object value) {
		return TypeConverter.toBoolean(value);
	}

	public long toLong(Object value) {
		return TypeConverter.toLong(value);
	}

	public float toFloat(Object value) {
		return TypeConverter.toFloat(value);
	}

	public double toDouble(Object value) {
		return TypeConverter.toDouble(value);
	}

	public BigDecimal toBigDecimal(Object value) {
		return TypeConverter.toBigDecimal(value);
	}

	public Date toDateTime(Object value) {
		return TypeConverter.toDateTime(value);
	}

	public byte[] toBlob(Object value) {
		return TypeConverter.toBlob(value);
	}

	public byte[] toBlob(Object value, String charset) {
		return TypeConverter.toBlob(value, charset);
	}
}
