/*
 * Tests reading a hand-written MiXml document with parameters, a constant column, a blob column
 * and records of each row type, where a DataTypeChanger turns the blob column into type 13 and its
 * values are read back through the file path held in the cell.
 */
package com.alvavia.xplatform.tx.impl;

import static org.junit.Assert.*;

import com.alvavia.xplatform.data.DataSet;
import com.alvavia.xplatform.data.PlatformData;
import com.alvavia.xplatform.tx.DataTypeChanger;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.junit.Test;

public class MiXmlDataDeserializerTest {

  /**
   * Parameters show an empty element as null and an open-close pair as an empty string; record
   * cells follow the same rule, and org_record carries the saved values of the update row.
   */
  private static final String DOCUMENT = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<root>"
      + "<params><param id=\"p\" type=\"INT\">7</param><param id=\"n\" type=\"STRING\"/><param id=\"e\" type=\"STRING\"></param></params>"
      + "<dataset id=\"files\"><colinfo id=\"id\" type=\"INT\" size=\"4\"/><column id=\"k\" type=\"STRING\" size=\"5\">const</column>"
      + "<colinfo id=\"f\" type=\"BLOB\" size=\"0\"/><colinfo id=\"t\" type=\"STRING\" size=\"9\"/>"
      + "<record><id>1</id><f>aGVsbG8=</f><t/></record>"
      + "<record type=\"insert\"><id>2</id><f/><t></t></record>"
      + "<record type=\"update\"><id>3</id><f>d29ybGQ=</f><t>x</t><org_record><id>3</id><f>b2xk</f><t>y</t></org_record></record>"
      + "<record type=\"delete\"><id>4</id><t>z</t></record></dataset></root>";

  /**
   * Treats the cell value as a file path and reads the whole file as UTF-8.
   */
  private String read(Object path) throws IOException {
    FileInputStream in = new FileInputStream((String) path);
    try {
      byte[] bytes = new byte[(int) new File((String) path).length()];
      in.read(bytes);
      return new String(bytes, "UTF-8");
    } finally {
      in.close();
    }
  }

  @Test
  public void handWrittenDocumentWithABlobColumnChangedToFiles() throws Exception {
    DataTypeChanger changer = new DataTypeChanger() {
      public int getDataType(String dataSetName, String columnName, int dataType) {
        // Only column f is changed, so the other columns keep their declared types.
        return "f".equals(columnName) ? 13 : dataType;
      }
    };
    PlatformData data = new MiXmlDataDeserializer().readData(new ByteArrayInputStream(DOCUMENT.getBytes("UTF-8")), changer, null);

    assertEquals(new Integer(7), data.getVariable(0).getObject());
    assertNull(data.getVariable(1).getObject());
    assertEquals("", data.getVariable(2).getObject());

    DataSet ds = data.getDataSet(0);
    assertEquals(13, ds.getColumn(2).getDataType());
    assertEquals("const", ds.getObject(3, 1));
    assertEquals("hello", read(ds.getObject(0, 2)));
    assertNull(ds.getObject(0, 3));
    assertNull(ds.getObject(1, 2));
    assertEquals("", ds.getObject(1, 3));
    assertEquals("world", read(ds.getObject(2, 2)));
    assertEquals("old", read(ds.getSavedData(2, 2)));
    assertEquals("y", ds.getSavedData(2, 3));
    // Records with no type, insert, update and delete give row types 0 to 3 in order.
    int[] rowTypes = new int[] { 0, 1, 2, 3 };
    for (int row = 0; row < rowTypes.length; row++) {
      assertEquals(rowTypes[row], ds.getRowType(row));
    }
    // Data read this way has change tracking and setter index checks turned on.
    assertTrue(ds.isStoreDataChanges());
    assertTrue(ds.isCheckingSetterDataIndex());
  }
}
