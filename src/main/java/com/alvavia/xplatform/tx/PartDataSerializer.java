package com.alvavia.xplatform.tx;

import com.alvavia.xplatform.data.ColumnHeader;

import java.io.OutputStream;
import java.io.Writer;

/**
 * Writes data part by part as it is produced: variables first, then datasets row by row. The
 * output is the same as the full serializer's, so the same deserializer reads it.
 */
public interface PartDataSerializer {
	/**
	 * Opens a new document; call it once before any other method, then write variables, then each
	 * dataset as header, rows and footer, then end. Calling start again begins a new document.
	 */
	void start(OutputStream out, String charset, JavaTypeDataConverter converter) throws PlatformException;

	void start(Writer w, String charset, JavaTypeDataConverter converter) throws PlatformException;

	/**
	 * @throws PlatformException after a dataset was written
	 */
	void writeVariable(String name, int dataType, Object value) throws PlatformException;

	void writeDataSetHeader(String name, ColumnHeader[] columns) throws PlatformException;

	void writeRow(Object[] values) throws PlatformException;

	void writeDataSetFooter() throws PlatformException;

	void end() throws PlatformException;
}
