package com.alvavia.xplatform.tx;

import com.alvavia.xplatform.data.PlatformData;

import java.io.InputStream;

/**
 * Received data: a body read in its content type and charset.
 */
public class PlatformRequest {
	private InputStream in;

	private String contentType;

	private String charset;

	private PlatformData data;

	public PlatformRequest(InputStream in, String contentType, String charset) {
		this.in = in;
		this.contentType = contentType;
		this.charset = charset;
	}

	/**
	 * Reads the body with the deserializer of the content type.
	 */
	public void receiveData() throws PlatformException {
		// With no content type given, PlatformXml is used.
		DataDeserializer deserializer = DataSerializerFactory.getDeserializer(getContentType());
		if (deserializer == null) {
			throw new PlatformException("Unsupported content type: " + getContentType());
		}
		// Each call reads the stream and replaces the data. getData stays null until a read
		// succeeds.
		data = deserializer.readData(in, null, getCharset());
	}

	public PlatformData getData() {
		return data;
	}

	/**
	 * @return the content type, PlatformXml when none was given
	 */
	public String getContentType() {
		return (contentType == null) ? "PlatformXml" : contentType;
	}

	/**
	 * @return the charset, UTF-8 when none was given
	 */
	public String getCharset() {
		return (charset == null) ? "UTF-8" : charset;
	}
}
