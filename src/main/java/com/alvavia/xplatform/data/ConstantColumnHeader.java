package com.alvavia.xplatform.data;

/**
 * A column that has the same value on every row.
 */
public class ConstantColumnHeader extends ColumnHeader {

  private Object value;

  public ConstantColumnHeader(String name, Object value, int dataType, int dataSize) {
    super(name, dataType, dataSize);
    this.value = value;
  }

  public Object getValue() {
    return value;
  }

  /**
   * This makes DataSet.getObject and getSavedData return the fixed value instead of any row data.
   */
  public boolean isConstant() {
    return true;
  }
}
