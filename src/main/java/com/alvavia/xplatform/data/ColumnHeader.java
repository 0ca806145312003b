package com.alvavia.xplatform.data;

/**
 * The name, type and size of a column of a {@link DataSet}.
 */
public class ColumnHeader {

  private String name;

  private int dataType;

  private int dataSize;

  public ColumnHeader(String name, int dataType, int dataSize) {
    this.name = name;
    this.dataType = dataType;
    this.dataSize = dataSize;
  }

  public String getName() {
    return name;
  }

  public int getDataType() {
    return dataType;
  }

  public int getDataSize() {
    return dataSize;
  }

  /**
   * A plain column is never constant, so getObject and getSavedData read the row's own value for
   * it.
   */
  public boolean isConstant() {
    return false;
  }
}
