package com.alvavia.xplatform.data.datatype;

import com.alvavia.xplatform.data.DataTypes;

/**
 * The data types of the type codes 0 (null) to 13 (file).
 */
public class PlatformDataType {

  /**
   * The array has 14 slots, one per type name. The static block must stay above the constants,
   * since they read the array when the class initializes.
   */
  private static final DataType[] TYPES = new DataType[14];

  static {
    for (int i = 0; i < TYPES.length; i++) {
      // Each name comes from DataTypes.toStringType, so getType of a constant gives back its own
      // index.
      TYPES[i] = new DataType(DataTypes.toStringType(i));
    }
  }

  public static final DataType NULL = TYPES[0];
  public static final DataType UNDEFINED = TYPES[1];
  public static final DataType STRING = TYPES[2];
  public static final DataType INT = TYPES[3];
  public static final DataType BOOLEAN = TYPES[4];
  public static final DataType LONG = TYPES[5];
  public static final DataType FLOAT = TYPES[6];
  public static final DataType DOUBLE = TYPES[7];
  public static final DataType BIG_DECIMAL = TYPES[8];
  public static final DataType DATE = TYPES[9];
  public static final DataType TIME = TYPES[10];
  public static final DataType DATE_TIME = TYPES[11];
  public static final DataType BLOB = TYPES[12];
  public static final DataType FILE = TYPES[13];

  private PlatformDataType() {
  }

  /**
   * Gives the type code of the given type, matched by name, or -1 for an unknown type.
   */
  public static int getType(DataType type) {
    // Null, or a type whose name is not a type name, gives -1.
    return (type == null) ? -1 : DataTypes.toDataType(type.getName());
  }
}
