/*
 * Tests the default Java-type converter over common inputs: doubles are truncated (3.9 gives 3),
 * true counts as 1, "Y" as true, null as 0, a Long as milliseconds for a date, and strings and
 * bytes convert with the charset given.
 */
package com.alvavia.xplatform.tx;

import static org.junit.Assert.*;

import java.math.BigDecimal;

import org.junit.Test;

public class DefaultJavaTypeDataConverterTest {

  @Test
  public void convertsTheMainJavaTypes() throws Exception {
    JavaTypeDataConverter converter = new DefaultJavaTypeDataConverter();
    assertEquals("12.5", converter.toString(new BigDecimal("12.5")));
    assertEquals("\uD55C", converter.toString("\uD55C".getBytes("UTF-8"), "UTF-8"));
    assertEquals(3, converter.toInt(new Double(3.9)));
    assertEquals(1, converter.toInt(Boolean.TRUE));
    assertTrue(converter.toBoolean("Y"));
    assertEquals(10L, converter.toLong(new Short((short) 10)));
    assertEquals(2.5f, converter.toFloat("2.5"), 0.0f);
    assertEquals(0.0d, converter.toDouble(null), 0.0d);
    assertEquals(new BigDecimal("7"), converter.toBigDecimal(new Integer(7)));
    assertEquals(SampleData.DATE, converter.toDateTime(new Long(SampleData.DATE.getTime())));
    assertArrayEquals(new byte[] { 1 }, converter.toBlob(new byte[] { 1 }));
    assertArrayEquals("\uD55C".getBytes("UTF-16BE"), converter.toBlob("\uD55C", "UTF-16BE"));
  }
}
