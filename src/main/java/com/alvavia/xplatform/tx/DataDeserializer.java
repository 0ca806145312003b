package com.alvavia.xplatform.tx;

import com.alvavia.xplatform.data.PlatformData;

import java.io.InputStream;
import java.io.Reader;

/**
 * Reads a PlatformData from a byte or character source; instances come from
 * DataSerializerFactory.getDeserializer.
 */
public interface DataDeserializer {
	void setProperty(String key, Object value);

	PlatformData readData(InputStream in, DataTypeChanger dataTypeChanger, String charset) throws PlatformException;
	
	PlatformData readData(Reader r, DataTypeChanger dataTypeChanger, String charset) throws PlatformException;
}
