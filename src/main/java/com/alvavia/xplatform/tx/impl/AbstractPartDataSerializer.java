/*
 * Streams a document without first building a PlatformData. start creates a fresh full serializer,
 * opens it and writes the document start. Each later call forwards one record to that serializer,
 * and end finishes and flushes. Calls must come in the order start, variables, then for each
 * dataset a header, rows and a footer, then end; a variable after any dataset header is refused.
 * Each Java value is first converted to its declared type by the given JavaTypeDataConverter, or a
 * default one when none is given. Every IOException is wrapped by the serializer's newException,
 * so logging and messages match the full path.
 */
package com.alvavia.xplatform.tx.impl;

import com.alvavia.xplatform.data.ColumnHeader;
import com.alvavia.xplatform.tx.DefaultJavaTypeDataConverter;
import com.alvavia.xplatform.tx.JavaTypeDataConverter;
import com.alvavia.xplatform.tx.PartDataSerializer;
import com.alvavia.xplatform.tx.PlatformException;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

/**
 * Writes part by part through the record methods of a full serializer, so the output is the
 * same. Java values are first turned into the type of their variable or column.
 */
abstract class AbstractPartDataSerializer implements PartDataSerializer {
    /**
     * Replaced on each start, so one instance can write several documents one after another.
     */
    private AbstractDataSerializer serializer;

    private JavaTypeDataConverter converter;

    /**
     * Columns of the open dataset. writeRow reads their types, so a header must be written before
     * any row.
     */
    private ColumnHeader[] columns;

    /** a dataset was written */
    private boolean isDataSet;

    abstract AbstractDataSerializer createSerializer();

    public void start(OutputStream out, String charset, JavaTypeDataConverter converter) throws PlatformException {
        init(converter);
        try {
            // The charset default is applied here as in the full writeData, so a null charset
            // means UTF-8 on both paths.
            this.serializer.open(out, AbstractDataSerializer.toCharset(charset));
            this.serializer.startData();
        } catch (IOException ex) {
            throw this.serializer.newException(ex);
        }
    }

    public void start(Writer w, String charset, JavaTypeDataConverter converter) throws PlatformException {
        init(converter);
        try {
            this.serializer.open(w, AbstractDataSerializer.toCharset(charset));
            this.serializer.startData();
        } catch (IOException ex) {
            throw this.serializer.newException(ex);
        }
    }

    public void writeVariable(String name, int dataType, Object value) throws PlatformException {
        // Once a dataset header has been written, variables are refused, which keeps the full
        // serializer's order of variables before datasets.
        if (this.isDataSet) {
            throw new PlatformException("Could not write a variable after a dataset: name=" + name);
        }
        try {
            this.serializer.writeVariable(name, dataType, convert(value, dataType));
        } catch (IOException ex) {
            throw this.serializer.newException(ex);
        }
    }

    public void writeDataSetHeader(String name, ColumnHeader[] columns) throws PlatformException {
        // Set before the write, so even a header whose write fails blocks later variables.
        this.isDataSet = true;
        this.columns = columns;
        try {
            this.serializer.writeDataSetHeader(name, columns);
        } catch (IOException ex) {
            throw this.serializer.newException(ex);
        }
    }

    public void writeRow(Object[] values) throws PlatformException {
        // Rows are sized by the header, not by the caller's array. With three columns and values
        // {a, b}, the third cell is null; values beyond the last column are dropped.
        Object[] row = new Object[this.columns.length];
        for (int i = 0; i < row.length && i < values.length; i++) {
            row[i] = convert(values[i], this.columns[i].getDataType());
        }
        try {
            // Part rows carry row type 0 and no saved values.
            this.serializer.writeRow(0, row, null);
        } catch (IOException ex) {
            throw this.serializer.newException(ex);
        }
    }

    public void writeDataSetFooter() throws PlatformException {
        try {
            this.serializer.writeDataSetFooter();
        } catch (IOException ex) {
            throw this.serializer.newException(ex);
        }
    }

    public void end() throws PlatformException {
        try {
            this.serializer.endData();
        } catch (IOException ex) {
            throw this.serializer.newException(ex);
        }
    }

    private void init(JavaTypeDataConverter converter) {
        this.serializer = createSerializer();
        // Reset here so that a reused instance accepts variables again after a new start.
        this.converter = (converter == null) ? new DefaultJavaTypeDataConverter() : converter;
        this.isDataSet = false;
    }

    /**
     * Null stays null; a file (13) is its path.
     */
    private Object convert(Object value, int type) {
        // Null is never handed to the converter.
        if (value == null) {
            return null;
        }
        switch (type) {
        case 2: // string
        case 13: // file
            // A file value is kept as a string, its path.
            return this.converter.toString(value);
        case 3: // int
            return new Integer(this.converter.toInt(value));
        case 4: // boolean
            return this.converter.toBoolean(value) ? Boolean.TRUE : Boolean.FALSE;
        case 5: // long
            return new Long(this.converter.toLong(value));
        case 6: // float
            return new Float(this.converter.toFloat(value));
        case 7: // double
            return new Double(this.converter.toDouble(value));
        case 8: // big decimal
            return this.converter.toBigDecimal(value);
        case 9: // date
        case 10: // time
        case 11: // datetime
            return this.converter.toDateTime(value);
        case 12: // blob
            // Blob conversion uses the charset field of the serializer created at start, so
            // convert depends on start having run.
            return this.converter.toBlob(value, this.serializer.charset);
        default:
            // Types not listed pass through unconverted.
            return value;
        }
    }
}
