/*
 * Turns a PlatformData into one document by calling the abstract record methods in a fixed order:
 * startData, every variable, then for each dataset a header, its rows and a footer, then endData.
 * The two writeData entry points differ only in the sink. A stream is wrapped in an
 * OutputStreamWriter unless a format overrides open, and a null charset becomes UTF-8 first.
 * Before a header is written, a DataTypeChanger may swap column types per dataset. An IOException
 * from any step is logged and rethrown as a PlatformException that names the content type.
 */
package com.alvavia.xplatform.tx.impl;

import com.alvavia.xplatform.data.ColumnHeader;
import com.alvavia.xplatform.data.ConstantColumnHeader;
import com.alvavia.xplatform.data.DataSet;
import com.alvavia.xplatform.data.PlatformData;
import com.alvavia.xplatform.data.Variable;
import com.alvavia.xplatform.tx.DataSerializer;
import com.alvavia.xplatform.tx.DataTypeChanger;
import com.alvavia.xplatform.tx.PlatformException;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Writes a PlatformData record by record. Each format writes the records; the part serializers
 * call the same record methods. An instance writes one document at a time.
 */
abstract class AbstractDataSerializer implements DataSerializer {
    /**
     * Logger of the concrete class, so newException reports under the format's own name.
     */
    Log log = LogFactory.getLog(getClass());

    /** the charset of the document being written */
    String charset;

    /** the columns of the dataset being written */
    ColumnHeader[] columns;

    /**
     * Ignores every key and value.
     */
    public void setProperty(String key, Object value) {
    }

    /**
     * Only IOException is wrapped here, so a PlatformException thrown by open passes through
     * unchanged.
     */
    public void writeData(OutputStream out, PlatformData data, DataTypeChanger dataTypeChanger, String charset) throws PlatformException {
        try {
            open(out, toCharset(charset));
            write(data, dataTypeChanger);
        } catch (IOException ex) {
            throw newException(ex);
        }
    }

    public void writeData(Writer w, PlatformData data, DataTypeChanger dataTypeChanger, String charset) throws PlatformException {
        try {
            open(w, toCharset(charset));
            write(data, dataTypeChanger);
        } catch (IOException ex) {
            throw newException(ex);
        }
    }

    /**
     * The text formats write through an OutputStreamWriter in the charset.
     */
    void open(OutputStream out, String charset) throws IOException, PlatformException {
        // The default lets text formats implement only the Writer variant. An unknown charset name
        // fails here with an UnsupportedEncodingException, which is an IOException and is wrapped
        // by the caller.
        open(new OutputStreamWriter(out, charset), charset);
    }

    abstract void open(Writer w, String charset) throws IOException, PlatformException;

    abstract String getContentType();

    abstract void startData() throws IOException;

    abstract void writeVariable(String name, int type, Object value) throws IOException;

    abstract void writeDataSetHeader(String name, ColumnHeader[] columns) throws IOException;

    /**
     * @param values the values by column; those of constant columns are not written
     * @param saved the saved values by column, or null
     */
    abstract void writeRow(int rowType, Object[] values, Object[] saved) throws IOException;

    abstract void writeDataSetFooter() throws IOException;

    /**
     * Ends the document and flushes it.
     */
    abstract void endData() throws IOException;

    /**
     * The type a value is written as; a file is written as a blob.
     */
    int toWireType(int type) {
        // Example: a column of type 13 is written with wire type 12, and every other type,
        // including 12, passes through. MiXml and MiBinary override this with their narrower
        // mapping.
        return (type == 13) ? 12 : type; // file as blob
    }

    Object toWireValue(Object value, int type) throws IOException {
        // The declared type, not the wire type, decides file handling. With type 13, DataValues
        // reads the file at the value's path; other types are converted to the wire type in this
        // charset.
        return DataValues.toWireValue(value, type, toWireType(type), this.charset);
    }

    PlatformException newException(Exception ex) {
        // The same message is both logged and carried, so callers that only see the exception
        // still learn the format.
        String contentType = getContentType();
        if (this.log.isErrorEnabled())
            this.log.error("Could not serialize: contentType=" + contentType, ex);
        return new PlatformException("Could not serialize: contentType=" + contentType, ex);
    }

    static String toCharset(String charset) {
        return (charset == null) ? "UTF-8" : charset;
    }

    /**
     * The part serializers keep this same order and refuse a variable after a dataset, so both
     * paths produce the same sequence of records.
     */
    private void write(PlatformData data, DataTypeChanger dataTypeChanger) throws IOException {
        startData();
        for (int i = 0; i < data.getVariableCount(); i++) {
            Variable var = data.getVariable(i);
            writeVariable(var.getName(), var.getType(), var.getObject());
        }
        for (int i = 0; i < data.getDataSetCount(); i++) {
            DataSet ds = data.getDataSet(i);
            int count = ds.getColumnCount();
            ColumnHeader[] headers = new ColumnHeader[count];
            for (int j = 0; j < count; j++) {
                // Headers are rebuilt for each dataset so that the changer sees the dataset alias
                // with each column name; the dataset itself is left unchanged.
                headers[j] = changeDataType(ds, ds.getColumn(j), dataTypeChanger);
            }
            writeDataSetHeader(ds.getAlias(), headers);
            for (int row = 0; row < ds.getRowCount(); row++) {
                Object[] values = new Object[count];
                // Saved values are collected only for rows that have them. Null tells writeRow to
                // write none, as the part serializer's rows do.
                Object[] saved = ds.hasSavedData(row) ? new Object[count] : null;
                for (int j = 0; j < count; j++) {
                    values[j] = ds.getObject(row, j);
                    if (saved != null) {
                        saved[j] = ds.getSavedData(row, j);
                    }
                }
                // Values are passed as stored, including those of constant columns, which writeRow
                // is documented to skip.
                writeRow(ds.getRowType(row), values, saved);
            }
            writeDataSetFooter();
        }
        endData();
    }

    private ColumnHeader changeDataType(DataSet ds, ColumnHeader header, DataTypeChanger dataTypeChanger) {
        // Example: with no changer, or when the changer returns the column's own type, the same
        // header object is reused. Otherwise a copy with the new type and the old size is made,
        // and a constant column keeps its value.
        if (dataTypeChanger == null) {
            return header;
        }
        String name = header.getName();
        int dataType = dataTypeChanger.getDataType(ds.getAlias(), name, header.getDataType());
        if (dataType == header.getDataType()) {
            return header;
        } else if (header.isConstant()) {
            Object value = ((ConstantColumnHeader) header).getValue();
            return new ConstantColumnHeader(name, value, dataType, header.getDataSize());
        } else {
            return new ColumnHeader(name, dataType, header.getDataSize());
        }
    }
}
