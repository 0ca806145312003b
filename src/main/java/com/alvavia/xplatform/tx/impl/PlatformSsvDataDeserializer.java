/*
 * Parses PlatformSsv, a stream of RS-terminated records. A header up to the first RS names the
 * format and, optionally, a charset; the rest is read whole into memory and then split into
 * records. Outside a dataset, a record is either a variable "name:type=value" or a "Dataset:" line
 * that opens a dataset. Inside one, _Const_ adds constant columns, _RowType_ adds the columns and
 * fixes their types, an empty record closes the dataset, and any other record is a row. Any
 * IOException or RuntimeException is logged and wrapped in a PlatformException.
 */
package com.alvavia.xplatform.tx.impl;

import com.alvavia.xplatform.data.ColumnHeader;
import com.alvavia.xplatform.data.DataSet;
import com.alvavia.xplatform.data.PlatformData;
import com.alvavia.xplatform.data.Variable;
import com.alvavia.xplatform.tx.DataDeserializer;
import com.alvavia.xplatform.tx.DataTypeChanger;
import com.alvavia.xplatform.tx.PlatformException;
import com.alvavia.xplatform.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Reads PlatformSsv as {@link PlatformSsvDataSerializer} writes it. The charset in the header
 * wins over the given one.
 */
public class PlatformSsvDataDeserializer implements DataDeserializer {
    /**
     * The separators come from the serializer so both sides agree. ETX is held as a String so it
     * can be compared with whole cells.
     */
    private static final char RS = PlatformSsvDataSerializer.RS;
    private static final char US = PlatformSsvDataSerializer.US;
    private static final String ETX = String.valueOf(PlatformSsvDataSerializer.ETX);

    private Log log = LogFactory.getLog(PlatformSsvDataDeserializer.class);

    public PlatformSsvDataDeserializer() {
    }

    public void setProperty(String key, Object value) {
    }

    public PlatformData readData(InputStream in, DataTypeChanger dataTypeChanger, String charset) throws PlatformException {
        try {
            // The header is read byte by byte from the raw stream, so that nothing after RS is
            // consumed before the reader with the right charset exists. If the stream ends without
            // an RS, everything read becomes the header.
            ByteArrayOutputStream header = new ByteArrayOutputStream();
            int ch;
            while ((ch = in.read()) != -1 && ch != RS) {
                header.write(ch);
            }
            // ISO-8859-1 maps each byte to one char, which is enough for the ASCII header:
            // "SSV:UTF-8" yields "UTF-8".
            String encoding = toCharset(new String(header.toByteArray(), "ISO-8859-1"), charset);
            return read(new InputStreamReader(in, encoding), dataTypeChanger);
        } catch (IOException ex) {
            throw newException(ex);
        } catch (RuntimeException ex) {
            throw newException(ex);
        }
    }

    public PlatformData readData(Reader in, DataTypeChanger dataTypeChanger, String charset) throws PlatformException {
        try {
            int ch;
            StringBuffer header = new StringBuffer();
            while ((ch = in.read()) != -1 && ch != RS) {
                header.append((char) ch);
            }
            // The characters are already decoded here, so the charset result is dropped; the call
            // still rejects a header that does not start with "SSV".
            toCharset(header.toString(), charset);
            return read(in, dataTypeChanger);
        } catch (IOException ex) {
            throw newException(ex);
        } catch (RuntimeException ex) {
            throw newException(ex);
        }
    }

    /**
     * "SSV:EUC-KR" gives "EUC-KR". Both "SSV" and "SSV:" fall back to the given charset, or to
     * UTF-8 when that is null. Any other start throws an IOException.
     */
    private String toCharset(String header, String charset) throws IOException {
        if (!header.startsWith("SSV")) {
            throw new IOException("Invalid header: " + header);
        }
        int index = header.indexOf(':');
        if (index != -1 && index + 1 < header.length()) {
            return header.substring(index + 1);
        }
        return (charset == null) ? "UTF-8" : charset;
    }

