/*
 * Tests the factory that maps type names to serializers, deserializers and part serializers: each
 * of five types writes sample data that its own deserializer reads back equal, binary types refuse
 * character writers, and registration trims names, rejects blank ones, and leaves no part
 * serializer for the wrong kinds of object.
 */
package com.alvavia.xplatform.tx;

import static org.junit.Assert.*;

import com.alvavia.xplatform.data.PlatformData;
import com.alvavia.xplatform.tx.impl.PlatformSsvDataSerializer;
import com.alvavia.xplatform.tx.impl.PlatformXmlDataDeserializer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.StringWriter;

import org.junit.Test;

public class DataSerializerFactoryTest {

  @Test
  public void everyTypeRoundTripsThroughTheFactory() throws Exception {
    String[] types = new String[] { "PlatformXml", "PlatformBinary", "PlatformSsv", "MiXml", "MiBinary" };
    for (int i = 0; i < types.length; i++) {
      PlatformData data = SampleData.create();
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      DataSerializerFactory.getSerializer(types[i]).writeData(out, data, null, "UTF-8");
      DataDeserializer deserializer = DataSerializerFactory.getDeserializer(types[i]);
      // The last argument makes the comparison allow the narrowed types of the two Mi formats.
      SampleData.assertSame(data, deserializer.readData(new ByteArrayInputStream(out.toByteArray()), null, "UTF-8"),
          types[i].startsWith("Mi"));
    }
    // PlatformHtml can be written but not read, and of the three types only Xml and Binary have
    // part serializers.
    assertNotNull(DataSerializerFactory.getSerializer("PlatformHtml"));
    assertNull(DataSerializerFactory.getDeserializer("PlatformHtml"));
    assertNotNull(DataSerializerFactory.getPartSerializer("PlatformXml"));
    assertNotNull(DataSerializerFactory.getPartSerializer("PlatformBinary"));
    assertNull(DataSerializerFactory.getPartSerializer("PlatformSsv"));
  }

  @Test
  public void binaryTypesRefuseCharacterStreams() {
    String[] types = new String[] { "PlatformBinary", "MiBinary" };
    for (int i = 0; i < types.length; i++) {
      try {
        DataSerializerFactory.getSerializer(types[i]).writeData(new StringWriter(), SampleData.create(), null, "UTF-8");
        fail(types[i]);
      } catch (PlatformException expected) {
      }
    }
  }

  @Test
  public void registrationRules() {
    // A registered serializer instance is returned as is, while a deserializer is registered by
    // class and each lookup gives a new instance.
    DataSerializer shared = new PlatformSsvDataSerializer();
    DataSerializerFactory.registerSerializer(" Custom ", shared);
    assertSame(shared, DataSerializerFactory.getSerializer("Custom"));

    DataSerializerFactory.registerDeserializer("Custom", PlatformXmlDataDeserializer.class);
    DataDeserializer first = DataSerializerFactory.getDeserializer("Custom");
    assertTrue(first instanceof PlatformXmlDataDeserializer);
    assertNotSame(first, DataSerializerFactory.getDeserializer("Custom"));

    // Neither a class that is not a part serializer nor a plain serializer instance registers a
    // part serializer for the name.
    DataSerializerFactory.registerPartSerializer("Custom", String.class);
    DataSerializerFactory.registerPartSerializer("Custom", shared);
    assertNull(DataSerializerFactory.getPartSerializer("Custom"));

    try {
      DataSerializerFactory.registerSerializer("  ", shared);
      fail();
    } catch (IllegalArgumentException expected) {
    }
  }
}
