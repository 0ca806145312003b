/*
 * Rebuilds a PlatformData from the PlatformBinary byte layout. readData checks a two-byte format
 * mark and reads the charset the strings were written in. Then read loops over records, each
 * opened by a one-byte tag: a variable, a dataset header, a row, a dataset end or the document
 * end. The dataset being built is carried from record to record, so rows are valid only between a
 * header and its end record. Any IOException, including a bad mark or tag, is logged and rethrown
 * as a PlatformException.
 */
package com.alvavia.xplatform.tx.impl;

import com.alvavia.xplatform.data.ColumnHeader;
import com.alvavia.xplatform.data.DataSet;
import com.alvavia.xplatform.data.PlatformData;
import com.alvavia.xplatform.data.Variable;
import com.alvavia.xplatform.tx.DataDeserializer;
import com.alvavia.xplatform.tx.DataTypeChanger;
import com.alvavia.xplatform.tx.PlatformException;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Reads PlatformBinary as {@link PlatformBinaryDataSerializer} writes it.
 */
public class PlatformBinaryDataDeserializer implements DataDeserializer {
    private Log log = LogFactory.getLog(getClass());

    /**
     * Set on each readData call, so an instance reads one document at a time.
     */
    private DataInputStream in;

    /**
     * Charset from the document header; readString decodes every string with it.
     */
    private String charset;

    public PlatformBinaryDataDeserializer() {
    }

    /**
     * Compared with the first two bytes of the input, read as ISO-8859-1.
     */
    String getMark() {
        return "PB";
    }

    String getContentType() {
        return "PlatformBinary";
    }

    public void setProperty(String key, Object value) {
    }

    public PlatformData readData(Reader r, DataTypeChanger dataTypeChanger, String charset) throws PlatformException {
        // Only byte input is supported; every call fails.
        throw new PlatformException("Could not deserialize from a Reader: contentType=" + getContentType());
    }

    public PlatformData readData(InputStream in, DataTypeChanger dataTypeChanger, String charset) throws PlatformException {
        try {
            this.in = new DataInputStream(in);
            byte[] mark = new byte[2];
            this.in.readFully(mark);
            if (!getMark().equals(new String(mark, "ISO-8859-1"))) {
                throw new IOException("Invalid mark: " + new String(mark, "ISO-8859-1"));
            }
            // Read in writeUTF form, a two-byte length followed by modified UTF-8, unlike the
            // int-prefixed strings in the records.
            this.charset = this.in.readUTF();
            return read(dataTypeChanger);
        } catch (IOException ex) {
            String contentType = getContentType();
            if (this.log.isErrorEnabled())
                this.log.error("Could not deserialize: contentType=" + contentType, ex);
            throw new PlatformException("Could not deserialize: contentType=" + contentType, ex);
        }
    }

    private PlatformData read(DataTypeChanger dataTypeChanger) throws IOException {
        PlatformData data = new PlatformData();
        DataSet ds = null;
        int[] dataTypes = null;
        while (true) {
            // The signed byte is compared with ASCII tag characters; any other value ends the read
            // with an IOException.
            int tag = this.in.readByte();
            if (tag == 'V') {
                String name = readString();
                int type = this.in.readInt();
                Variable var = new Variable(name, type);
                Object value = readValue(type);
                // A null value leaves the variable unset rather than set to null.
                if (value != null) {
                    var.set(value);
                }
                data.addVariable(var);
            } else if (tag == 'D') {
                ds = new DataSet(readString());
                // rows are loaded as written; tracking and index checks return at the end
                ds.stopStoreDataChanges();
                ds.setCheckingSetterDataIndex(false);
                // Column count, then for each column its name, type, size and a constant flag. A
                // constant column's value follows at once, and rows never repeat it.
                int count = this.in.readInt();
                for (int i = 0; i < count; i++) {
                    String name = readString();
                    int type = this.in.readInt();
                    int size = this.in.readInt();
                    if (this.in.readBoolean()) {
                        ds.addConstantColumn(name, type, size, readValue(type));
                    } else {
                        ds.addColumn(new ColumnHeader(name, type, size));
                    }
                }
                // One type per column, indexed like the columns. Each cell is decoded by this
                // type, and DataValues.setValue stores it against the column's own type.
                dataTypes = MiXmlDataDeserializer.getSourceDataTypes(ds, dataTypeChanger);
            } else if (tag == 'R') {
                // Relies on a preceding 'D' record: ds is null before the first header and after
                // each 'E'.
                int row = ds.newRow();
                ds.setRowType(row, this.in.readByte());
                readValues(ds, row, dataTypes, false);
                // A flag after the current values says whether the row's saved values follow, in
                // the same column order.
                if (this.in.readBoolean()) {
                    readValues(ds, row, dataTypes, true);
                }
            } else if (tag == 'E') {
                // Change tracking and setter index checks are turned back on only here, and the
                // dataset is added only here, so a dataset without its 'E' record never reaches
                // the result.
                ds.startStoreDataChanges(true);
                ds.setCheckingSetterDataIndex(true);
                data.addDataSet(ds);
                ds = null;
            } else if (tag == 'Z') {
                // A dataset still open when 'Z' arrives is dropped.
                return data;
            } else {
                throw new IOException("Invalid record: " + tag);
            }
        }
    }

    private void readValues(DataSet ds, int row, int[] dataTypes, boolean saved) throws IOException {
        for (int i = 0; i < ds.getColumnCount(); i++) {
            ColumnHeader header = ds.getColumn(i);
            // Constant columns have no bytes in a row, so skipping them keeps the stream aligned.
            if (!header.isConstant()) {
                DataValues.setValue(ds, row, header.getName(), dataTypes[i], readValue(dataTypes[i]), saved);
            }
        }
    }

    private Object readValue(int type) throws IOException {
        // Every value starts with a presence flag; false means null, and nothing more is read for
        // it.
        if (!this.in.readBoolean()) {
            return null;
        }
        switch (type) {
        case 3: // int
            return new Integer(this.in.readInt());
        case 4: // boolean
            return this.in.readBoolean() ? Boolean.TRUE : Boolean.FALSE;
        case 5: // long
            return new Long(this.in.readLong());
        case 6: // float
            return new Float(this.in.readFloat());
        case 7: // double
            return new Double(this.in.readDouble());
        case 8: // big decimal
            // Read back from a string, which keeps the number's scale.
            return new BigDecimal(readString());
        case 9: // date
        case 10: // time
        case 11: // datetime
            // All three date kinds are stored as milliseconds since the epoch.
            return new Date(this.in.readLong());
        case 12: // blob
            // An int length followed by exactly that many raw bytes.
            byte[] bytes = new byte[this.in.readInt()];
            this.in.readFully(bytes);
            return bytes;
        default:
            // Strings, and every type not listed above, are read as length-prefixed strings.
            return readString();
        }
    }

    private String readString() throws IOException {
        int length = this.in.readInt();
        // Length -1 marks a null string, and 0 an empty one.
        if (length == -1) {
            return null;
        }
        byte[] bytes = new byte[length];
        this.in.readFully(bytes);
        return new String(bytes, this.charset);
    }
}
