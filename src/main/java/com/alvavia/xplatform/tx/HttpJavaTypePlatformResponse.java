package com.alvavia.xplatform.tx;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspWriter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * JavaTypePlatformResponse bound to a servlet response: start sets the HTTP content type and, when
 * no stream or writer was supplied, takes one from the servlet response.
 */
public class HttpJavaTypePlatformResponse extends JavaTypePlatformResponse
{
	private Log log = LogFactory.getLog(HttpJavaTypePlatformResponse.class);

	private HttpServletResponse httpRes;

	public HttpJavaTypePlatformResponse(HttpServletResponse httpRes) {
		this(httpRes, (String) null);
	}

	public HttpJavaTypePlatformResponse(HttpServletResponse httpRes, String httpContentType) {
		this(httpRes, httpContentType, null);
	}

	public HttpJavaTypePlatformResponse(HttpServletResponse httpRes, String httpContentType, String charset) {
		super(httpContentType, charset);
		this.httpRes = httpRes;
	}

	public HttpJavaTypePlatformResponse(HttpServletResponse httpRes, HttpServletRequest httpReq) {
		this(httpRes);
		setCheckLicense(!isLocalRequest(httpReq));
	}

	public HttpJavaTypePlatformResponse(HttpServletResponse httpRes, PlatformRequest req) {
		super(req);
		this.httpRes = httpRes;
	}

	public HttpJavaTypePlatformResponse(HttpServletResponse httpRes, Writer w) {
		this(httpRes, w, (String) null);
	}

	public HttpJavaTypePlatformResponse(HttpServletResponse httpRes, Writer w, String httpContentType) {
		this(httpRes, w, httpContentType, null);
	}

	public HttpJavaTypePlatformResponse(HttpServletResponse httpRes, Writer w, String httpContentType, String charset) {
		super(w, httpContentType, charset);
		this.httpRes = httpRes;
	}

	public HttpJavaTypePlatformResponse(HttpServletResponse httpRes, Writer w, HttpServletRequest httpReq) {
		this(httpRes, w);
		setCheckLicense(!isLocalRequest(httpReq));
	}

	public HttpJavaTypePlatformResponse(HttpServletResponse httpRes, Writer w, PlatformRequest req) {
		super(w, req);
		this.httpRes = httpRes;
	}

	public void start() throws PlatformException
	{
		if (isCurrentVerbose())
		{
			if (log.isInfoEnabled())
				log.info("Sending data to HTTP: " + toSimpleString());
		} else
		{
			if (log.isDebugEnabled())
				log.debug("Sending data to HTTP: " + toSimpleString());
		}

		String httpContentType = getHttpContentType();
		String charset = getCurrentCharset();

		if (log.isDebugEnabled())
			log.debug("Sending data: httpContentType=" + httpContentType + ", charset=" + charset);

		// Set before getWriter is called, because the servlet container picks the writer's
		// encoding from the charset in the content type.
		httpRes.setContentType(httpContentType);

		// A writer or stream passed to the constructor is kept; the servlet response is asked for
		// one only when neither was given.
		if (getOutputStream() == null && getWriter() == null)
		{
			if (isCharStream())
			{
				try
				{
					Writer w = httpRes.getWriter();
					setWriter(w);
				} catch (IOException ex)
				{
					if (log.isErrorEnabled())
						log.error("Could not get HTTP Writer", ex);
					throw new PlatformException("Could not get HTTP Writer", ex);
				}
			} else
			{
				try
				{
					OutputStream out = httpRes.getOutputStream();
					setOutputStream(out);
				} catch (IOException ex)
				{
					if (log.isErrorEnabled())
						log.error("Could not get HTTP OutputStream", ex);
					throw new PlatformException("Could not get HTTP OutputStream", ex);
				}
			}
		}

		// When writing through a JSP page, output the page has already buffered is discarded so it
		// does not come before the data; a failure to clear aborts sending.
		if (!useOutputStream() && getWriter() instanceof JspWriter)
		{
			try
			{
				((JspWriter) getWriter()).clearBuffer();
			} catch (IOException ex)
			{
				if (log.isErrorEnabled())
					log.error("Could not clear JSP Buffer", ex);
				throw new PlatformException("Could not clear JSP Buffer", ex);
			}
		}

		// Runs last so the content type and output target are in place before the base class
		// begins writing.
		super.start();
	}

	String getHttpContentType()
	{
		String currentContentType = getCurrentContentType();
		String currentCharset = getCurrentCharset();

		return PlatformUtils.getHttpContentType(currentContentType, currentCharset);
	}

	private boolean isLocalRequest(HttpServletRequest req)
	{
		String hostname = req.getServerName();
		return "localhost".equals(hostname) || "127.0.0.1".equals(hostname);
	}

	/**
	 * Only text formats with no protocol types applied use a Writer; any protocol type, or a
	 * binary format, forces the OutputStream.
	 */
	private boolean isCharStream()
	{
		if (getProtocolTypeCount() != 0)
			return false;
		String currentContentType = getCurrentContentType();
		return "PlatformXml".equals(currentContentType) || "MiXml".equals(currentContentType) || "PlatformHtml".equals(currentContentType);
	}
}
