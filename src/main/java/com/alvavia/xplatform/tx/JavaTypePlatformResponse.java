/*
 * Sends values through the call order start(), then addVariable and the dataset calls
 * (startDataSet, addColumn, addRow, endDataSet), then end(). start() checks the licence when that
 * is on and chooses where bytes go: the stream, wrapped in a deflater when a protocol type was
 * added, or else the writer. When DataSerializerFactory gives a part serializer, each call is
 * forwarded to it at once. Otherwise the values build up in a PlatformData that the whole-data
 * serializer writes at end(). A non-null columns list marks an open dataset in both modes.
 */
package com.alvavia.xplatform.tx;

import com.alvavia.xplatform.data.ColumnHeader;
import com.alvavia.xplatform.data.DataSet;
import com.alvavia.xplatform.data.PlatformData;
import com.alvavia.xplatform.data.Variable;
import com.alvavia.xplatform.license.InvalidLicenseException;
import com.alvavia.xplatform.license.validation.LicenseChecker;
import com.alvavia.xplatform.util.PlatformGlobals;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.DeflaterOutputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Sends Java values as variables and datasets. A content type with a part serializer is
 * streamed as the values come; the others are collected and written whole at end().
 */
public class JavaTypePlatformResponse {
	private static final String PROTOCOL_TYPE_ZLIB = "PlatformZlib";

	private Log log = LogFactory.getLog(JavaTypePlatformResponse.class);

	private String contentType;

	private String charset;

	private OutputStream out;

	private Writer writer;

	private boolean isCheckLicense = true;

	/**
	 * Passed to the part serializer in start(); the collecting mode does not use it.
	 */
	private JavaTypeDataConverter javaTypeDataConverter = new DefaultJavaTypeDataConverter();

	private List protocolTypes = new ArrayList();

	/** the part serializer, or null while values are collected */
	private PartDataSerializer partSerializer;

	/** the collected values */
	private PlatformData data;

	/**
	 * Either out itself or the deflater wrapping it; null when only a writer is used and no
	 * protocol type was added.
	 */
	private OutputStream target;

	private DeflaterOutputStream deflater;

	private String dataSetName;

	private List columns;

	/**
	 * The dataset header is written at the first row or at endDataSet, whichever comes first.
	 * Columns added after startDataSet are therefore included, but in streaming mode a column
	 * added after the first row is missing from the header.
	 */
	private boolean isDataSetHeader;

	/**
	 * Built only in collecting mode, and held only while a dataset is open.
	 */
	private DataSet ds;

	public JavaTypePlatformResponse(String contentType, String charset) {
		this.contentType = contentType;
		this.charset = charset;
	}

	public JavaTypePlatformResponse(PlatformRequest req) {
		// The request may give a null content type or charset; the getCurrent methods then use
		// PlatformXml and UTF-8.
		this(req.getContentType(), req.getCharset());
	}

	public JavaTypePlatformResponse(Writer w, String contentType, String charset) {
		this(contentType, charset);
		this.writer = w;
	}

	public JavaTypePlatformResponse(Writer w, PlatformRequest req) {
		this(req);
		this.writer = w;
	}

	void setCheckLicense(boolean isCheckLicense) {
		this.isCheckLicense = isCheckLicense;
	}

	public void setJavaTypeDataConverter(JavaTypeDataConverter javaTypeDataConverter) {
		this.javaTypeDataConverter = javaTypeDataConverter;
	}

	/**
	 * @param protocolType "PlatformZlib": the bytes are deflated; it needs an OutputStream
	 */
	public void addProtocolType(String protocolType) {
		// Only "PlatformZlib" is accepted. Adding it twice keeps two entries, but start() still
		// wraps the stream once, since it tests only the count.
		if (!PROTOCOL_TYPE_ZLIB.equals(protocolType)) {
			throw new IllegalArgumentException("Unsupported protocol type: " + protocolType);
		}
		protocolTypes.add(protocolType);
	}

	public int getProtocolTypeCount() {
		return protocolTypes.size();
	}

	public boolean isCurrentVerbose() {
		// Read from the global property on every call, false when the property is unset.
		return PlatformGlobals.getBooleanProperty("platform.tx.verbose", false);
	}

	public String toSimpleString() {
		return "contentType=" + getCurrentContentType() + ", charset=" + getCurrentCharset()
				+ ", protocolTypes=" + protocolTypes;
	}

	/**
	 * @return the content type, PlatformXml when none was given
	 */
	public String getCurrentContentType() {
		return (contentType == null) ? "PlatformXml" : contentType;
	}

	/**
	 * @return the charset, UTF-8 when none was given
	 */
	public String getCurrentCharset() {
		return (charset == null) ? "UTF-8" : charset;
	}

	public OutputStream getOutputStream() {
		return out;
	}

	public void setOutputStream(OutputStream out) {
		this.out = out;
	}

	public Writer getWriter() {
		return writer;
	}

	public void setWriter(Writer writer) {
		this.writer = writer;
	}

	public boolean useOutputStream() {
		return out != null;
	}

