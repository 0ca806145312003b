/*
 * Builds PlatformData from SAX callbacks while the inherited MiXmlDataDeserializer.readData parses
 * the document, and getData hands the result back. The readData overrides store the type changer
 * first, so that endElement can use it when ColumnInfo closes. The fields carry parse state from
 * one callback to the next, so an instance holds one document's parse at a time. The document
 * order matters: Root comes before Parameter, Dataset before its Column and Row elements, and the
 * end of ColumnInfo before any Col value.
 */
package com.alvavia.xplatform.tx.impl;

import com.alvavia.xplatform.data.ColumnHeader;
import com.alvavia.xplatform.data.DataSet;
import com.alvavia.xplatform.data.PlatformData;
import com.alvavia.xplatform.data.Variable;
import com.alvavia.xplatform.tx.DataTypeChanger;
import com.alvavia.xplatform.tx.PlatformException;
import com.alvavia.xplatform.util.StringUtils;

import java.io.InputStream;
import java.io.Reader;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Reads PlatformXml. The document is read as MiXmlDataDeserializer reads MiXml, through the same
 * empty element filters; only the elements differ.
 */
public class PlatformXmlDataDeserializer extends MiXmlDataDeserializer {
    private PlatformData data;
    private DataSet ds;
    /**
     * Resolved column types, filled when ColumnInfo ends and indexed by column position.
     */
    private int[] dataTypes;
    private DataTypeChanger dataTypeChanger;

    private String name;
    private int type;
    private String rowType;
    private boolean isSavedRow;
    /**
     * Limits text collection to Col and Parameter, so whitespace between structural elements is
     * ignored.
     */
    private boolean isValue;
    /**
     * Reset on every start tag. Col and Parameter have no child elements, so the value set at
     * their start is still current when they end.
     */
    private boolean isEmpty;
    /**
     * Reused for each value and cleared at its start; a parser may deliver one value's text in
     * several chunks, which are appended here.
     */
    private StringBuffer value = new StringBuffer();

    public PlatformXmlDataDeserializer() {
    }

    public PlatformData readData(InputStream in, DataTypeChanger dataTypeChanger, String charset) throws PlatformException {
        this.dataTypeChanger = dataTypeChanger;
        return super.readData(in, dataTypeChanger, charset);
    }

    public PlatformData readData(Reader in, DataTypeChanger dataTypeChanger, String charset) throws PlatformException {
        this.dataTypeChanger = dataTypeChanger;
        return super.readData(in, dataTypeChanger, charset);
    }

    PlatformData getData() {
        return this.data;
    }

    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        this.isEmpty = "true".equals(attributes.getValue("empty"));
        if ("Col".equals(qName) || "Parameter".equals(qName)) {
            this.name = attributes.getValue("id");
            this.type = DataValues.toDataType(attributes.getValue("type"));
            this.isValue = true;
            this.value.setLength(0);
        } else if ("Row".equals(qName)) {
            this.rowType = attributes.getValue("type");
            // The row is created at its start tag, so each Col inside it writes to the last row.
            this.ds.newRow();
        } else if ("OrgRow".equals(qName)) {
            // Col values inside OrgRow go to the saved original values of the same row.
            this.isSavedRow = true;
        } else if ("Column".equals(qName) || "ConstColumn".equals(qName)) {
            String id = attributes.getValue("id");
            int dataType = DataValues.toDataType(attributes.getValue("type"));
            // 0 is passed as the fallback size when the attribute is missing.
            int dataSize = StringUtils.toInt(attributes.getValue("size"), 0);
            if ("Column".equals(qName)) {
                this.ds.addColumn(new ColumnHeader(id, dataType, dataSize));
            } else {
                String constant = attributes.getValue("value");
                // Type 12 (blob) constant values are Base64 and are decoded to bytes; a missing
                // value stays null.
                Object value = (constant != null && dataType == 12) ? (Object) Base64.decode(constant) : constant;
                this.ds.addConstantColumn(id, dataType, dataSize, value);
            }
        } else if ("Dataset".equals(qName)) {
            this.ds = new DataSet(attributes.getValue("id"));
            // rows are loaded as written; tracking and index checks return at the end
            this.ds.stopStoreDataChanges();
            this.ds.setCheckingSetterDataIndex(false);
        } else if ("Root".equals(qName)) {
            this.data = new PlatformData();
        }
    }

    public void endElement(String uri, String localName, String qName) throws SAXException {
        if ("Col".equals(qName)) {
            if (!this.isEmpty) {
                int index = this.ds.indexOfColumn(this.name);
                // An empty Col leaves the cell unset, while a Col with no text stores "". The
                // column's position selects its resolved type.
                DataValues.setValue(this.ds, this.ds.getRowCount() - 1, this.name, this.dataTypes[index],
                        this.value.toString(), this.isSavedRow);
            }
            this.isValue = false;
        } else if ("Parameter".equals(qName)) {
            // The variable is added even when empty, just without a value.
            Variable var = new Variable(this.name, this.type);
            if (!this.isEmpty) {
                DataValues.setVariable(var, this.value.toString());
            }
            this.data.addVariable(var);
            this.isValue = false;
        } else if ("OrgRow".equals(qName)) {
            this.isSavedRow = false;
        } else if ("Row".equals(qName)) {
            // A missing or unrecognized type attribute leaves the row as 0, normal. The type is
            // set at the end tag, after the current and saved values.
            int type = 0;
            if ("insert".equals(this.rowType)) {
                type = 1;
            } else if ("update".equals(this.rowType)) {
                type = 2;
            } else if ("delete".equals(this.rowType)) {
                type = 3;
            }
            this.ds.setRowType(this.ds.getRowCount() - 1, type);
        } else if ("ColumnInfo".equals(qName)) {
            // Runs after every Column and ConstColumn, so all columns exist when their types are
            // resolved, before any Row.
            this.dataTypes = getSourceDataTypes(this.ds, this.dataTypeChanger);
        } else if ("Dataset".equals(qName)) {
            // Tracking and index checks come back on only after all rows are loaded, and then the
            // dataset is added.
            this.ds.startStoreDataChanges(true);
            this.ds.setCheckingSetterDataIndex(true);
            this.data.addDataSet(this.ds);
            this.ds = null;
        }
    }

    public void characters(char[] ch, int start, int length) throws SAXException {
        if (this.isValue) {
            this.value.append(ch, start, length);
        }
    }
}
