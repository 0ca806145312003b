/*
 * Tests a reader and an input stream filter that add empty="true" to self-closing element tags,
 * leaving comments, CDATA sections, attribute values holding "/>", and explicit start and end
 * pairs unchanged.
 */
package com.alvavia.xplatform.tx.impl;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;

import org.junit.Test;

public class EmptyElementTest {

  private static final String SOURCE = "<?xml version=\"1.0\"?><!-- <c/> --><a x=\"/>\" y='1'/><b>"
      + "<![CDATA[<d/>]]>\uD55C</b><e\n/><f></f>";

  private static final String FILTERED = "<?xml version=\"1.0\"?><!-- <c/> --><a x=\"/>\" y='1' empty=\"true\"/><b>"
      + "<![CDATA[<d/>]]>\uD55C</b><e\n empty=\"true\"/><f></f>";

  @Test
  public void readerMarksOnlySelfClosingElementTags() throws Exception {
    Reader in = new EmptyElementReader(new StringReader(SOURCE));
    StringBuffer out = new StringBuffer();
    // A 7-character buffer splits tags across reads, so the check also covers tags that span
    // reads.
    char[] buffer = new char[7];
    int n;
    while ((n = in.read(buffer, 0, buffer.length)) != -1) {
      out.append(buffer, 0, n);
    }
    assertEquals(FILTERED, out.toString());
  }

  @Test
  public void inputStreamMarksTheSameBytes() throws Exception {
    // The byte version is fed UTF-8 text with a multibyte character and has to give the same text.
    InputStream in = new EmptyElementInputStream(new ByteArrayInputStream(SOURCE.getBytes("UTF-8")));
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    int ch;
    while ((ch = in.read()) != -1) {
      out.write(ch);
    }
    assertEquals(FILTERED, new String(out.toByteArray(), "UTF-8"));
  }
}