	/**
	 * Checks the licence while the check is on, then starts the output.
	 */
	public void start() throws PlatformException {
		if (isCheckLicense) {
			try {
				LicenseChecker.check();
			} catch (InvalidLicenseException ex) {
				throw new PlatformException("Invalid license: code=" + ex.getCode(), ex);
			}
		}
		String currentContentType = getCurrentContentType();
		if (log.isDebugEnabled())
			log.debug("Starting: " + toSimpleString());

		// Without a protocol type, target is just out, which is null when only a writer is used.
		target = out;
		if (getProtocolTypeCount() != 0) {
			// A deflater compresses bytes, so a response with only a writer is refused.
			if (!useOutputStream()) {
				throw new PlatformException("A protocol type needs an OutputStream: " + toSimpleString());
			}
			deflater = new DeflaterOutputStream(out);
			target = deflater;
		}

		partSerializer = DataSerializerFactory.getPartSerializer(currentContentType);
		if (partSerializer != null) {
			if (useOutputStream()) {
				// When both a stream and a writer are set, the stream is used, as it is again in
				// end().
				partSerializer.start(target, getCurrentCharset(), javaTypeDataConverter);
			} else {
				partSerializer.start(writer, getCurrentCharset(), javaTypeDataConverter);
			}
		} else if (DataSerializerFactory.getSerializer(currentContentType) != null) {
			data = new PlatformData();
		} else {
			throw new PlatformException("Unsupported content type: " + currentContentType);
		}
	}

	public void addVariable(String name, int dataType, Object value) throws PlatformException {
		if (partSerializer != null) {
			partSerializer.writeVariable(name, dataType, value);
		} else {
			// start() must come first: before it, both partSerializer and data are null.
			data.addVariable(new Variable(name, dataType, value));
		}
	}

	public void startDataSet(String name) throws PlatformException {
		// Closes any dataset still open, so a caller can move to the next dataset without calling
		// endDataSet.
		endDataSet();
		dataSetName = name;
		columns = new ArrayList();
		isDataSetHeader = false;
		if (partSerializer == null) {
			ds = new DataSet(name);
			// the rows are sent as they are, not as inserted
			ds.stopStoreDataChanges();
		}
	}

	public void addColumn(String name, int dataType, int dataSize) {
		ColumnHeader header = new ColumnHeader(name, dataType, dataSize);
		// columns exists only between startDataSet and endDataSet, so this call needs an open
		// dataset.
		columns.add(header);
		if (ds != null) {
			ds.addColumn(header);
		}
	}

	public void addRow(Object[] values) throws PlatformException {
		if (partSerializer != null) {
			writeDataSetHeader();
			partSerializer.writeRow(values);
		} else {
			int row = ds.newRow();
			// Extra values are dropped, and columns beyond values.length stay null: with 3 columns
			// and 2 values, the third is null. ds.set converts each value to its column's type,
			// and because changes are not stored, rows stay of type 0 with no saved data.
			for (int i = 0; i < columns.size() && i < values.length; i++) {
				ds.set(row, ((ColumnHeader) columns.get(i)).getName(), values[i]);
			}
		}
	}

	/**
	 * Ends the dataset that is open, if any.
	 */
	public void endDataSet() throws PlatformException {
		// With no dataset open, this does nothing, so end() can call it after the caller already
		// has.
		if (columns == null) {
			return;
		}
		if (partSerializer != null) {
			// A dataset with no rows still gets its header, written just before the footer.
			writeDataSetHeader();
			partSerializer.writeDataSetFooter();
		} else {
			// In collecting mode, datasets enter the PlatformData in the order they are ended.
			data.addDataSet(ds);
			ds = null;
		}
		columns = null;
	}

	/**
	 * Ends what is open, writes the collected values, finishes the deflater and flushes.
	 */
	public void end() throws PlatformException {
		endDataSet();
		if (partSerializer != null) {
			partSerializer.end();
		} else {
			DataSerializer serializer = DataSerializerFactory.getSerializer(getCurrentContentType());
			if (useOutputStream()) {
				// Writing to target sends the compressed bytes through the deflater when a
				// protocol type was added.
				serializer.writeData(target, data, null, getCurrentCharset());
			} else {
				serializer.writeData(writer, data, null, getCurrentCharset());
			}
		}
		try {
			if (deflater != null) {
				// finish() writes the rest of the compressed data without closing out. The stream
				// or writer is then only flushed, so the caller still has to close it.
				deflater.finish();
			}
			if (useOutputStream()) {
				out.flush();
			} else {
				writer.flush();
			}
		} catch (IOException ex) {
			if (log.isErrorEnabled())
				log.error("Could not send data: " + toSimpleString(), ex);
			throw new PlatformException("Could not send data: " + toSimpleString(), ex);
		}
	}

	private void writeDataSetHeader() throws PlatformException {
		if (!isDataSetHeader) {
			// The columns list is copied into an array at this moment, so later additions do not
			// reach the written header.
			partSerializer.writeDataSetHeader(dataSetName, (ColumnHeader[]) columns.toArray(new ColumnHeader[columns.size()]));
			isDataSetHeader = true;
		}
	}
}
