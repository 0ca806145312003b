/*
 * Tests the response writer that streams variables and rows of Java values to an output stream in
 * a chosen content type. One helper sends the same two variables and a two-row data set with the
 * license check off, and each test reads that back with the matching deserializer or inspects the
 * bytes. It also covers zlib wrapping, refusal without a license, a request that reads a body and
 * hands its type and charset on, and the HTTP content types.
 */
package com.alvavia.xplatform.tx;

import static org.junit.Assert.*;

import com.alvavia.xplatform.data.DataSet;
import com.alvavia.xplatform.data.PlatformData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.util.zip.InflaterInputStream;

import org.junit.Test;

public class JavaTypePlatformResponseTest {

  /**
   * PlatformZlib is added before start, so it covers the whole document.
   */
  private byte[] send(String contentType, boolean zlib) throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    JavaTypePlatformResponse res = new JavaTypePlatformResponse(contentType, "UTF-8");
    res.setCheckLicense(false);
    res.setOutputStream(out);
    if (zlib) {
      res.addProtocolType("PlatformZlib");
    }
    res.start();
    res.addVariable("name", 2, "\uD55C & x");
    res.addVariable("count", 3, "12");
    res.startDataSet("ds");
    res.addColumn("id", 3, 4);
    res.addColumn("at", 11, 17);
    res.addColumn("amount", 8, 16);
    // Row values are given as Java types other than the column types, a Long, a text number, a
    // Date and a Double, so writing has to convert them.
    res.addRow(new Object[] { new Long(1), SampleData.DATE, "1.5" });
    // A null value is written as null and reads back null.
    res.addRow(new Object[] { "2", null, new Double(2) });
    res.end();
    return out.toByteArray();
  }

  @Test
  public void streamedAndCollectedTypesReadBack() throws Exception {
    String[] types = new String[] { "PlatformXml", "PlatformBinary", "PlatformSsv", "MiXml", "MiBinary" };
    for (int i = 0; i < types.length; i++) {
      PlatformData data = DataSerializerFactory.getDeserializer(types[i]).readData(
          new ByteArrayInputStream(send(types[i], false)), null, "UTF-8");
      assertEquals(types[i], "\uD55C & x", data.getVariable(0).getString());
      assertEquals(types[i], 12, data.getVariable(1).getInt());
      DataSet ds = data.getDataSet(0);
      assertEquals(types[i], 2, ds.getRowCount());
      // Rows sent this way read back as row type 0.
      assertEquals(types[i], 0, ds.getRowType(1));
      assertEquals(types[i], new Integer(2), ds.getObject(1, 0));
      assertEquals(types[i], SampleData.DATE, ds.getObject(0, 1));
      assertNull(types[i], ds.getObject(1, 1));
      // Compared with compareTo so the scale of the decimal read back does not matter.
      assertEquals(types[i], 0, new BigDecimal("1.5").compareTo((BigDecimal) ds.getObject(0, 2)));
    }
    String page = new String(send("PlatformHtml", false), "UTF-8");
    // The HTML type escapes & as &amp; in table cells.
    assertTrue(page.indexOf("<td>\uD55C &amp; x</td>") != -1);
  }

  @Test
  public void platformZlibDeflatesTheSameDocument() throws Exception {
    InflaterInputStream in = new InflaterInputStream(new ByteArrayInputStream(send("PlatformXml", true)));
    ByteArrayOutputStream inflated = new ByteArrayOutputStream();
    int ch;
    while ((ch = in.read()) != -1) {
      inflated.write(ch);
    }
    assertArrayEquals(send("PlatformXml", false), inflated.toByteArray());
  }

  @Test
  public void startIsRefusedWithoutALicence() throws Exception {
    // Without setCheckLicense(false), start checks for a license, which this test run lacks.
    JavaTypePlatformResponse res = new JavaTypePlatformResponse((String) null, null);
    res.setOutputStream(new ByteArrayOutputStream());
    try {
      res.start();
      fail();
    } catch (PlatformException expected) {
    }
  }

  @Test
  public void requestReadsABodyAndTheResponseMirrorsIt() throws Exception {
    byte[] body = send("PlatformSsv", false);
    PlatformRequest req = new PlatformRequest(new ByteArrayInputStream(body), "PlatformSsv", "UTF-8");
    req.receiveData();
    assertEquals("\uD55C & x", req.getData().getVariable(0).getString());
    JavaTypePlatformResponse res = new JavaTypePlatformResponse(req);
    assertEquals("PlatformSsv", res.getCurrentContentType());
    assertEquals("UTF-8", res.getCurrentCharset());

    // With null type and charset, the request still reads a PlatformXml body.
    PlatformRequest defaults = new PlatformRequest(new ByteArrayInputStream(send("PlatformXml", false)), null, null);
    defaults.receiveData();
    assertEquals(12, defaults.getData().getVariable(1).getInt());
  }

  @Test
  public void httpContentTypes() {
    assertEquals("text/xml; charset=UTF-8", PlatformUtils.getHttpContentType("MiXml", "UTF-8"));
    assertEquals("text/html; charset=EUC-KR", PlatformUtils.getHttpContentType("PlatformHtml", "EUC-KR"));
    assertEquals("text/plain; charset=UTF-8", PlatformUtils.getHttpContentType("PlatformSsv", "UTF-8"));
    assertEquals("application/octet-stream", PlatformUtils.getHttpContentType("MiBinary", "UTF-8"));
  }
}
