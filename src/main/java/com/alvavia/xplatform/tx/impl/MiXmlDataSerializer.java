package com.alvavia.xplatform.tx.impl;

import com.alvavia.xplatform.data.ColumnHeader;
import com.alvavia.xplatform.data.ConstantColumnHeader;
import com.alvavia.xplatform.data.XmlCodec;

import java.io.IOException;
import java.io.Writer;

/**
 * Writes MiXml, as {@link MiXmlDataDeserializer} reads it. The types are narrowed to the MiXml
 * types, and a null value is a self-closing element.
 */
public class MiXmlDataSerializer extends AbstractDataSerializer {
    private static final String[] ROW_TYPES = new String[] { null, "insert", "update", "delete" };

    private XmlCodec codec = new XmlCodec();

    private Writer out;

    private boolean isParams;

    public MiXmlDataSerializer() {
    }

    /**
     * The MiXml type of a type: 2 STRING; 3, 4 INT; 6, 7 DECIMAL; 5, 8 CURRENCY; 9, 10, 11 DATE;
     * 12, 13 BLOB; given as the type it is read back as.
     */
    static int narrow(int type) {
        switch (type) {
        case 3: // int
        case 4: // boolean
            return 3;
        case 6: // float
        case 7: // double
            return 7;
        case 5: // long
        case 8: // big decimal
            return 8;
        case 9: // date
        case 10: // time
        case 11: // datetime
            return 11;
        case 12: // blob
        case 13: // file
            return 12;
        default:
            return 2; // string
        }
    }

    static String toMiType(int type) {
        switch (narrow(type)) {
        case 3:
            return "INT";
        case 7:
            return "DECIMAL";
        case 8:
            return "CURRENCY";
        case 11:
            return "DATE";
        case 12:
            return "BLOB";
        default:
            return "STRING";
        }
    }

    void open(Writer w, String charset) {
        this.out = w;
        this.charset = charset;
    }

    String getContentType() {
        return "MiXml";
    }

    int toWireType(int type) {
        return narrow(type);
    }

    void startData() throws IOException {
        this.out.write("<?xml version=\"1.0\" encoding=\"" + this.charset + "\"?>\n<root>\n");
        this.isParams = false;
    }

    void writeVariable(String name, int type, Object value) throws IOException {
        if (!this.isParams) {
            this.out.write("<params>\n");
            this.isParams = true;
        }
        writeElement("param", " id=\"" + this.codec.encode(name) + "\" type=\"" + toMiType(type) + "\"", value, type);
        this.out.write('\n');
    }

    void writeDataSetHeader(String name, ColumnHeader[] columns) throws IOException {
        endParams();
        this.columns = columns;
        this.out.write("<dataset id=\"" + this.codec.encode(name) + "\">\n");
        for (int i = 0; i < columns.length; i++) {
            ColumnHeader header = columns[i];
            String attributes = " id=\"" + this.codec.encode(header.getName()) + "\" type=\"" + toMiType(header.getDataType())
                    + "\" size=\"" + header.getDataSize() + "\"";
            if (header.isConstant()) {
                writeElement("column", attributes, ((ConstantColumnHeader) header).getValue(), header.getDataType());
                this.out.write('\n');
            } else {
                this.out.write("<colinfo" + attributes + "/>\n");
            }
        }
    }

    void writeRow(int rowType, Object[] values, Object[] saved) throws IOException {
        String type = (rowType > 0 && rowType < ROW_TYPES.length) ? ROW_TYPES[rowType] : null;
        this.out.write((type == null) ? "<record>" : "<record type=\"" + type + "\">");
        writeColumns(values);
        if (saved != null) {
            this.out.write("<org_record>");
            writeColumns(saved);
            this.out.write("</org_record>");
        }
        this.out.write("</record>\n");
    }

    void writeDataSetFooter() throws IOException {
        this.out.write("</dataset>\n");
    }

    void endData() throws IOException {
        endParams();
        this.out.write("</root>\n");
        this.out.flush();
    }

    private void endParams() throws IOException {
        if (this.isParams) {
            this.out.write("</params>\n");
            this.isParams = false;
        }
    }

    private void writeColumns(Object[] values) throws IOException {
        for (int i = 0; i < this.columns.length; i++) {
            ColumnHeader header = this.columns[i];
            if (!header.isConstant()) {
                writeElement(header.getName(), "", values[i], header.getDataType());
            }
        }
    }

    private void writeElement(String name, String attributes, Object value, int type) throws IOException {
        String text = DataValues.toText(toWireValue(value, type), toWireType(type));
        if (text == null) {
            this.out.write("<" + name + attributes + "/>");
        } else {
            this.out.write("<" + name + attributes + ">" + this.codec.encode(text) + "</" + name + ">");
        }
    }
}
