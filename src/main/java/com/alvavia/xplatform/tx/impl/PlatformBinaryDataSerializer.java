/*
 * Serializes variables and datasets into a compact binary byte stream through a DataOutputStream,
 * using the inherited charset and columns fields. open(OutputStream) must come first, because
 * every write goes through the stream it creates. Calls then follow the order startData,
 * variables, then for each dataset a header, its rows and a footer, and finally endData. The
 * dataset header stores the columns that writeRow later walks, so rows can only follow a header.
 * Every value goes through toWireType and toWireValue before writeValue lays it out by type.
 */
package com.alvavia.xplatform.tx.impl;

import com.alvavia.xplatform.data.ColumnHeader;
import com.alvavia.xplatform.data.ConstantColumnHeader;
import com.alvavia.xplatform.data.util.TypeConverter;
import com.alvavia.xplatform.tx.PlatformException;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.math.BigDecimal;
import java.util.Date;

/**
 * Writes PlatformBinary: a mark and the charset, then records led by a tag: 'V' variable, 'D'
 * dataset header, 'R' row, 'E' end of dataset, 'Z' end of data. Strings are length-prefixed in
 * the charset (-1 for null); a value is a presence byte and then the value of its type.
 */
public class PlatformBinaryDataSerializer extends AbstractDataSerializer {
    /**
     * Null until open(OutputStream) sets it; each write method depends on that call having
     * happened.
     */
    private DataOutputStream out;

    public PlatformBinaryDataSerializer() {
    }

    String getMark() {
        return "PB";
    }

    String getContentType() {
        return "PlatformBinary";
    }

    void open(OutputStream out, String charset) {
        this.out = new DataOutputStream(out);
        this.charset = charset;
    }

    /**
     * The format is made of bytes, so a character Writer cannot carry it and this variant always
     * fails.
     */
    void open(Writer w, String charset) throws PlatformException {
        throw new PlatformException("Could not serialize to a Writer: contentType=" + getContentType());
    }

    void startData() throws IOException {
        // writeBytes keeps the low byte of each char, so the two-letter mark takes two bytes. The
        // charset name goes through writeUTF, with its own two-byte length, rather than
        // writeString, so it can be read back before the charset is known.
        this.out.writeBytes(getMark());
        this.out.writeUTF(this.charset);
    }

    void writeVariable(String name, int type, Object value) throws IOException {
        this.out.writeByte('V');
        writeString(name);
        // The wire type is written before the value, and the same wire type then picks the value's
        // layout in writeValue.
        this.out.writeInt(toWireType(type));
        writeValue(toWireType(type), toWireValue(value, type));
    }

    void writeDataSetHeader(String name, ColumnHeader[] columns) throws IOException {
        // Kept so that writeRow knows which positions to write and with which types.
        this.columns = columns;
        this.out.writeByte('D');
        writeString(name);
        this.out.writeInt(columns.length);
        for (int i = 0; i < columns.length; i++) {
            ColumnHeader header = columns[i];
            int type = header.getDataType();
            writeString(header.getName());
            this.out.writeInt(toWireType(type));
            this.out.writeInt(header.getDataSize());
            this.out.writeBoolean(header.isConstant());
            // A constant's value is written once here and is left out of every row by writeValues.
            if (header.isConstant()) {
                writeValue(toWireType(type), toWireValue(((ConstantColumnHeader) header).getValue(), type));
            }
        }
    }

    void writeRow(int rowType, Object[] values, Object[] saved) throws IOException {
        this.out.writeByte('R');
        // writeByte keeps only the low 8 bits of the row type.
        this.out.writeByte(rowType);
        writeValues(values);
        // This flag tells whether a second value list with the saved values follows; both lists
        // are indexed by column position.
        this.out.writeBoolean(saved != null);
        if (saved != null) {
            writeValues(saved);
        }
    }

    void writeDataSetFooter() throws IOException {
        this.out.writeByte('E');
    }

    void endData() throws IOException {
        this.out.writeByte('Z');
        // The stream is flushed but not closed, so the caller keeps ownership of the underlying
        // stream.
        this.out.flush();
    }

    /**
     * Walks the columns rather than the array, so values needs at least columns.length entries.
     * With columns [a, constant b, c], only values[0] and values[2] are written.
     */
    private void writeValues(Object[] values) throws IOException {
        for (int i = 0; i < this.columns.length; i++) {
            ColumnHeader header = this.columns[i];
            if (!header.isConstant()) {
                int type = header.getDataType();
                writeValue(toWireType(type), toWireValue(values[i], type));
            }
        }
    }

    /**
     * Each case casts, so toWireValue must already have produced the Java type that matches the
     * wire type.
     */
    private void writeValue(int type, Object value) throws IOException {
        this.out.writeBoolean(value != null);
        if (value == null) {
            return;
        }
        switch (type) {
        case 3: // int
            this.out.writeInt(((Integer) value).intValue());
            break;
        case 4: // boolean
            this.out.writeBoolean(((Boolean) value).booleanValue());
            break;
        case 5: // long
            this.out.writeLong(((Long) value).longValue());
            break;
        case 6: // float
            this.out.writeFloat(((Float) value).floatValue());
            break;
        case 7: // double
            this.out.writeDouble(((Double) value).doubleValue());
            break;
        case 8: // big decimal
            writeString(((BigDecimal) value).toString());
            break;
        // All three types are written as milliseconds since the epoch from Date.getTime.
        case 9: // date
        case 10: // time
        case 11: // datetime
            this.out.writeLong(((Date) value).getTime());
            break;
        // A blob is written as an int length followed by the raw bytes.
        case 12: // blob
            this.out.writeInt(((byte[]) value).length);
            this.out.write((byte[]) value);
            break;
        default:
            // If TypeConverter.toString returns null here, the presence byte is already true and
            // writeString then writes a length of -1.
            writeString(TypeConverter.toString(value));
        }
    }

    /**
     * The length counts encoded bytes, not chars: "é" in UTF-8 gives length 2. An unknown charset
     * name makes getBytes throw UnsupportedEncodingException, which is an IOException.
     */
    private void writeString(String value) throws IOException {
        if (value == null) {
            this.out.writeInt(-1);
        } else {
            byte[] bytes = value.getBytes(this.charset);
            this.out.writeInt(bytes.length);
            this.out.write(bytes);
        }
    }
}
