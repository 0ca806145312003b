package com.alvavia.xplatform.tx;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Converts Java values to the data types before they are sent.
 */
public interface JavaTypeDataConverter {
	/**
	 * JavaTypePlatformResponse hands an implementation to the part serializer at start().
	 */
	String toString(Object value);

	String toString(Object value, String charset);

	int toInt(Object value);

	boolean toBoolean(Object value);

	long toLong(Object value);

	float toFloat(Object value);

	double toDouble(Object value);

	BigDecimal toBigDecimal(Object value);

	Date toDateTime(Object value);

	byte[] toBlob(Object value);

	byte[] toBlob(Object value, String charset);
}
