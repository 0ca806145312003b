package com.alvavia.xplatform.tx;

/**
 * Helpers for sending data over HTTP.
 */
public class PlatformUtils {

	private PlatformUtils() {
	}

	/**
	 * The HTTP content type of a content type: text/xml, text/html or text/plain with the charset
	 * for the text formats, application/octet-stream for the binary ones.
	 */
	public static String getHttpContentType(String contentType, String charset) {
		// MiXml is XML like PlatformXml. Any other name, including the binary formats and null,
		// gets no charset.
		if ("PlatformXml".equals(contentType) || "MiXml".equals(contentType)) {
			return "text/xml; charset=" + charset;
		} else if ("PlatformHtml".equals(contentType)) {
			return "text/html; charset=" + charset;
		} else if ("PlatformSsv".equals(contentType)) {
			return "text/plain; charset=" + charset;
		} else {
			return "application/octet-stream";
		}
	}
}
