/*
 * Builds one PlatformData holding a variable of each type and a data set with a constant column, a
 * blob column and rows of four row types with saved data, then compares data read back field by
 * field. Expected values are converted to the actual type before comparing, so a format may change
 * the class of a value without failing, and byte arrays are compared by content.
 */
package com.alvavia.xplatform.tx;

import static org.junit.Assert.*;

import com.alvavia.xplatform.data.ColumnHeader;
import com.alvavia.xplatform.data.DataSet;
import com.alvavia.xplatform.data.PlatformData;
import com.alvavia.xplatform.data.Variable;
import com.alvavia.xplatform.data.util.TypeConverter;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;

/**
 * Data of every type and row type, and a comparison of data read back.
 */
public class SampleData {

  /**
   * A fixed instant with a millisecond part, so round trips have to keep exact milliseconds.
   */
  public static final Date DATE = new Date(1765548429250L);

  public static PlatformData create() {
    PlatformData data = new PlatformData();
    data.addVariable(Variable.createVariable("text", "a <b> & \"c\" \uD55C\uAE00"));
    // An empty string and an unset variable of type 2 check that formats keep empty apart from
    // null.
    data.addVariable(Variable.createVariable("empty", ""));
    data.addVariable(new Variable("none", 2));
    data.addVariable(Variable.createVariable("int", 42));
    data.addVariable(Variable.createVariable("bool", true));
    data.addVariable(Variable.createVariable("long", 1234567890123L));
    data.addVariable(Variable.createVariable("float", 1.5f));
    data.addVariable(Variable.createVariable("double", -2.25d));
    data.addVariable(Variable.createVariable("decimal", new BigDecimal("12.340")));
    data.addVariable(new Variable("date", 9, DATE));
    data.addVariable(new Variable("time", 10, DATE));
    data.addVariable(Variable.createVariable("datetime", DATE));
    data.addVariable(Variable.createVariable("blob", new byte[] { 0, 1, 2, (byte) 255 }));

    DataSet ds = new DataSet("ds");
    // Added before the other columns, so the constant is column 0 and id is column 1.
    ds.addConstantColumn("kind", 2, 10, "K");
    ds.addColumn(new ColumnHeader("id", 3, 4));
    ds.addColumn(new ColumnHeader("name", 2, 32));
    ds.addColumn(new ColumnHeader("data", 12, 0));
    ds.addColumn(new ColumnHeader("at", 11, 17));
    for (int i = 0; i < 4; i++) {
      ds.newRow();
      ds.set(i, "id", new Integer(i));
      // Row 1 holds an empty name and row 0 a null blob, again to tell empty from null.
      ds.set(i, "name", (i == 1) ? "" : "n" + i);
      ds.set(i, "data", (i == 0) ? null : new byte[] { (byte) i, 10 });
      ds.set(i, "at", DATE);
    }
    // Tracking starts after the rows are filled, so rows begin as type 0; then rows 1 and 3 get
    // types 1 and 3 directly, and the edit of row 2 makes it type 2 with saved data.
    ds.startStoreDataChanges(false);
    ds.setRowType(1, 1);
    ds.set(2, "name", "changed");
    ds.setRowType(3, 3);
    data.addDataSet(ds);
    return data;
  }

  /**
   * @param narrowed the MiXml types: each type is compared as narrowed, each value as converted
   */
  public static void assertSame(PlatformData expected, PlatformData actual, boolean narrowed) {
    assertEquals(expected.getVariableCount(), actual.getVariableCount());
    for (int i = 0; i < expected.getVariableCount(); i++) {
      Variable e = expected.getVariable(i);
      Variable a = actual.getVariable(i);
      assertEquals(e.getName(), a.getName());
      int type = narrowed ? narrow(e.getType()) : e.getType();
      assertEquals(e.getName(), type, a.getType());
      // The expected value is converted to the compared type, so a narrowed format passes when its
      // value equals that conversion.
      assertValue(e.getName(), TypeConverter.convert(e.getObject(), type, null), a.getObject());
    }
    assertEquals(expected.getDataSetCount(), actual.getDataSetCount());
    for (int i = 0; i < expected.getDataSetCount(); i++) {
      DataSet e = expected.getDataSet(i);
      DataSet a = actual.getDataSet(i);
      assertEquals(e.getName(), a.getName());
      assertEquals(e.getColumnCount(), a.getColumnCount());
      for (int j = 0; j < e.getColumnCount(); j++) {
        ColumnHeader eh = e.getColumn(j);
        ColumnHeader ah = a.getColumn(j);
        assertEquals(eh.getName(), ah.getName());
        assertEquals(eh.getName(), narrowed ? narrow(eh.getDataType()) : eh.getDataType(), ah.getDataType());
        assertEquals(eh.isConstant(), ah.isConstant());
        if (!narrowed) {
          assertEquals(eh.getDataSize(), ah.getDataSize());
        }
      }
      assertEquals(e.getRowCount(), a.getRowCount());
      for (int row = 0; row < e.getRowCount(); row++) {
        assertEquals(e.getRowType(row), a.getRowType(row));
        assertEquals(e.hasSavedData(row), a.hasSavedData(row));
        for (int j = 0; j < e.getColumnCount(); j++) {
          // The type comes from the column read back, which under narrowing can differ from the
          // sample's.
          int type = a.getColumn(j).getDataType();
          assertValue(row + "," + j, TypeConverter.convert(e.getObject(row, j), type, null), a.getObject(row, j));
          assertValue(row + "," + j, TypeConverter.convert(e.getSavedData(row, j), type, null), a.getSavedData(row, j));
        }
      }
    }
  }

  private static void assertValue(String message, Object expected, Object actual) {
    if (expected instanceof byte[]) {
      assertTrue(message, Arrays.equals((byte[]) expected, (byte[]) actual));
    } else {
      assertEquals(message, expected, actual);
    }
  }

  /** the MiXml types */
  private static int narrow(int type) {
    // Indexed by type code, so codes above 13 throw ArrayIndexOutOfBoundsException.
    int[] types = new int[] { 2, 2, 2, 3, 3, 8, 7, 7, 8, 11, 11, 11, 12, 12 };
    return types[type];
  }
}
