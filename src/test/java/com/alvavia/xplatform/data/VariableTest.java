/*
 * Tests Variable: typed construction and conversion, type inference on the first set of an untyped
 * variable, fallbacks of failed conversions, name and type checks, a data converter chosen by a
 * system property, and copying by clone and Java serialization. Two system properties steer the
 * behaviour, and the @After method clears both so one test's settings do not leak into the next.
 */
package com.alvavia.xplatform.data;

import static org.junit.Assert.*;

import com.alvavia.xplatform.data.datatype.PlatformDataType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;
import java.util.Date;

import org.junit.After;
import org.junit.Test;

public class VariableTest {

  @After
  public void clearProperties() {
    System.clearProperty("platform.data.Variable.namecheck");
    System.clearProperty("platform.data.Variable.defaultdataconverter");
  }

  @Test
  public void factoriesAndConstructorsConvertToTheirType() throws Exception {
    assertEquals(new Integer(0), Variable.createVariable("i", 0).getObject());
    Variable i = new Variable("i", 3);
    // A type-3 variable parses "1,234" as 1234, so its string form loses the grouping comma.
    i.set("1,234");
    assertEquals(1234, i.getInt());
    assertEquals("1234", i.getString());

    Date date = new Date(0);
    Variable s = new Variable("s", PlatformDataType.STRING, date);
    assertEquals(2, s.getType());
    // A date set into a type-2 variable becomes its yyyyMMddHHmmssSSS text.
    assertEquals(new java.text.SimpleDateFormat("yyyyMMddHHmmssSSS").format(date), s.getString());

    assertEquals(new BigDecimal("1.5"), Variable.createVariable("d", 1.5d).getBigDecimal());
    // Type 4 reads "yes" as true, while "maybe" gives false.
    assertEquals(Boolean.TRUE, new Variable("b", 4, "yes").getObject());
    assertFalse(Variable.createVariable("b", "maybe").getBoolean());
    assertArrayEquals("ab".getBytes("UTF-8"), Variable.createVariable("blob", new byte[] { 'a', 'b' }).getBlob());
    assertEquals(date, Variable.createVariable("dt", date).getDateTime());
  }

  @Test
  public void firstSetInfersTheType() {
    Variable v = new Variable("v");
    // The cast picks the Object overload, so the type comes from the value class: a Long gives
    // type 5, and later string sets are converted to Long.
    v.set((Object) new Long(5));
    assertEquals(5, v.getType());
    v.set("7");
    assertEquals(new Long(7), v.getObject());
    Variable u = new Variable("u");
    u.set((Object) new StringBuffer("x"));
    assertEquals(1, u.getType());
  }

  @Test
  public void failedConversionsGiveZeroOrTheDefault() {
    // Unparsable text gives 0 for numbers and null for dates; an unset value gives null, or the
    // default passed to getString.
    Variable v = new Variable("v", 2, "abc");
    assertEquals(0, v.getInt());
    assertEquals(0L, v.getLong());
    assertEquals(BigDecimal.valueOf(0), v.getBigDecimal());
    assertNull(v.getDateTime());
    assertNull(new Variable("n", 2).getString());
    assertEquals("none", new Variable("n", 2).getString("none"));
  }

  @Test
  public void namesAndTypesAreChecked() {
    try {
      new Variable("");
      fail();
    } catch (IllegalArgumentException expected) {
    }
    try {
      new Variable("  ");
      fail();
    } catch (IllegalArgumentException expected) {
    }
    try {
      new Variable("v", 14);
      fail();
    } catch (IllegalArgumentException expected) {
    }
    // Without the namecheck property a name starting with a digit is accepted; with it, "a-1"
    // passes and "1a" is refused.
    new Variable("1a");
    System.setProperty("platform.data.Variable.namecheck", "true");
    new Variable("a-1");
    try {
      new Variable("1a");
      fail();
    } catch (IllegalArgumentException expected) {
    }
  }

  @Test
  public void configuredConverterIsUsedAndAMissingOneFallsBack() {
    // The converter class named by the property is used for new variables; an unloadable name
    // falls back to DefaultVariableDataConverter without an exception.
    System.setProperty("platform.data.Variable.defaultdataconverter", UpperCaseConverter.class.getName());
    assertEquals("ABC", new Variable("v", 2, "abc").getString());
    System.setProperty("platform.data.Variable.defaultdataconverter", "com.example.Missing");
    Variable v = new Variable("v", 2, "abc");
    assertEquals("abc", v.getString());
    assertEquals(DefaultVariableDataConverter.class, v.getCurrentDataConverter().getClass());
  }

  @Test
  public void cloneAndSerializationKeepTheVariable() throws Exception {
    Variable v = Variable.createVariable("v", 42);
    assertEquals(v, v.getClone());

    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    ObjectOutputStream out = new ObjectOutputStream(bytes);
    out.writeObject(v);
    out.close();
    Variable read = (Variable) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
    assertEquals(v, read);
    assertEquals(42, read.getInt());
  }

  /**
   * Upper-cases whatever the default conversion gives, so its use shows in getString.
   */
  public static class UpperCaseConverter extends DefaultVariableDataConverter {
    public String toString(Variable variable, Object value, int type, String charset) {
      return super.toString(variable, value, type, charset).toUpperCase();
    }
  }
}
