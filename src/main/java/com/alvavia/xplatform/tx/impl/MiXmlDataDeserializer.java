/*
 * Parses an XML document of params and datasets into a PlatformData, acting as its own SAX
 * handler. Both readData variants first read the input up to the first '>' to look for a declared
 * encoding, then put those units back in front of the rest of the stream and hand it to read,
 * which runs the SAX parser. startElement, endElement and characters share one state machine:
 * index, the current Variable, DataSet and ColumnHeader, the cell name and a text buffer. The
 * column types are captured once per dataset, at its first record, so colinfo and column elements
 * must come before records. Parse state lives in the instance, so one instance handles one parse
 * at a time.
 */
package com.alvavia.xplatform.tx.impl;

import com.alvavia.xplatform.data.ColumnHeader;
import com.alvavia.xplatform.data.ConstantColumnHeader;
import com.alvavia.xplatform.data.DataSet;
import com.alvavia.xplatform.data.DataTypes;
import com.alvavia.xplatform.data.PlatformData;
import com.alvavia.xplatform.data.Variable;
import com.alvavia.xplatform.tx.DataDeserializer;
import com.alvavia.xplatform.tx.DataTypeChanger;
import com.alvavia.xplatform.tx.PlatformException;
import com.alvavia.xplatform.util.SequenceReader;
import com.alvavia.xplatform.util.StringUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.CharArrayReader;
import java.io.CharArrayWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.SequenceInputStream;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class MiXmlDataDeserializer extends DefaultHandler implements DataDeserializer {
    private Log log = LogFactory.getLog(MiXmlDataDeserializer.class);

    private static final boolean CHECK_EMPTY_ELEMENT = true;

    private static final String PREFIX_FILE = "xapi_";
    private static final String SUFFIX_FILE = ".tmp";
    /**
     * Parser states held in index. startElement moves into them on record, org_record, colinfo,
     * param, column or a cell inside a row, and endElement moves back, so characters can tell
     * whether text belongs to a value.
     */
    private static final int INDEX_UNDEFINED = 0;
    private static final int INDEX_VARIABLE = 1;
    private static final int INDEX_COLUMN_HEADER = 2;
    private static final int INDEX_CONSTANT_COLUMN_HEADER = 3;
    private static final int INDEX_DATA_ROW = 4;
    private static final int INDEX_DATA_CELL = 5;
    private static final int INDEX_SAVED_DATA_ROW = 6;
    private static final int INDEX_SAVED_DATA_CELL = 7;
    private int index;

    private PlatformData data;
    private Variable var;
    private DataSet ds;

    /**
     * Column types as declared in the document, one per column index, taken before any
     * DataTypeChanger remapping; filled at the first record of a dataset and cleared when the
     * dataset ends.
     */
    private int[] dataTypes;
    /**
     * Settings read from the dataset when it starts; they are switched off while rows load and
     * restored from these flags when the dataset ends.
     */
    private boolean isStoreDataChanges;
    private boolean isCheckingSetterDataIndex;

    private ColumnHeader header;
    private String rowType;
    private String name;
    /**
     * SAX may split one text node over several characters calls, so text is appended here and
     * cleared only when the owning element ends.
     */
    private StringBuffer value = new StringBuffer();
    /**
     * Taken from an empty="true" attribute; when set, the collected text is ignored: no cell or
     * variable value is assigned, and constant columns get null.
     */
    private boolean isEmpty;

    private DataTypeChanger dataTypeChanger;

    public void setProperty(String key, Object value) {
    }

    // read data from an InputStream
    public PlatformData readData(InputStream in, DataTypeChanger dataTypeChanger, String charset) throws PlatformException {
        if (this.log.isDebugEnabled())
            this.log.debug("Reading data: this=" + this + ", charset=" + charset);
        try {
            // Reads up to and including the first '>', normally the XML declaration, so the
            // encoding can be known before a decoder is chosen.
            byte[] header = readHeader(in);
            String encoding = findEncoding(header);
            // A declared encoding wins over the caller's charset; for example encoding="UTF-8" in
            // the header with charset "ISO-8859-1" decodes as UTF-8.
            if (encoding == null) {
                encoding = charset;
            }

            InputStream ein = new EmptyElementInputStream(in);
            ein = new BufferedInputStream(ein);
            // Only the remaining stream goes through EmptyElementInputStream and buffering; the
            // header bytes are placed in front afterwards, so the parser still sees the whole
            // document from its first byte.
            ein = new SequenceInputStream(new ByteArrayInputStream(header), ein);

            Reader reader = new InputStreamReader(ein, encoding);
            InputSource source = new InputSource(reader);
            source.setEncoding(encoding);

            return read(source, dataTypeChanger);
        } catch (IOException ex) {
            String contentType = "MiXml";
            if (this.log.isErrorEnabled())
                this.log.error("Could not deserialize: contentType=" + contentType, ex);
            throw new PlatformException("Could not deserialize: contentType=" + contentType, ex);
        }
    }

    // read data from a Reader
    public PlatformData readData(Reader in, DataTypeChanger dataTypeChanger, String charset) throws PlatformException {
        if (this.log.isDebugEnabled())
            this.log.debug("Reading data: this=" + this + ", charset=" + charset);
        try {
            // The characters are already decoded here, so a declared encoding is only recorded on
            // the InputSource, with charset as the fallback when none is found.
            char[] header = readHeader(in);
            String encoding = findEncoding(header);

            Reader ein = new EmptyElementReader(in);
            ein = new BufferedReader(ein);
            // The header characters are replayed ahead of the wrapped remainder, as in the stream
            // variant.
            ein = new SequenceReader(new CharArrayReader(header), ein);

            InputSource source = new InputSource(ein);
            if (encoding == null) {
                source.setEncoding(charset);
            } else {
                source.setEncoding(encoding);
            }

            return read(source, dataTypeChanger);

        } catch (IOException ex) {
            String contentType = "MiXml";
            if (this.log.isErrorEnabled())
                this.log.error("Could not deserialize: contentType=" + contentType, ex);
            throw new PlatformException("Could not deserialize: contentType=" + contentType, ex);
        }
    }

    /**
     * Stores the changer for startElement, then lets SAX drive the callbacks; the result is the
     * data field, which only a root element assigns.
     */
    private PlatformData read(InputSource source, DataTypeChanger dataTypeChanger) throws IOException, PlatformException {
        try {
            this.dataTypeChanger = dataTypeChanger;
            // Parse the raw XML data using SAX2
            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser parser = factory.newSAXParser();
            parser.parse(source, this);
            return getData();
        } catch (ParserConfigurationException ex) {
            String contentType = "MiXml";
            if (this.log.isErrorEnabled())
                this.log.error("Could not deserialize: contentType=" + contentType, ex);
            throw new PlatformException("Could not deserialize: contentType=" + contentType, ex);
        } catch (SAXException ex) {
            String contentType = "MiXml";
            if (this.log.isErrorEnabled())
                this.log.error("Could not deserialize: contentType=" + contentType, ex);
            throw new PlatformException("Could not deserialize: contentType=" + contentType, ex);
        }
    }

    // external entities are never loaded
    public InputSource resolveEntity(String publicId, String systemId) throws SAXException {
        // The parser reads this empty reader as the entity's content, so each external reference
        // expands to nothing.
        return new InputSource(new StringReader(""));
    }

    /**
     * Reads one byte at a time so nothing past the '>' is taken from the caller's stream; the '>'
     * itself is part of the result.
     */
    private byte[] readHeader(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int ch;
        // read to '>'
        do {
            ch = in.read();
            out.write(ch);
        } while (ch != -1 && ch != '>');
        return out.toByteArray();
    }

    /**
     * Character version of the header read, with the same stop rule.
     */
    private char[] readHeader(Reader in) throws IOException {
        CharArrayWriter out = new CharArrayWriter();
        int ch;
        // read to '>'
        do {
            ch = in.read();
            out.write(ch);
        } while (ch != -1 && ch != '>');
        return out.toCharArray();
    }

    private String findEncoding(byte[] header) {
        // Decoded with the platform default charset; only the ASCII keyword, '=' and double quotes
        // are searched for.
        return findEncoding(new String(header));
    }

    private String findEncoding(char[] header) {
        return findEncoding(new String(header));
    }

    /**
     * Example: for <?xml version="1.0" encoding=" UTF-8 "?> it finds "encoding", the '=' after it,
     * and the text between the next two double quotes, trimmed to "UTF-8". Single-quoted values, a
     * missing keyword or empty quotes give null.
     */
    private String findEncoding(String header) {
        String keyword = "encoding";
        int index = header.indexOf(keyword);
        if (index != -1) {
            int ei = header.indexOf('=', index + keyword.length());
            if (ei != -1) {
                int si = header.indexOf('"', ei + 1);
                if (si != -1) {
                    si++;
                    int end = header.indexOf('"', si);
                    if (end != -1) {
                        String encoding = header.substring(si, end).trim();
                        if (encoding.length() > 0) {
                            return encoding;
                        }
                    }
                }
            }
        }
        return null;
    }

    PlatformData getData() {
        return this.data;
    }

    void setData(PlatformData data) {
        this.data = data;
    }

    /**
     * Fixed element names are tested first, so a cell tag equal to one of them would be handled as
     * that element; only other names inside record or org_record become cells.
     */
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        if ("record".equals(qName)) {
            // By the first record every colinfo and column of the dataset has been added, so the
            // snapshot covers all columns; getSourceDataTypes may also retype columns at this
            // point.
            if (this.dataTypes == null) {
                this.dataTypes = getSourceDataTypes(this.ds, this.dataTypeChanger);
            }
            this.rowType = attributes.getValue("type");
            // Each record appends a row, and later cells address it as getRowCount() - 1.
            this.ds.newRow();
            this.index = INDEX_DATA_ROW;
        } else if ("org_record".equals(qName)) {
            this.index = INDEX_SAVED_DATA_ROW;
        } else if ("colinfo".equals(qName)) {
            this.header = createColumnHeader(attributes);
            this.index = INDEX_COLUMN_HEADER;
        } else if ("param".equals(qName)) {
            String name = attributes.getValue("id");
            // A missing type attribute maps to 2 in toDataType.
            int type = toDataType(attributes.getValue("type"));
            this.isEmpty = "true".equals(attributes.getValue("empty"));
            this.var = new Variable(name, type);
            this.index = INDEX_VARIABLE;
        } else if ("column".equals(qName)) {
            this.header = createColumnHeader(attributes);
            this.isEmpty = "true".equals(attributes.getValue("empty"));
            this.index = INDEX_CONSTANT_COLUMN_HEADER;
        } else if ("dataset".equals(qName)) {
            String name = attributes.getValue("id");
            this.ds = new DataSet(name);
            // Both settings are read and switched off for the load, and restored when the dataset
            // element ends.
            this.isStoreDataChanges = this.ds.isStoreDataChanges();
            this.isCheckingSetterDataIndex = this.ds.isCheckingSetterDataIndex();
            if (this.isStoreDataChanges) {
                this.ds.stopStoreDataChanges();
            }
            if (this.isCheckingSetterDataIndex) {
                this.ds.setCheckingSetterDataIndex(false);
            }
        } else if ("params".equals(qName)) {
            // nothing to do
        } else if ("root".equals(qName)) {
            this.data = new PlatformData();
        } else if (this.index == INDEX_DATA_ROW) {
            // Any other element inside a record is a cell named by its tag; endElement matches its
            // end by this name.
            this.name = qName;
            this.index = INDEX_DATA_CELL;
            this.isEmpty = "true".equals(attributes.getValue("empty"));
        } else if (this.index == INDEX_SAVED_DATA_ROW) {
            // Cells inside org_record are tracked the same way but later written as saved data.
            this.name = qName;
            this.index = INDEX_SAVED_DATA_CELL;
            this.isEmpty = "true".equals(attributes.getValue("empty"));
        } else {
            // Outside rows only the empty flag is kept.
            this.isEmpty = "true".equals(attributes.getValue("empty"));
        }
    }

    public void endElement(String uri, String localName, String qName) throws SAXException {
        // Cell ends are matched by name before the fixed element names; the state then decides
        // whether the value goes to the current row data or to its saved data.
        if (qName.equals(this.name)) {
            if (this.index == INDEX_DATA_CELL) {
                if (!this.isEmpty) {
                    int columnIndex = this.ds.indexOfColumn(this.name);
                    // dataTypes holds the declared type and targetDataType the column's type after
                    // the changer. Example: a column declared BLOB (12) and changed to 13 has its
                    // Base64 text decoded into a temp file, and the cell receives the file's
                    // absolute path.
                    int dataType = this.dataTypes[columnIndex];
                    int targetDataType = this.ds.getColumn(columnIndex).getDataType();

                    if (targetDataType == 13) {
                        // With a target of 13 and any source type other than 2 or 12, nothing is
                        // stored for the cell.
                        if (dataType == 2 || dataType == 12) {
                            try {
                                File file = File.createTempFile(PREFIX_FILE, SUFFIX_FILE);
                                writeValueToFile(Base64.decode(this.value.toString()), file);
                                this.ds.set(this.ds.getRowCount() - 1, this.name, file.getAbsolutePath());
                            } catch (IOException ex) {
                                // If the temp file cannot be written, the cell is left unset and
                                // the error is only logged.
                                int rowIndex = this.ds.getRowCount() - 1;
                                if (this.log.isErrorEnabled())
                                    this.log.error("Could not save: rowIndex=" + rowIndex + ", columnIndex=" + columnIndex, ex);
                            }
                        }
                    } else if (DataTypes.isBinary(dataType)) {
                        // Binary source types are decoded from Base64; everything else is stored
                        // as the raw text string.
                        this.ds.set(this.ds.getRowCount() - 1, this.name, Base64.decode(this.value.toString()));
                    } else {
                        this.ds.set(this.ds.getRowCount() - 1, this.name, this.value.toString());
                    }
                }

                // Returning to the row state lets the next sibling element be recognised as a
                // cell.
                this.index = INDEX_DATA_ROW;
            } else if (this.index == INDEX_SAVED_DATA_CELL) {
                if (!this.isEmpty) {
                    int columnIndex = this.ds.indexOfColumn(this.name);
                    int dataType = this.dataTypes[columnIndex];
                    int targetDataType = this.ds.getColumn(columnIndex).getDataType();
                    if (targetDataType == 13) {
                        if (dataType == 2 || dataType == 12) {
                            try {
                                File file = File.createTempFile(PREFIX_FILE, SUFFIX_FILE);
                                writeValueToFile(Base64.decode(this.value.toString()), file);
                                // Same conversions as above, but written to the row's saved data.
                                this.ds.setSavedData(this.ds.getRowCount() - 1, this.name, file.getAbsolutePath());
                            } catch (IOException ex) {
                                int rowIndex = this.ds.getRowCount() - 1;
                                if (this.log.isErrorEnabled())
                                    this.log.error("Could not save: rowIndex=" + rowIndex + ", columnIndex=" + columnIndex, ex);
                            }
                        }
                    } else if (DataTypes.isBinary(dataType)) {
                        this.ds.setSavedData(this.ds.getRowCount() - 1, this.name, Base64.decode(this.value.toString()));
                    } else {
                        this.ds.setSavedData(this.ds.getRowCount() - 1, this.name, this.value.toString());
                    }
                }

                this.index = INDEX_SAVED_DATA_ROW;
            }
            // Cleared so text and the empty flag do not carry over into the next cell.
            this.name = null;
            this.value.setLength(0);
            this.isEmpty = false;
        } else if ("record".equals(qName)) {
            // The row type is set once the record closes: insert gives 1, update 2, delete 3, and
            // any other or missing type attribute 0.
            if ("insert".equals(this.rowType)) {
                this.ds.setRowType(this.ds.getRowCount() - 1, 1);
            } else if ("update".equals(this.rowType)) {
                this.ds.setRowType(this.ds.getRowCount() - 1, 2);
            } else if ("delete".equals(this.rowType)) {
                this.ds.setRowType(this.ds.getRowCount() - 1, 3);
            } else {
                this.ds.setRowType(this.ds.getRowCount() - 1, 0);
            }
            // flush
            this.index = INDEX_UNDEFINED;
        } else if ("org_record".equals(qName)) {
            // Back to the row state, so cells after org_record inside the same record go to the
            // current data.
            this.index = INDEX_DATA_ROW;
        } else if ("colinfo".equals(qName)) {
            // The column is added only at the element's end, in document order, which fixes each
            // column's index.
            this.ds.addColumn(this.header);
            this.header = null;
            // reset
            this.index = INDEX_UNDEFINED;
        } else if ("param".equals(qName)) {
            if (!this.isEmpty) {
                // Variables with empty="true" are still added, just without a value.
                DataValues.setVariable(this.var, this.value.toString());
            }
            this.data.addVariable(this.var);
            if (this.log.isDebugEnabled())
                this.log.debug("Adding Variable: " + this.var);
            // flush
            this.var = null;
            // reset
            this.value.setLength(0);
            this.isEmpty = false;
            this.index = INDEX_UNDEFINED;
        } else if ("column".equals(qName)) {
            String name = this.header.getName();
            int dataType = this.header.getDataType();
            int dataSize = this.header.getDataSize();
            Object constant = null;
            if (!this.isEmpty) {
                // A binary constant is decoded from Base64; others keep the text. An empty
                // constant passes null.
                constant = this.value.toString();
                if (DataTypes.isBinary(dataType)) {
                    constant = Base64.decode((String) constant);
                }
            }
            this.ds.addConstantColumn(name, dataType, dataSize, constant);
            // flush
            this.header = null;
            // reset
            this.value.setLength(0);
            this.isEmpty = false;
            this.index = INDEX_UNDEFINED;
        } else if ("dataset".equals(qName)) {
            if (this.isStoreDataChanges) {
                // Restores the settings switched off when the dataset started, after all rows are
                // loaded.
                this.ds.startStoreDataChanges(true);
            }
            if (this.isCheckingSetterDataIndex) {
                this.ds.setCheckingSetterDataIndex(true);
            }
            this.data.addDataSet(this.ds);
            if (this.log.isDebugEnabled())
                this.log.debug("Adding DataSet: " + this.ds);
            // flush
            this.dataTypes = null;
            this.ds = null;
            // reset
            this.index = INDEX_UNDEFINED;
        } else if ("params".equals(qName)) {
            // reset
            this.index = INDEX_UNDEFINED;
        } else if ("root".equals(qName)) {
            // reset
            this.index = INDEX_UNDEFINED;
        }
    }

    public void characters(char[] ch, int start, int length) throws SAXException {
        // Text is kept only inside a param, constant column or cell, so whitespace between
        // structural elements is dropped; inside those states it is kept as is.
        if (this.index == INDEX_VARIABLE || this.index == INDEX_CONSTANT_COLUMN_HEADER || this.index == INDEX_DATA_CELL
                || this.index == INDEX_SAVED_DATA_CELL) {
            this.value.append(ch, start, length);
        }
    }

    private ColumnHeader createColumnHeader(Attributes attributes) {
        String name = attributes.getValue("id");
        String dataTypeStr = attributes.getValue("type");
        String dataSizeStr = attributes.getValue("size");
        int dataType = toDataType(dataTypeStr);
        // The default size for the type is passed to StringUtils.toInt as the fallback, for
        // example when there is no size attribute.
        int dataSize = StringUtils.toInt(dataSizeStr, DataTypes.getDefaultSize(dataType));

        return new ColumnHeader(name, dataType, dataSize);
    }

    /**
     * Returns each column's declared type while replacing, in the dataset, any column the changer
     * gives a new type; the lookup uses the dataset alias and column name. Constant columns keep
     * their value and size with the new type, except that a change to 13 leaves a constant column
     * as it was. Example: the changer maps column photo from 12 to 13; the array holds 12 and the
     * column becomes type 13.
     */
    static int[] getSourceDataTypes(DataSet ds, DataTypeChanger dataTypeChanger) {
        int count = ds.getColumnCount();
        int dataTypes[] = new int[count];
        for (int i = 0; i < count; i++) {
            ColumnHeader header = ds.getColumn(i);
            int sourceDataType = header.getDataType();
            dataTypes[i] = sourceDataType;
            if (dataTypeChanger != null) {
                String dsName = ds.getAlias();
                String columnName = header.getName();
                int dataType = dataTypeChanger.getDataType(dsName, columnName, sourceDataType);
                if (dataType != sourceDataType) {
                    int dataSize = header.getDataSize();
                    if (header.isConstant()) {
                        if (dataType != 13) {
                            Object value = ((ConstantColumnHeader) header).getValue();
                            ColumnHeader newHeader = new ConstantColumnHeader(columnName, value, dataType, dataSize);
                            ds.setColumn(i, newHeader);
                        }
                    } else {
                        ColumnHeader newHeader = new ColumnHeader(columnName, dataType, dataSize);
                        ds.setColumn(i, newHeader);
                    }
                }
            }
        }
        return dataTypes;
    }

    private void writeValueToFile(byte[] value, File file) throws IOException {
        // The stream is closed in the finally block even if the write fails; the temp file stays
        // in place either way.
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(value);
        } finally {
            out.close();
        }
        if (this.log.isDebugEnabled())
            this.log.debug("Saving data to file: file=" + file);
    }

    /**
     * Several names (URL, LONG, CHAR, UNKNOWN, EMPTY), a null type and any unlisted name all map
     * to 2; BLOB and FILE share 12.
     */
    private int toDataType(String type) {
        if (type == null) {
            return 2;
        } else if ("STRING".equals(type)) {
            return 2;
        } else if ("INT".equals(type)) {
            return 3;
        } else if ("DECIMAL".equals(type)) {
            return 7;
        } else if ("CURRENCY".equals(type)) {
            return 8;
        } else if ("DATE".equals(type)) {
            return 11;
        } else if ("BLOB".equals(type)) {
            return 12;
        } else if ("URL".equals(type)) {
            return 2;
        } else if ("LONG".equals(type)) {
            return 2;
        } else if ("CHAR".equals(type)) {
            return 2;
        } else if ("FILE".equals(type)) {
            return 12;
        } else if ("UNKNOWN".equals(type)) {
            return 2;
        } else if ("EMPTY".equals(type)) {
            return 2;
        } else {
            return 2;
        }
    }
}
