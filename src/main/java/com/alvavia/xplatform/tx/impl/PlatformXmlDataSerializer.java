package com.alvavia.xplatform.tx.impl;

import com.alvavia.xplatform.data.ColumnHeader;
import com.alvavia.xplatform.data.ConstantColumnHeader;
import com.alvavia.xplatform.data.DataTypes;
import com.alvavia.xplatform.data.XmlCodec;

import java.io.IOException;
import java.io.Writer;

/**
 * Writes PlatformXml. A null value is a self-closing element, "" an open and a close tag.
 */
public class PlatformXmlDataSerializer extends AbstractDataSerializer {
    private static final String[] ROW_TYPES = new String[] { null, "insert", "update", "delete" };

    private XmlCodec codec = new XmlCodec();

    private Writer out;

    private boolean isParameters;

    public PlatformXmlDataSerializer() {
    }

    void open(Writer w, String charset) {
        this.out = w;
        this.charset = charset;
    }

    String getContentType() {
        return "PlatformXml";
    }

    void startData() throws IOException {
        this.out.write("<?xml version=\"1.0\" encoding=\"" + this.charset + "\"?>\n<Root>\n");
        this.isParameters = false;
    }

    void writeVariable(String name, int type, Object value) throws IOException {
        if (!this.isParameters) {
            this.out.write("  <Parameters>\n");
            this.isParameters = true;
        }
        int wireType = toWireType(type);
        this.out.write("    ");
        writeElement("Parameter", " id=\"" + this.codec.encode(name) + "\" type=\"" + DataTypes.toStringType(wireType) + "\"",
                DataValues.toText(toWireValue(value, type), wireType));
        this.out.write('\n');
    }

    void writeDataSetHeader(String name, ColumnHeader[] columns) throws IOException {
        endParameters();
        this.columns = columns;
        this.out.write("  <Dataset id=\"" + this.codec.encode(name) + "\">\n    <ColumnInfo>\n");
        for (int i = 0; i < columns.length; i++) {
            ColumnHeader header = columns[i];
            int type = header.getDataType();
            this.out.write("      <" + (header.isConstant() ? "ConstColumn" : "Column")
                    + " id=\"" + this.codec.encode(header.getName())
                    + "\" type=\"" + DataTypes.toStringType(toWireType(type))
                    + "\" size=\"" + header.getDataSize() + "\"");
            if (header.isConstant()) {
                Object value = toWireValue(((ConstantColumnHeader) header).getValue(), type);
                String text = DataValues.toText(value, toWireType(type));
                if (text != null) {
                    this.out.write(" value=\"" + this.codec.encode(text) + "\"");
                }
            }
            this.out.write("/>\n");
        }
        this.out.write("    </ColumnInfo>\n    <Rows>\n");
    }

    void writeRow(int rowType, Object[] values, Object[] saved) throws IOException {
        String type = (rowType > 0 && rowType < ROW_TYPES.length) ? ROW_TYPES[rowType] : null;
        this.out.write((type == null) ? "      <Row>" : "      <Row type=\"" + type + "\">");
        writeColumns(values);
        if (saved != null) {
            this.out.write("<OrgRow>");
            writeColumns(saved);
            this.out.write("</OrgRow>");
        }
        this.out.write("</Row>\n");
    }

    void writeDataSetFooter() throws IOException {
        this.out.write("    </Rows>\n  </Dataset>\n");
    }

    void endData() throws IOException {
        endParameters();
        this.out.write("</Root>\n");
        this.out.flush();
    }

    private void endParameters() throws IOException {
        if (this.isParameters) {
            this.out.write("  </Parameters>\n");
            this.isParameters = false;
        }
    }

    private void writeColumns(Object[] values) throws IOException {
        for (int i = 0; i < this.columns.length; i++) {
            ColumnHeader header = this.columns[i];
            if (!header.isConstant()) {
                int type = header.getDataType();
                String text = DataValues.toText(toWireValue(values[i], type), toWireType(type));
                writeElement("Col", " id=\"" + this.codec.encode(header.getName()) + "\"", text);
            }
        }
    }

    private void writeElement(String name, String attributes, String text) throws IOException {
        if (text == null) {
            this.out.write("<" + name + attributes + "/>");
        } else {
            this.out.write("<" + name + attributes + ">" + this.codec.encode(text) + "</" + name + ">");
        }
    }
}
