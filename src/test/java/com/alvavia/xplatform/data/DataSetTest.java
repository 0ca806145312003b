/*
 * Tests a data set with two ordinary columns and one constant column: counts, column lookup, typed
 * values, and change tracking, where edits after startStoreDataChanges mark rows as updated and
 * keep their old values as saved data.
 */
package com.alvavia.xplatform.data;

import static org.junit.Assert.*;

import org.junit.Test;

public class DataSetTest {

  private DataSet createDataSet() {
    DataSet ds = new DataSet("ds");
    ds.addColumn(new ColumnHeader("id", 3, 4));
    ds.addColumn(new ColumnHeader("name", 2, 32));
    // The constant column is counted by getColumnCount and reads as Integer 7 from row 1 below.
    ds.addConstantColumn("kind", 3, 4, "7");
    for (int i = 0; i < 3; i++) {
      int row = ds.newRow();
      ds.set(row, "id", String.valueOf(i));
      ds.set(row, "name", "n" + i);
    }
    return ds;
  }

  @Test
  public void rowsColumnsAndConstants() {
    DataSet ds = createDataSet();
    assertEquals(3, ds.getRowCount());
    assertEquals(3, ds.getColumnCount());
    assertEquals(1, ds.indexOfColumn("name"));
    assertEquals(-1, ds.indexOfColumn("none"));
    assertEquals(new Integer(2), ds.getObject(2, 0));
    assertEquals(new Integer(7), ds.getObject(1, 2));
    assertEquals(1, ds.getRowType(0));
  }

  @Test
  public void changesAreTrackedFromTheRestart() {
    DataSet ds = createDataSet();
    // With false, existing rows restart as type 0 with no saved data.
    ds.startStoreDataChanges(false);
    assertEquals(0, ds.getRowType(1));
    assertFalse(ds.hasSavedData(1));

    ds.set(1, "name", "changed");
    ds.set(1, "id", "9");
    assertEquals(2, ds.getRowType(1));
    // Saved data keeps the value from before the first change of the row.
    assertEquals("n1", ds.getSavedData(1, 1));
    assertEquals(new Integer(1), ds.getSavedData(1, 0));
    assertEquals("changed", ds.getObject(1, 1));

    ds.stopStoreDataChanges();
    ds.set(0, "name", "quiet");
    assertEquals(0, ds.getRowType(0));
    // A row added while tracking is stopped also reads as type 0.
    assertEquals(0, ds.newRow() == 3 ? ds.getRowType(3) : -1);

    // With true, earlier changes are kept, so row 1 stays type 2.
    ds.startStoreDataChanges(true);
    assertEquals(2, ds.getRowType(1));
  }

  @Test
  public void setterIndexCheck() {
    DataSet ds = createDataSet();
    try {
      ds.set(3, "id", "1");
      fail();
    } catch (IndexOutOfBoundsException expected) {
      assertTrue(expected.getMessage().indexOf("3") != -1);
    }
    try {
      ds.setSavedData(0, "none", "1");
      fail();
    } catch (IndexOutOfBoundsException expected) {
    }
  }
}
