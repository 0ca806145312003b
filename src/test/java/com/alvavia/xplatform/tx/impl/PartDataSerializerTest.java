/*
 * Checks that the XML and binary part serializers, which write a document piece by piece, produce
 * output the matching deserializer reads back, with each value converted to its column's declared
 * type. writeAndRead runs one fixed call sequence into a byte buffer and parses the result, and
 * assertRead checks what was parsed. Each test pairs a serializer with its deserializer and runs
 * both helpers.
 */
package com.alvavia.xplatform.tx.impl;

import static org.junit.Assert.*;

import com.alvavia.xplatform.data.ColumnHeader;
import com.alvavia.xplatform.data.DataSet;
import com.alvavia.xplatform.data.PlatformData;
import com.alvavia.xplatform.tx.DataDeserializer;
import com.alvavia.xplatform.tx.PartDataSerializer;
import com.alvavia.xplatform.tx.PlatformException;
import com.alvavia.xplatform.tx.SampleData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;

import org.junit.Test;

public class PartDataSerializerTest {

  private PlatformData writeAndRead(PartDataSerializer serializer, DataDeserializer deserializer) throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    serializer.start(out, "UTF-8", null);
    // The value is text with a grouping comma, and assertRead expects it back as Integer 1234.
    serializer.writeVariable("count", 3, "1,234");
    serializer.writeVariable("none", 2, null);
    serializer.writeDataSetHeader("ds", new ColumnHeader[] { new ColumnHeader("name", 2, 10), new ColumnHeader("id", 3, 4),
        new ColumnHeader("at", 11, 17), new ColumnHeader("data", 12, 0), new ColumnHeader("amount", 8, 16) });
    // The row values do not match their columns' types (an Integer under name, the string "12"
    // under id), so the read side shows the conversion.
    serializer.writeRow(new Object[] { new Integer(5), "12", SampleData.DATE, "ab", new Double(0.5) });
    serializer.writeRow(new Object[] { "x", new Long(7), null, new byte[] { 1 }, new BigDecimal("2") });
    serializer.writeDataSetFooter();
    try {
      // Once the dataset footer is written, a further variable must be refused with
      // PlatformException. end is still called afterwards so the buffer holds a complete document.
      serializer.writeVariable("late", 2, "x");
      fail();
    } catch (PlatformException expected) {
    }
    serializer.end();
    return deserializer.readData(new ByteArrayInputStream(out.toByteArray()), null, "UTF-8");
  }

  private void assertRead(PlatformData data) throws Exception {
    assertEquals(2, data.getVariableCount());
    assertEquals(new Integer(1234), data.getVariable(0).getObject());
    assertNull(data.getVariable(1).getObject());
    DataSet ds = data.getDataSet(0);
    assertEquals(2, ds.getRowCount());
    // Rows added through writeRow are expected to read back with row type 0.
    assertEquals(0, ds.getRowType(0));
    assertEquals("5", ds.getObject(0, 0));
    assertEquals(new Integer(12), ds.getObject(0, 1));
    assertEquals(SampleData.DATE, ds.getObject(0, 2));
    assertArrayEquals("ab".getBytes("UTF-8"), (byte[]) ds.getObject(0, 3));
    assertEquals(new BigDecimal("0.5"), ds.getObject(0, 4));
    assertEquals(new Integer(7), ds.getObject(1, 1));
    // The second row's null date must come back as null.
    assertNull(ds.getObject(1, 2));
  }

  @Test
  public void platformXmlParts() throws Exception {
    assertRead(writeAndRead(new PlatformXmlPartDataSerializer(), new PlatformXmlDataDeserializer()));
  }

  @Test
  public void platformBinaryParts() throws Exception {
    assertRead(writeAndRead(new PlatformBinaryPartDataSerializer(), new PlatformBinaryDataDeserializer()));
  }
}
