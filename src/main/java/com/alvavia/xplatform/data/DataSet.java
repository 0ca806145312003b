package com.alvavia.xplatform.data;

import com.alvavia.xplatform.data.util.TypeConverter;

import java.util.ArrayList;
import java.util.List;

/**
 * A table of typed columns and rows. Each row has a row type (0 normal, 1 inserted, 2 updated,
 * 3 deleted) and, once changed, its saved original values.
 */
public class DataSet {

  private String name;

  /**
   * Constant columns also take a slot in each row's array, so a column index is also the index
   * into a row's values.
   */
  private List columns = new ArrayList();

  private List rows = new ArrayList();

  private boolean isStoreDataChanges = true;

  private boolean isCheckingSetterDataIndex = true;

  public DataSet(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public String getAlias() {
    return name;
  }

  public boolean isStoreDataChanges() {
    return isStoreDataChanges;
  }

  /**
   * Row types and saved data stay; later sets change only the values.
   */
  public void stopStoreDataChanges() {
    isStoreDataChanges = false;
  }

  /**
   * @param keep false makes every row normal and drops the saved data; true keeps them
   */
  public void startStoreDataChanges(boolean keep) {
    isStoreDataChanges = true;
    if (!keep) {
      // Each row becomes normal again, so the next set on it saves the row and marks it updated.
      for (int i = 0; i < rows.size(); i++) {
        Row row = getRow(i);
        row.type = 0;
        row.saved = null;
      }
    }
  }

  public boolean isCheckingSetterDataIndex() {
    return isCheckingSetterDataIndex;
  }

  public void setCheckingSetterDataIndex(boolean isCheckingSetterDataIndex) {
    this.isCheckingSetterDataIndex = isCheckingSetterDataIndex;
  }

  public void addColumn(ColumnHeader header) {
    columns.add(header);
  }

  public void addConstantColumn(String name, int dataType, int dataSize, Object value) {
    // The constant is converted once, here, so getObject returns it already in the column's type.
    Object constant = TypeConverter.convert(value, dataType, null);
    columns.add(new ConstantColumnHeader(name, constant, dataType, dataSize));
  }

  public void setColumn(int index, ColumnHeader header) {
    columns.set(index, header);
  }

  public ColumnHeader getColumn(int index) {
    return (ColumnHeader) columns.get(index);
  }

  public int getColumnCount() {
    return columns.size();
  }

  public int indexOfColumn(String name) {
    for (int i = 0; i < columns.size(); i++) {
      // The first column with the name wins. A null or unknown name gives -1.
      if (getColumn(i).getName().equals(name)) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Adds a row, inserted while changes are stored.
   * @return the index of the new row
   */
  public int newRow() {
    Row row = new Row();
    // A row added while changes are not stored is normal. A set after changes are stored again
    // saves it and makes it updated.
    row.type = isStoreDataChanges ? 1 : 0;
    rows.add(row);
    return rows.size() - 1;
  }

  public int getRowCount() {
    return rows.size();
  }

  public int getRowType(int row) {
    return getRow(row).type;
  }

  public void setRowType(int row, int type) {
    getRow(row).type = type;
  }

  /**
   * Sets a value, converted to the column's type. While changes are stored, the first set on a
   * normal row saves the row and makes it updated.
   */
  public void set(int row, String column, Object value) {
    int index = indexOfColumn(column);
    // With index checking off, a bad row index still throws from the list, and a column of -1
    // throws from the array.
    checkIndex(row, index, column);
    Row data = getRow(row);
    // Only the first set on a normal row saves it. Later sets, and sets on inserted or deleted
    // rows, leave the saved data as it is.
    if (isStoreDataChanges && data.type == 0) {
      // values() first grows the row to the column count, so the saved copy covers every column.
      data.saved = (Object[]) data.values().clone();
      data.type = 2;
    }
    data.values()[index] = TypeConverter.convert(value, getColumn(index).getDataType(), null);
  }

  public Object getObject(int row, int column) {
    ColumnHeader header = getColumn(column);
    if (header.isConstant()) {
      return ((ConstantColumnHeader) header).getValue();
    }
    return getRow(row).values()[column];
  }

  public void setSavedData(int row, String column, Object value) {
    int index = indexOfColumn(column);
    checkIndex(row, index, column);
    Row data = getRow(row);
    // The saved array grows to the column count and keeps its earlier entries. The row type does
    // not change.
    data.saved = data.grow((data.saved == null) ? new Object[0] : data.saved);
    data.saved[index] = TypeConverter.convert(value, getColumn(index).getDataType(), null);
  }

  public boolean hasSavedData(int row) {
    return getRow(row).saved != null;
  }

  public Object getSavedData(int row, int column) {
    ColumnHeader header = getColumn(column);
    if (header.isConstant()) {
      return ((ConstantColumnHeader) header).getValue();
    }
    Object[] saved = getRow(row).saved;
    // A row with no saved data, or saved data shorter than the columns, gives null for the missing
    // columns.
    return (saved == null || column >= saved.length) ? null : saved[column];
  }

  public String toString() {
    return super.toString() + "[name=" + name + ", columns=" + columns.size() + ", rows=" + rows.size() + "]";
  }

  private Row getRow(int row) {
    return (Row) rows.get(row);
  }

  private void checkIndex(int row, int column, String name) {
    if (isCheckingSetterDataIndex) {
      if (row < 0 || row >= rows.size()) {
        throw new IndexOutOfBoundsException("Invalid row index: " + row);
      } else if (column == -1) {
        throw new IndexOutOfBoundsException("Invalid column: " + name);
      }
    }
  }

  private class Row {
    /**
     * The array starts empty and grows to the column count on first use. Columns are never
     * removed, so it only grows.
     */
    Object[] values = new Object[0];
    int type;
    Object[] saved;

    /** The values, grown when columns were added after the row. */
    Object[] values() {
      values = grow(values);
      return values;
    }

    Object[] grow(Object[] array) {
      // An array already long enough is returned as the same array, not a copy.
      if (array.length >= columns.size()) {
        return array;
      }
      // For example, 2 values and 4 columns give a 4-slot array whose last 2 slots are null.
      Object[] newArray = new Object[columns.size()];
      System.arraycopy(array, 0, newArray, 0, array.length);
      return newArray;
    }
  }
}
