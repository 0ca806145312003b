package com.alvavia.xplatform.data.util;

import com.alvavia.xplatform.data.DataTypes;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.util.Date;

/**
 * Converts Java values between the data types. It chooses the converter by the value's class:
 * Integer, Short and Byte go through the long converter; Boolean, BigDecimal and byte[] are
 * handled here, and other classes through their string form.
 */
public class TypeConverter {
	
	private TypeConverter() {}
	
	
	public static String toString(Object value) {
		return (String) convert(value, 2, null); // string
	}
	
	/**
	 * Dates are formatted by the type (9 date, 10 time, otherwise datetime); a byte array is
	 * decoded in the charset.
	 */
	public static String toString(Object value, int type, String charset) {
		// Dates are handled before convert, because convert would get only the string type and
		// could not tell date, time or datetime apart.
		if (value instanceof Date) {
			return new DateTypeConverter().toString((Date) value, type);
		}
		return (String) convert(value, 2, charset); // string
	}
	
	public static int toInt(Object value) {
		Object result = convert(value, 3, null); // int
		// A null value gives 0. The long, float and double getters below also give zero for null.
		return (result == null) ? 0 : ((Number) result).intValue();
	}
	
	public static boolean toBoolean(Object value) {
		// Null, and any result other than TRUE, gives false.
		return Boolean.TRUE.equals(convert(value, 4, null)); // boolean
	}
	
	public static long toLong(Object value) {
		Object result = convert(value, 5, null); // long
		return (result == null) ? 0L : ((Number) result).longValue();
	}
	
	public static float toFloat(Object value) {
		Object result = convert(value, 6, null); // float
		return (result == null) ? 0.0f : ((Number) result).floatValue();
	}
	
	public static double toDouble(Object value) {
		Object result = convert(value, 7, null); // double
		return (result == null) ? 0.0d : ((Number) result).doubleValue();
	}
	
	public static BigDecimal toBigDecimal(Object value) {
		Object result = convert(value, 8, null); // big decimal
		// A null result gives the shared default of zero.
		return (result == null) ? DataTypes.DEFAULT_VALUE_BIG_DECIMAL : (BigDecimal) result;
	}
	
	public static Date toDateTime(Object value) {
		return (Date) convert(value, 11, null); // datetime
	}
	
	public static byte[] toBlob(Object value) {
		return toBlob(value, null);
	}
	
	public static byte[] toBlob(Object value, String charset) {
		return (byte[]) convert(value, 12, charset); // blob
	}
	
	/**
	 * Converts a value to the given type. Null stays null; types without a conversion (null,
	 * undefined, file) keep the value as it is, except a string.
	 */
	public static Object convert(Object value, int type, String charset) {
		// Null stays null for every target type, so the primitive getters above supply their own
		// defaults.
		if (value == null) {
			return null;
		}
		else if (value instanceof String) {
			return new StringTypeConverter().convert((String) value, type, charset);
		}
		else if (value instanceof Integer || value instanceof Short
				|| value instanceof Byte || value instanceof Long) {
			// Integer, Short, Byte and Long all widen to long without loss, and then one converter
			// handles every target type.
			return new LongTypeConverter().convert(((Number) value).longValue(), type);
		}
		else if (value instanceof Float) {
			return new FloatTypeConverter().convert(((Float) value).floatValue(), type);
		}
		else if (value instanceof Double) {
			return new DoubleTypeConverter().convert(((Double) value).doubleValue(), type);
		}
		else if (value instanceof Date) {
			return new DateTypeConverter().convert((Date) value, type);
		}
		else if (value instanceof Boolean) {
			return convertBoolean((Boolean) value, type);
		}
		else if (value instanceof BigDecimal) {
			return convertBigDecimal((BigDecimal) value, type);
		}
		else if (value instanceof byte[]) {
			// For blob and file the same array is returned, not a copy.
			if (type == 12 || type == 13) { // blob, file
				return value;
			}
			// For any other type, the bytes are decoded to a string in the charset and converted
			// from that string.
			return convert(toString((byte[]) value, charset), type, charset);
		}
		else {
			// Any other class is converted from its toString() text.
			return convert(value.toString(), type, charset);
		}
	}
	
	private static Object convertBoolean(Boolean value, int type) {
		switch (type) {
		case 2: // string
			return value.toString();
		case 3: // int
		case 5: // long
		case 6: // float
		case 7: // double
		case 8: // big decimal
			// TRUE becomes 1 and FALSE becomes 0 before the long converter produces the number
			// type.
			return new LongTypeConverter().convert(value.booleanValue() ? 1L : 0L, type);
		case 9: // date
		case 10: // time
		case 11: // datetime
			// A boolean has no date or binary form. These targets give the null defaults.
			return DataTypes.DEFAULT_VALUE_DATE_TIME;
		case 12: // blob
			return DataTypes.DEFAULT_VALUE_BLOB;
		default:
			// For boolean, null, undefined and file, the Boolean itself is returned.
			return value;
		}
	}
	
	private static Object convertBigDecimal(BigDecimal value, int type) {
		switch (type) {
		case 2: // string
			return value.toString();
		case 3: // int
			// intValue and longValue drop any fraction, so 2.9 gives 2. A value too large keeps
			// only its low-order bits.
			return new Integer(value.intValue());
		case 4: // boolean
			// Any non-zero value, such as 0.5 or -1, gives TRUE. Zero at any scale, such as 0.00,
			// gives FALSE.
			return (value.signum() != 0) ? Boolean.TRUE : Boolean.FALSE;
		case 5: // long
			return new Long(value.longValue());
		case 6: // float
			return new Float(value.floatValue());
		case 7: // double
			return new Double(value.doubleValue());
		case 9: // date
		case 10: // time
		case 11: // datetime
			return DataTypes.DEFAULT_VALUE_DATE_TIME;
		case 12: // blob
			return DataTypes.DEFAULT_VALUE_BLOB;
		default:
			// For decimal, null, undefined and file, the BigDecimal itself is returned.
			return value;
		}
	}
	
	/**
	 * A null or unknown charset uses the platform default encoding.
	 */
	private static String toString(byte[] value, String charset) {
		if (charset != null) {
			try {
				return new String(value, charset);
			}
			catch (UnsupportedEncodingException ex) {
				// the default encoding below
			}
		}
		return new String(value);
	}
}
