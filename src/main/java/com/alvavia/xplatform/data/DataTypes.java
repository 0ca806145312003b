package com.alvavia.xplatform.data;

import java.math.BigDecimal;
import java.util.Date;

/**
 * The type codes, their names, default sizes and default values.
 */
public class DataTypes {

  /**
   * The index of each name is its type code. toDataType and PlatformDataType rely on this order.
   */
  private static final String[] NAMES = new String[] { "null", "undefined", "string", "int", "bool",
    "long", "float", "double", "decimal", "date", "time", "datetime", "blob", "file" };

  /** string 255, int 4, bool 2, long 8, float 4, double 8, decimal 16, date 8, time 9, datetime 17 */
  private static final int[] DEFAULT_SIZES = new int[] { 0, 0, 255, 4, 2, 8, 4, 8, 16, 8, 9, 17, 0, 0 };

  public static final String DEFAULT_VALUE_STRING = null;
  public static final BigDecimal DEFAULT_VALUE_BIG_DECIMAL = new BigDecimal(0);
  public static final Date DEFAULT_VALUE_DATE = null;
  public static final Date DEFAULT_VALUE_TIME = null;
  public static final Date DEFAULT_VALUE_DATE_TIME = null;
  public static final byte[] DEFAULT_VALUE_BLOB = null;

  private DataTypes() {
  }

  /**
   * Gives the type code of the value's class. Another class gives 1 (undefined), or throws when
   * strict.
   */
  public static int findType(Object value, boolean strict) {
    if (value == null) {
      return 0; // null
    } else if (value instanceof String) {
      return 2; // string
    } else if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
      return 3; // int
    } else if (value instanceof Boolean) {
      return 4; // boolean
    } else if (value instanceof Long) {
      return 5; // long
    } else if (value instanceof Float) {
      return 6; // float
    } else if (value instanceof Double) {
      return 7; // double
    } else if (value instanceof BigDecimal) {
      return 8; // big decimal
    } else if (value instanceof Date) {
      return 11; // datetime
    } else if (value instanceof byte[]) {
      // Byte arrays always map to blob. This method never returns 13 (file).
      return 12; // blob
    } else if (strict) {
      throw new IllegalArgumentException("Unsupported type: " + value.getClass().getName());
    } else {
      return 1; // undefined
    }
  }

  public static String toStringType(int type) {
    // A code out of range gives null rather than throwing.
    return (type < 0 || type >= NAMES.length) ? null : NAMES[type];
  }

  /**
   * Gives the type code of a name from {@link #toStringType(int)}, or -1.
   */
  public static int toDataType(String name) {
    for (int i = 0; i < NAMES.length; i++) {
      // Matching is case-sensitive. A null name gives -1.
      if (NAMES[i].equals(name)) {
        return i;
      }
    }
    return -1;
  }

  public static boolean isBinary(int type) {
    return type == 12 || type == 13; // blob, file
  }

  public static int getDefaultSize(int type) {
    return (type < 0 || type >= DEFAULT_SIZES.length) ? 0 : DEFAULT_SIZES[type];
  }
}
