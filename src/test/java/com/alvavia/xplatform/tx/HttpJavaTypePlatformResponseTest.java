/*
 * Tests the HTTP response writer that streams a variable and one data set as PlatformXml, either
 * into a JSP writer or into the servlet response, and checks that the output reads back. Requests
 * to the local host are sent without a license; another host name makes sending fail with nothing
 * written.
 */
package com.alvavia.xplatform.tx;

import static org.junit.Assert.*;

import com.alvavia.xplatform.data.PlatformData;

import java.io.StringReader;
import java.io.StringWriter;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockJspWriter;

public class HttpJavaTypePlatformResponseTest {

  /**
   * Calls follow the streaming order: start, variables, data set with its columns, rows, then end.
   */
  private void sendData(JavaTypePlatformResponse res) throws PlatformException {
    res.start();
    res.addVariable("name", 2, "value");
    res.startDataSet("ds");
    res.addColumn("id", 3, 4);
    res.addRow(new Object[] { new Integer(1) });
    res.end();
  }

  private PlatformData read(String document) throws PlatformException {
    return DataSerializerFactory.getDeserializer("PlatformXml").readData(new StringReader(document), null, "UTF-8");
  }

  @Test
  public void localRequestThroughAJspWriter() throws Exception {
    final StringWriter page = new StringWriter();
    // clearBuffer is overridden to empty the backing page, so the test can see whether the writer
    // discards text already in the page.
    MockJspWriter out = new MockJspWriter(page) {
      public void clearBuffer() {
        page.getBuffer().setLength(0);
      }
    };
    // Blank lines like those left by JSP markup; the check that the page starts with the XML
    // declaration shows they are cleared first.
    out.print("\n\n");
    MockHttpServletResponse httpRes = new MockHttpServletResponse();
    sendData(new HttpJavaTypePlatformResponse(httpRes, out, new MockHttpServletRequest("POST", "/echo.jsp")));

    assertEquals("text/xml; charset=UTF-8", httpRes.getContentType());
    assertTrue(page.toString().startsWith("<?xml"));
    PlatformData data = read(page.toString());
    assertEquals("value", data.getVariable(0).getString());
    assertEquals(new Integer(1), data.getDataSet(0).getObject(0, 0));
  }

  @Test
  public void localRequestThroughTheServletResponse() throws Exception {
    MockHttpServletRequest httpReq = new MockHttpServletRequest();
    httpReq.setServerName("127.0.0.1");
    MockHttpServletResponse httpRes = new MockHttpServletResponse();
    sendData(new HttpJavaTypePlatformResponse(httpRes, httpReq));
    assertEquals("value", read(httpRes.getContentAsString()).getVariable(0).getString());
  }

  @Test
  public void otherHostsAreRefusedWithoutALicence() throws Exception {
    MockHttpServletRequest httpReq = new MockHttpServletRequest();
    httpReq.setServerName("example.test");
    MockHttpServletResponse httpRes = new MockHttpServletResponse();
    try {
      sendData(new HttpJavaTypePlatformResponse(httpRes, httpReq));
      fail();
    } catch (PlatformException expected) {
    }
    assertEquals("", httpRes.getContentAsString());
  }
}
