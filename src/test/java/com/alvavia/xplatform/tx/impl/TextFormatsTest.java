package com.alvavia.xplatform.tx.impl;

import static org.junit.Assert.*;

import com.alvavia.xplatform.data.DataSet;
import com.alvavia.xplatform.data.PlatformData;
import com.alvavia.xplatform.data.XmlCodec;
import com.alvavia.xplatform.tx.DataTypeChanger;
import com.alvavia.xplatform.tx.DataDeserializer;
import com.alvavia.xplatform.tx.DataSerializer;
import com.alvavia.xplatform.tx.PlatformException;
import com.alvavia.xplatform.tx.SampleData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.StringReader;
import java.io.StringWriter;

import org.junit.Test;

public class TextFormatsTest {

  private void assertRoundTrip(DataSerializer serializer, DataDeserializer deserializer, boolean narrowed) throws Exception {
    PlatformData data = SampleData.create();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    serializer.writeData(out, data, null, "UTF-8");
    SampleData.assertSame(data, deserializer.readData(new ByteArrayInputStream(out.toByteArray()), null, "UTF-8"), narrowed);

    StringWriter w = new StringWriter();
    serializer.writeData(w, data, null, "UTF-8");
    assertEquals(new String(out.toByteArray(), "UTF-8"), w.toString());
    SampleData.assertSame(data, deserializer.readData(new StringReader(w.toString()), null, "UTF-8"), narrowed);
  }

  @Test
  public void platformXmlRoundTrip() throws Exception {
    assertRoundTrip(new PlatformXmlDataSerializer(), new PlatformXmlDataDeserializer(), false);
  }

  @Test
  public void platformSsvRoundTrip() throws Exception {
    assertRoundTrip(new PlatformSsvDataSerializer(), new PlatformSsvDataDeserializer(), false);
  }

  @Test
  public void miXmlRoundTrip() throws Exception {
    assertRoundTrip(new MiXmlDataSerializer(), new MiXmlDataDeserializer(), true);
  }

  @Test
  public void dataTypeChangersOfWriterAndReader() throws Exception {
    DataTypeChanger idAsString = new DataTypeChanger() {
      public int getDataType(String dataSetName, String columnName, int dataType) {
        return "id".equals(columnName) ? 2 : dataType;
      }
    };
    DataTypeChanger dataAsFile = new DataTypeChanger() {
      public int getDataType(String dataSetName, String columnName, int dataType) {
        return "data".equals(columnName) ? 13 : dataType;
      }
    };
    StringWriter w = new StringWriter();
    new PlatformXmlDataSerializer().writeData(w, SampleData.create(), idAsString, "UTF-8");
    assertTrue(w.toString().indexOf("<Column id=\"id\" type=\"string\" size=\"4\"/>") != -1);

    DataSet ds = new PlatformXmlDataDeserializer().readData(new StringReader(w.toString()), dataAsFile, "UTF-8").getDataSet(0);
    assertEquals("2", ds.getObject(2, 1));
    assertEquals(13, ds.getColumn(3).getDataType());
    assertNull(ds.getObject(0, 3));
    File file = new File((String) ds.getObject(2, 3));
    byte[] bytes = new byte[(int) file.length()];
    FileInputStream in = new FileInputStream(file);
    in.read(bytes);
    in.close();
    assertArrayEquals(new byte[] { 2, 10 }, bytes);
  }

  @Test
  public void platformHtmlPage() throws Exception {
    StringWriter w = new StringWriter();
    new PlatformHtmlDataSerializer().writeData(w, SampleData.create(), null, "UTF-8");
    String page = w.toString();
    assertTrue(page.indexOf("<td>text</td><td>string</td><td>a &lt;b&gt; &amp; &quot;c&quot; \uD55C\uAE00</td>") != -1);
    assertTrue(page.indexOf("<tr><td>update</td><td>K</td><td>2</td><td>changed</td>") != -1);
  }

  @Test
  public void xmlCodecDecodesWhatItEncodes() {
    XmlCodec codec = new XmlCodec();
    String text = "a\tb\u0001 <c> & \"d\" 'e'";
    assertEquals(text, codec.decode(codec.encode(text)));
    assertEquals("AT&T <", codec.decode("AT&T &lt;"));
    assertEquals("&#65; &unknown; &#1", codec.decode("&#65; &unknown; &#1"));
  }

  @Test
  public void malformedDocumentsAreRefused() {
    String[] documents = new String[] { "<?xml version=\"1.0\"?><Root><Parameters>", "SSV:UTF-8\u001eDataset:ds\u001e_RowType_\u001fid\u001e" };
    DataDeserializer[] deserializers = new DataDeserializer[] { new PlatformXmlDataDeserializer(), new PlatformSsvDataDeserializer() };
    for (int i = 0; i < documents.length; i++) {
      try {
        deserializers[i].readData(new StringReader(documents[i]), null, "UTF-8");
        fail(documents[i]);
      } catch (PlatformException expected) {
      }
    }
  }
}
