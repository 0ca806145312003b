/*
 * Tests TypeConverter's conversion of a value to a target type code, chosen by the value's class,
 * and its text forms for dates; failed conversions give 0, false or null rather than throwing.
 */
package com.alvavia.xplatform.data.util;

import static org.junit.Assert.*;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

public class TypeConverterTest {

  @Test
  public void convertsByTheValueClass() throws Exception {
    // Hex text is accepted, doubles are truncated toward zero (-2.7 gives -2), a nonzero number
    // converts to true, and a null value stays null.
    assertEquals(new Integer(255), TypeConverter.convert("0xff", 3, null));
    assertEquals(new Long(3), TypeConverter.convert(new Integer(3), 5, null));
    assertEquals(new Integer(-2), TypeConverter.convert(new Double(-2.7), 3, null));
    // Float 0.1f equals BigDecimal 0.1, scale included, and not the float's exact binary value.
    assertEquals(new BigDecimal("0.1"), TypeConverter.convert(new Float(0.1f), 8, null));
    assertEquals(Boolean.TRUE, TypeConverter.convert(new Long(-1), 4, null));
    assertEquals(new Integer(1), TypeConverter.convert(Boolean.TRUE, 3, null));
    assertEquals("1.50", TypeConverter.convert(new BigDecimal("1.50"), 2, null));
    assertEquals("\uD55C", TypeConverter.convert("\uD55C".getBytes("UTF-8"), 2, "UTF-8"));
    assertNull(TypeConverter.convert(null, 3, null));
  }

  @Test
  public void datesAsText() throws Exception {
    Date date = new SimpleDateFormat("yyyyMMddHHmmssSSS").parse("20261212140709250");
    // Types 9 and 10 take the first 8 and last 9 digits of the 17-digit form; text of another
    // length, such as "2026", parses to null.
    assertEquals("20261212", TypeConverter.toString(date, 9, null));
    assertEquals("140709250", TypeConverter.toString(date, 10, null));
    assertEquals("20261212140709250", TypeConverter.toString(date));
    assertEquals(date, TypeConverter.toDateTime("20261212140709250"));
    assertEquals(date.getTime(), TypeConverter.toLong(date));
    assertNull(TypeConverter.toDateTime("2026"));
  }

  @Test
  public void failuresGiveZeroOrTheDefault() {
    assertEquals(0, TypeConverter.toInt("x1"));
    assertEquals(0.0d, TypeConverter.toDouble(new Date()), 0.0d);
    assertEquals(new BigDecimal(0), TypeConverter.toBigDecimal(" 1"));
    assertFalse(TypeConverter.toBoolean("maybe"));
    assertNull(TypeConverter.toBlob(new Integer(1)));
  }
}
