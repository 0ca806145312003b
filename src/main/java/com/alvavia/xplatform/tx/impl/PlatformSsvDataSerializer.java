package com.alvavia.xplatform.tx.impl;

import com.alvavia.xplatform.data.ColumnHeader;
import com.alvavia.xplatform.data.ConstantColumnHeader;
import com.alvavia.xplatform.data.DataTypes;

import java.io.IOException;
import java.io.Writer;

/**
 * Writes PlatformSsv: records end with RS (\u001e), units are separated by US (\u001f), and ETX
 * (\u0003) stands for null.
 */
public class PlatformSsvDataSerializer extends AbstractDataSerializer {
    static final char RS = '\u001e';
    static final char US = '\u001f';
    static final char ETX = '\u0003';

    /** the row types normal, inserted, updated, deleted */
    static final String ROW_TYPES = "NIUD";

    private Writer out;

    public PlatformSsvDataSerializer() {
    }

    void open(Writer w, String charset) {
        this.out = w;
        this.charset = charset;
    }

    String getContentType() {
        return "PlatformSsv";
    }

    void startData() throws IOException {
        this.out.write("SSV:" + this.charset + RS);
    }

    void writeVariable(String name, int type, Object value) throws IOException {
        this.out.write(name + ":" + DataTypes.toStringType(toWireType(type)) + "=" + toText(value, type) + RS);
    }

    void writeDataSetHeader(String name, ColumnHeader[] columns) throws IOException {
        this.columns = columns;
        this.out.write("Dataset:" + name + RS);
        StringBuffer constants = new StringBuffer("_Const_");
        StringBuffer headers = new StringBuffer("_RowType_");
        for (int i = 0; i < columns.length; i++) {
            ColumnHeader header = columns[i];
            int type = header.getDataType();
            String column = header.getName() + ":" + DataTypes.toStringType(toWireType(type)) + "(" + header.getDataSize() + ")";
            if (header.isConstant()) {
                constants.append(US).append(column).append('=').append(toText(((ConstantColumnHeader) header).getValue(), type));
            } else {
                headers.append(US).append(column);
            }
        }
        if (constants.length() > "_Const_".length()) {
            this.out.write(constants.toString() + RS);
        }
        this.out.write(headers.toString() + RS);
    }

    void writeRow(int rowType, Object[] values, Object[] saved) throws IOException {
        writeValues(ROW_TYPES.charAt(rowType), values);
        if (saved != null) {
            writeValues('O', saved);
        }
    }

    void writeDataSetFooter() throws IOException {
        this.out.write(RS);
    }

    void endData() throws IOException {
        this.out.flush();
    }

    private void writeValues(char rowType, Object[] values) throws IOException {
        StringBuffer record = new StringBuffer();
        record.append(rowType);
        for (int i = 0; i < this.columns.length; i++) {
            if (!this.columns[i].isConstant()) {
                record.append(US).append(toText(values[i], this.columns[i].getDataType()));
            }
        }
        this.out.write(record.append(RS).toString());
    }

    private String toText(Object value, int type) throws IOException {
        String text = DataValues.toText(toWireValue(value, type), toWireType(type));
        return (text == null) ? String.valueOf(ETX) : text;
    }
}