    private PlatformData read(Reader in, DataTypeChanger dataTypeChanger) throws IOException {
        PlatformData data = new PlatformData();
        DataSet ds = null;
        int[] dataTypes = null;
        String[] record;
        StringBuffer text = new StringBuffer();
        // Everything is read before parsing. The loop only takes text up to an RS, so trailing
        // text without a final RS is ignored.
        char[] buffer = new char[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            text.append(buffer, 0, n);
        }
        int start = 0;
        int end;
        while ((end = text.indexOf(String.valueOf(RS), start)) != -1) {
            String line = text.substring(start, end);
            start = end + 1;
            // A null ds means the parser is outside any dataset.
            if (ds == null) {
                if (line.startsWith("Dataset:")) {
                    ds = new DataSet(line.substring("Dataset:".length()));
                    // rows are loaded as written; tracking and index checks return at the end
                    ds.stopStoreDataChanges();
                    ds.setCheckingSetterDataIndex(false);
                } else if (line.length() > 0) {
                    String[] column = parseColumn(line);
                    // column[3] is null when there is no "=" or the value is ETX, and the variable
                    // is then left without a value.
                    Variable var = new Variable(column[0], DataValues.toDataType(column[1]));
                    if (column[3] != null) {
                        DataValues.setVariable(var, column[3]);
                    }
                    data.addVariable(var);
                }
            } else if (line.length() == 0) {
                ds.startStoreDataChanges(true);
                ds.setCheckingSetterDataIndex(true);
                data.addDataSet(ds);
                ds = null;
            } else if ((record = split(line))[0].equals("_Const_")) {
                for (int i = 1; i < record.length; i++) {
                    String[] column = parseColumn(record[i]);
                    int type = DataValues.toDataType(column[1]);
                    // Type 12 (blob) constants are Base64 text and are decoded to bytes; other
                    // constants stay as text, and ETX stays null.
                    Object value = (column[3] != null && type == 12) ? (Object) Base64.decode(column[3]) : column[3];
                    ds.addConstantColumn(column[0], type, StringUtils.toInt(column[2], 0), value);
                }
            } else if (record[0].equals("_RowType_")) {
                for (int i = 1; i < record.length; i++) {
                    String[] column = parseColumn(record[i]);
                    ds.addColumn(new ColumnHeader(column[0], DataValues.toDataType(column[1]), StringUtils.toInt(column[2], 0)));
                }
                // Types are fixed once the columns exist. A row record before the _RowType_ record
                // would index a null array, and the array is indexed by column position, constants
                // included.
                dataTypes = MiXmlDataDeserializer.getSourceDataTypes(ds, dataTypeChanger);
            } else {
                // An "O" record holds the saved values of the row just before it, so it adds no
                // row and writes into the last row with isSaved set.
                boolean isSaved = record[0].equals("O");
                if (!isSaved) {
                    ds.newRow();
                }
                int row = ds.getRowCount() - 1;
                int value = 1;
                // value points at the next cell after the row-type unit, and constants use no
                // cell. With columns [id, constant k, name], "I␟7␟x" sets id to 7 and name to x. A
                // short record leaves trailing columns unset.
                for (int i = 0; i < ds.getColumnCount() && value < record.length; i++) {
                    ColumnHeader header = ds.getColumn(i);
                    if (!header.isConstant()) {
                        String cell = record[value++];
                        DataValues.setValue(ds, row, header.getName(), dataTypes[i], ETX.equals(cell) ? null : cell, isSaved);
                    }
                }
                if (!isSaved) {
                    // The row type is the letter's position in "NIUD", so "U" gives 2; an unknown
                    // letter gives -1, which is raised to 0 (normal).
                    ds.setRowType(row, Math.max(0, PlatformSsvDataSerializer.ROW_TYPES.indexOf(record[0])));
                }
            }
        }
        return data;
    }

    /**
     * Splits "name:type(size)=value" into name, type, size and value; a value of ETX is null.
     */
    private String[] parseColumn(String text) {
        // Slots: 0 name, 1 type, 2 size or null, 3 value or null. Text without ':' makes substring
        // throw, and readData wraps that exception.
        String[] column = new String[4];
        int colon = text.indexOf(':');
        // '=' is searched only after the first colon, so a value may itself contain '=' or ':':
        // "n:STRING(10)=a=b" gives the value "a=b".
        int equals = text.indexOf('=', colon + 1);
        String type = (equals == -1) ? text.substring(colon + 1) : text.substring(colon + 1, equals);
        column[0] = text.substring(0, colon);
        // "STRING(10)" gives the size "10" and the type "STRING"; without parentheses the size
        // stays null.
        int open = type.indexOf('(');
        if (open != -1) {
            column[2] = type.substring(open + 1, type.indexOf(')', open));
            type = type.substring(0, open);
        }
        column[1] = type;
        if (equals != -1 && !ETX.equals(text.substring(equals + 1))) {
            column[3] = text.substring(equals + 1);
        }
        return column;
    }

    /**
     * Unlike String.split, this keeps empty and trailing units: "N␟␟x" gives ["N", "", "x"], and a
     * line without US gives one unit.
     */
    private String[] split(String line) {
        List units = new ArrayList();
        int start = 0;
        int end;
        while ((end = line.indexOf(US, start)) != -1) {
            units.add(line.substring(start, end));
            start = end + 1;
        }
        units.add(line.substring(start));
        return (String[]) units.toArray(new String[units.size()]);
    }

    /**
     * Logs only when error logging is enabled; the caller throws the returned exception.
     */
    private PlatformException newException(Exception ex) {
        if (this.log.isErrorEnabled())
            this.log.error("Could not deserialize: contentType=PlatformSsv", ex);
        return new PlatformException("Could not deserialize: contentType=PlatformSsv", ex);
    }
}
