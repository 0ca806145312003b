package com.alvavia.xplatform.tx.impl;

import com.alvavia.xplatform.data.DataSet;
import com.alvavia.xplatform.data.DataTypes;
import com.alvavia.xplatform.data.Variable;
import com.alvavia.xplatform.data.util.TypeConverter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Values as the wire formats write and read them.
 */
final class DataValues {
    private static Log log = LogFactory.getLog(DataValues.class);

    /**
     * Name parts of the temporary files that setValue creates; nothing here deletes them.
     */
    private static final String PREFIX_FILE = "xapi_";
    private static final String SUFFIX_FILE = ".tmp";

    private DataValues() {
    }

    /**
     * Converts a value to the type it is written as; a file (13) is written as the bytes of the
     * file at its path.
     */
    static Object toWireValue(Object value, int type, int wireType, String charset) throws IOException {
        if (value == null) {
            return null;
        } else if (type == 13) {
            // The value is a path. A missing or unreadable file throws an IOException, which fails
            // the whole write.
            return readFile(TypeConverter.toString(value));
        } else {
            // Converts to the wire type, so a format's narrowing applies to the value as well as
            // the type.
            return TypeConverter.convert(value, wireType, charset);
        }
    }

    /**
     * The text of a value in the text formats: binary values in Base64, dates by their type.
     */
    static String toText(Object value, int type) {
        if (value == null) {
            return null;
        } else if (value instanceof byte[]) {
            return Base64.encode((byte[]) value);
        } else if (value instanceof Date) {
            // Dates are formatted by their type, so date, time and datetime give different text.
            return TypeConverter.toString(value, type, null);
        } else {
            return TypeConverter.toString(value);
        }
    }

    /**
     * A type name of the Platform formats; an unknown name is a string.
     */
    static int toDataType(String name) {
        int type = DataTypes.toDataType(name);
        // -1 means the name is unknown.
        return (type == -1) ? 2 : type;
    }

    static void setVariable(Variable var, String text) {
        // Binary variables arrive as Base64 text.
        if (DataTypes.isBinary(var.getType())) {
            var.set(Base64.decode(text));
        } else {
            var.set(text);
        }
    }

    /**
     * Stores a value read as its source type, text or typed, in a cell or its saved data. A column
     * changed to a file (13) gets a temporary file holding the decoded value, and the cell its path.
     */
    static void setValue(DataSet ds, int row, String column, int sourceType, Object value, boolean saved) {
        // The column's type in the dataset can differ from the source type the value was read as.
        int targetType = ds.getColumn(ds.indexOfColumn(column)).getDataType();
        // Text is decoded only for a binary source. A string source headed for a file is decoded
        // below.
        if (value instanceof String && DataTypes.isBinary(sourceType)) {
            value = Base64.decode((String) value);
        }
        if (targetType == 13 && value != null) {
            // Only string or blob sources can become a file. Any other value is dropped and the
            // cell is left unset.
            if (sourceType != 2 && sourceType != 12) {
                return;
            }
            try {
                // A string source is still Base64 text at this point.
                if (value instanceof String) {
                    value = Base64.decode((String) value);
                }
                File file = File.createTempFile(PREFIX_FILE, SUFFIX_FILE);
                FileOutputStream out = new FileOutputStream(file);
                try {
                    out.write((byte[]) value);
                } finally {
                    out.close();
                }
                value = file.getAbsolutePath();
            } catch (IOException ex) {
                if (log.isErrorEnabled())
                    log.error("Could not save: rowIndex=" + row + ", column=" + column, ex);
                // A failed save leaves the cell unset, and reading goes on.
                return;
            }
        }
        if (saved) {
            ds.setSavedData(row, column, value);
        } else {
            ds.set(row, column, value);
        }
    }

    static byte[] readFile(String path) throws IOException {
        InputStream in = new FileInputStream(path);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Reads the whole file into memory, 4096 bytes at a time.
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
