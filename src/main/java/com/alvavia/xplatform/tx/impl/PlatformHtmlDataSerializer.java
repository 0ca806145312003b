/*
 * Renders PlatformData as a readable HTML page. The page holds a head that declares the charset, a
 * name/type/value table of the variables, and then, for each dataset, a table with a row-type
 * column followed by one column per header. The OutputStream variant wraps the stream in a writer
 * for the charset normalized by AbstractDataSerializer.toCharset and delegates to the Writer
 * variant. Every IOException is logged and rethrown as a PlatformException.
 */
package com.alvavia.xplatform.tx.impl;

import com.alvavia.xplatform.data.ColumnHeader;
import com.alvavia.xplatform.data.DataSet;
import com.alvavia.xplatform.data.DataTypes;
import com.alvavia.xplatform.data.PlatformData;
import com.alvavia.xplatform.data.Variable;
import com.alvavia.xplatform.data.XmlCodec;
import com.alvavia.xplatform.data.util.TypeConverter;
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
 * Writes PlatformData as an HTML page: a table of the variables, then a table per dataset. It
 * keeps no state, so one instance serves every caller.
 */
public class PlatformHtmlDataSerializer implements DataSerializer {
    /**
     * Indexed by DataSet.getRowType: 0 normal, 1 insert, 2 update, 3 delete. Any other row type
     * makes writeDataSet throw ArrayIndexOutOfBoundsException.
     */
    private static final String[] ROW_TYPES = new String[] { "normal", "insert", "update", "delete" };

    private Log log = LogFactory.getLog(PlatformHtmlDataSerializer.class);

    /**
     * Used by encode for every name and value placed in the page.
     */
    private XmlCodec codec = new XmlCodec();

    public PlatformHtmlDataSerializer() {
    }

    /**
     * Properties have no effect on this format.
     */
    public void setProperty(String key, Object value) {
    }

    public void writeData(OutputStream out, PlatformData data, DataTypeChanger dataTypeChanger, String charset) throws PlatformException {
        charset = AbstractDataSerializer.toCharset(charset);
        try {
            // The writer and the meta tag use the same normalized charset, so the declared
            // encoding matches the bytes written.
            writeData(new OutputStreamWriter(out, charset), data, dataTypeChanger, charset);
        } catch (IOException ex) {
            throw newException(ex);
        }
    }

    public void writeData(Writer out, PlatformData data, DataTypeChanger dataTypeChanger, String charset) throws PlatformException {
        try {
            // When a Writer is passed in directly, its own encoding is not checked against the
            // charset declared here.
            out.write("<html>\n<head><meta http-equiv=\"Content-Type\" content=\"text/html; charset="
                    + AbstractDataSerializer.toCharset(charset) + "\"></head>\n<body>\n");
            out.write("<table border=\"1\">\n<tr><th>name</th><th>type</th><th>value</th></tr>\n");
            for (int i = 0; i < data.getVariableCount(); i++) {
                Variable var = data.getVariable(i);
                // Variables are shown with their own type; dataTypeChanger applies only to dataset
                // columns.
                out.write("<tr><td>" + encode(var.getName()) + "</td><td>" + DataTypes.toStringType(var.getType()) + "</td><td>"
                        + encode(DataValues.toText(var.getObject(), var.getType())) + "</td></tr>\n");
            }
            out.write("</table>\n");
            for (int i = 0; i < data.getDataSetCount(); i++) {
                writeDataSet(out, data.getDataSet(i), dataTypeChanger);
            }
            out.write("</body>\n</html>\n");
            // Flushed but not closed. In the OutputStream variant, this flush is what pushes the
            // wrapping writer's buffered text into the stream.
            out.flush();
        } catch (IOException ex) {
            throw newException(ex);
        }
    }

    private void writeDataSet(Writer out, DataSet ds, DataTypeChanger dataTypeChanger) throws IOException {
        int count = ds.getColumnCount();
        // Each column's type is resolved once, before the rows, and may be replaced by
        // dataTypeChanger, which is keyed by dataset alias and column name.
        int[] types = new int[count];
        out.write("<table border=\"1\">\n<caption>" + encode(ds.getAlias()) + "</caption>\n<tr><th></th>");
        for (int j = 0; j < count; j++) {
            ColumnHeader header = ds.getColumn(j);
            types[j] = header.getDataType();
            if (dataTypeChanger != null) {
                types[j] = dataTypeChanger.getDataType(ds.getAlias(), header.getName(), types[j]);
            }
            out.write("<th>" + encode(header.getName()) + "</th>");
        }
        out.write("</tr>\n");
        for (int row = 0; row < ds.getRowCount(); row++) {
            out.write("<tr><td>" + ROW_TYPES[ds.getRowType(row)] + "</td>");
            for (int j = 0; j < count; j++) {
                // Each cell is converted to its resolved column type before DataValues.toText
                // formats it, so a changed type also changes how the cell is shown.
                Object value = TypeConverter.convert(ds.getObject(row, j), types[j], null);
                out.write("<td>" + encode(DataValues.toText(value, types[j])) + "</td>");
            }
            out.write("</tr>\n");
        }
        out.write("</table>\n");
    }

    /**
     * A null name or value gives an empty cell instead of the text "null".
     */
    private String encode(String text) {
        return (text == null) ? "" : this.codec.encode(text);
    }

    /**
     * Logs only when error logging is enabled; the caller throws the returned exception.
     */
    private PlatformException newException(Exception ex) {
        if (this.log.isErrorEnabled())
            this.log.error("Could not serialize: contentType=PlatformHtml", ex);
        return new PlatformException("Could not serialize: contentType=PlatformHtml", ex);
    }
}
