package com.alvavia.xplatform.tx;

import com.alvavia.xplatform.data.PlatformData;

import java.io.OutputStream;
import java.io.Writer;

/**
 * Writes a PlatformData to a byte or character sink; instances come from
 * DataSerializerFactory.getSerializer.
 */
public interface DataSerializer {
	void setProperty(String key, Object value);

	void writeData(OutputStream out, PlatformData platformData, DataTypeChanger dataTypeChanger, String charset) throws PlatformException;
	
	void writeData(Writer w, PlatformData platformData, DataTypeChanger dataTypeChanger, String charset) throws PlatformException;
}
