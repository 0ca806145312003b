/*
 * Writes PlatformXml to a Writer. The output is an XML declaration with the charset, then the root
 * element, then a Parameters block that the first variable opens and that the first dataset header
 * or endData closes. Each dataset follows with a ColumnInfo section and its Rows. Element names
 * come from getElementNames, and the methods are package-visible and non-final, so a subclass in
 * the package can replace names, attributes or cell layout. Rows read the columns stored by the
 * dataset header, so they must follow it.
 */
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
    /**
     * Slot 0 is null, so normal rows get no type attribute.
     */
    private static final String[] ROW_TYPES = new String[] { null, "insert", "update", "delete" };

    XmlCodec codec = new XmlCodec();

    Writer out;

    /**
     * Filled when the instance is created, by the getElementNames of the runtime class. Indexes: 0
     * root, 1 parameters, 2 parameter, 3 row, 4 saved row.
     */
    private String[] names = getElementNames();

    /**
     * True while the Parameters element is open; it keeps that element's open and close tags
     * paired.
     */
    private boolean isParameters;

    public PlatformXmlDataSerializer() {
    }

    /**
     * The names of the root, parameters, parameter, row and saved row elements.
     */
    String[] getElementNames() {
        return new String[] { "Root", "Parameters", "Parameter", "Row", "OrgRow" };
    }

    String getTypeName(int type) {
        return DataTypes.toStringType(toWireType(type));
    }

    void open(Writer w, String charset) {
        this.out = w;
        this.charset = charset;
    }

    String getContentType() {
        return "PlatformXml";
    }

    void startData() throws IOException {
        // The charset is only declared here; the Writer's real encoding is set by whoever created
        // it.
        this.out.write("<?xml version=\"1.0\" encoding=\"" + this.charset + "\"?>\n<" + this.names[0] + ">\n");
        this.isParameters = false;
    }

    void writeVariable(String name, int type, Object value) throws IOException {
        // No variables means no Parameters element at all.
        if (!this.isParameters) {
            this.out.write("<" + this.names[1] + ">\n");
            this.isParameters = true;
        }
        writeElement(this.names[2], " id=\"" + this.codec.encode(name) + "\" type=\"" + getTypeName(type) + "\"", getText(value, type));
        this.out.write('\n');
    }

    void writeDataSetHeader(String name, ColumnHeader[] columns) throws IOException {
        // Closing Parameters first keeps it from being nested inside a Dataset. A variable written
        // after a dataset opens a new Parameters block.
        endParameters();
        this.columns = columns;
        this.out.write("<Dataset id=\"" + this.codec.encode(name) + "\">\n<ColumnInfo>\n");
        for (int i = 0; i < columns.length; i++) {
            ColumnHeader header = columns[i];
            this.out.write("<" + (header.isConstant() ? "ConstColumn" : "Column") + getColumnAttributes(header));
            if (header.isConstant()) {
                String text = getText(((ConstantColumnHeader) header).getValue(), header.getDataType());
                // A constant without text gets no value attribute, and the reader then sees a null
                // constant.
                if (text != null) {
                    this.out.write(" value=\"" + this.codec.encode(text) + "\"");
                }
            }
            this.out.write("/>\n");
        }
        this.out.write("</ColumnInfo>\n<Rows>\n");
    }

    void writeRow(int rowType, Object[] values, Object[] saved) throws IOException {
        // 0 or an out-of-range row type gives a plain row; 2 gives type="update".
        String type = (rowType > 0 && rowType < ROW_TYPES.length) ? ROW_TYPES[rowType] : null;
        this.out.write("<" + this.names[3] + ((type == null) ? ">" : " type=\"" + type + "\">"));
        writeCells(values);
        // Saved values are nested inside the row, after its current values.
        if (saved != null) {
            this.out.write("<" + this.names[4] + ">");
            writeCells(saved);
            this.out.write("</" + this.names[4] + ">");
        }
        this.out.write("</" + this.names[3] + ">\n");
    }

    void writeDataSetFooter() throws IOException {
        this.out.write("</Rows>\n</Dataset>\n");
    }

    void endData() throws IOException {
        // Closes Parameters when variables were written but no dataset followed.
        endParameters();
        this.out.write("</" + this.names[0] + ">\n");
        this.out.flush();
    }

    void endParameters() throws IOException {
        if (this.isParameters) {
            this.out.write("</" + this.names[1] + ">\n");
            this.isParameters = false;
        }
    }

    String getColumnAttributes(ColumnHeader header) {
        return " id=\"" + this.codec.encode(header.getName()) + "\" type=\"" + getTypeName(header.getDataType())
                + "\" size=\"" + header.getDataSize() + "\"";
    }

    void writeCell(String column, String text) throws IOException {
        writeElement("Col", " id=\"" + this.codec.encode(column) + "\"", text);
    }

    String getText(Object value, int type) throws IOException {
        return DataValues.toText(toWireValue(value, type), toWireType(type));
    }

    void writeElement(String name, String attributes, String text) throws IOException {
        if (text == null) {
            this.out.write("<" + name + attributes + "/>");
        } else {
            this.out.write("<" + name + attributes + ">" + this.codec.encode(text) + "</" + name + ">");
        }
    }

    /**
     * Constant columns are skipped, and values is indexed by column position.
     */
    private void writeCells(Object[] values) throws IOException {
        for (int i = 0; i < this.columns.length; i++) {
            ColumnHeader header = this.columns[i];
            if (!header.isConstant()) {
                writeCell(header.getName(), getText(values[i], header.getDataType()));
            }
        }
    }
}
