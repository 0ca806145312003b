package com.alvavia.xplatform.tx.impl;

import com.alvavia.xplatform.data.ColumnHeader;
import com.alvavia.xplatform.data.ConstantColumnHeader;

import java.io.IOException;

/**
 * Writes MiXml, as {@link MiXmlDataDeserializer} reads it: the PlatformXml document with the
 * MiXml elements and types. A null value is a self-closing element.
 */
public class MiXmlDataSerializer extends PlatformXmlDataSerializer {

    public MiXmlDataSerializer() {
    }

    /**
     * The MiXml type of a type: 2 STRING; 3, 4 INT; 6, 7 DECIMAL; 5, 8 CURRENCY; 9, 10, 11 DATE;
     * 12, 13 BLOB; given as the type it is read back as.
     */
    static int narrow(int type) {
        // For example, a long (5) is written as 8, CURRENCY, and a boolean (4) as 3, INT. Unknown
        // types become 2.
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

    String[] getElementNames() {
        return new String[] { "root", "params", "param", "record", "org_record" };
    }

    String getTypeName(int type) {
        // Names go through narrow, so the name always agrees with the type the value is written
        // as.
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

    String getContentType() {
        return "MiXml";
    }

    int toWireType(int type) {
        return narrow(type);
    }

    void writeDataSetHeader(String name, ColumnHeader[] columns) throws IOException {
        // Runs first so the variable part is ended before the dataset opens.
        endParameters();
        // Kept in the field that row writing reads.
        this.columns = columns;
        // The dataset name is encoded for use inside an attribute.
        this.out.write("<dataset id=\"" + this.codec.encode(name) + "\">\n");
        for (int i = 0; i < columns.length; i++) {
            ColumnHeader header = columns[i];
            if (header.isConstant()) {
                // A constant column writes its value once here; rows do not repeat it.
                writeElement("column", getColumnAttributes(header), getText(((ConstantColumnHeader) header).getValue(), header.getDataType()));
                this.out.write('\n');
            } else {
                this.out.write("<colinfo" + getColumnAttributes(header) + "/>\n");
            }
        }
    }

    void writeDataSetFooter() throws IOException {
        this.out.write("</dataset>\n");
    }

    void writeCell(String column, String text) throws IOException {
        // Each cell is an element named after its column, with no attributes.
        writeElement(column, "", text);
    }
}
