/*
 * Escapes and unescapes XML character references in strings. encode(String) first scans with
 * needToEncode and returns the input unchanged when nothing qualifies; otherwise it rebuilds the
 * string, passing each character in the needToEncode(char) set through encode(char).
 * decode(String) first checks needToDecode for a known reference, then streams the text through
 * decode(Reader). If decode(Reader) throws, decode(String) returns the input as it was. The class
 * has no fields, so calls share no state.
 */
package com.alvavia.xplatform.data;

import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PushbackReader;
import java.io.Reader;
import java.io.StringReader;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class XmlCodec {

	public XmlCodec() {
		super();
	}

	public String encode(String str) {
		if (needToEncode(str)) {
			int count = str.length();

			// Initial capacity allows about three escaped characters, each growing by up to five
			// chars ("&quot;" is six chars for one); the buffer grows past that if needed.
			int maybeEncodingCount = 3;

			StringBuffer buffer = new StringBuffer(count + maybeEncodingCount * 5);

			for (int i = 0; i < count; i++) {
				char ch = str.charAt(i);

				if (needToEncode(ch)) {
					buffer.append(encode(ch));
				} else {
					buffer.append(ch);
				}
			}

			return buffer.toString();
		} else {
			return str;
		}
	}

	public String encode(char ch) {
		// Control characters become decimal references, e.g. tab becomes "&#9;".
		if (ch < 32) { // space
			return "&#" + (int) ch + ";";
		} else if (ch == ' ') {
			return "&#32;";
		} else if (ch == '<') {
			return "&lt;";
		} else if (ch == '>') {
			return "&gt;";
		} else if (ch == '&') {
			return "&amp;";
		} else if (ch == '"') {
			return "&quot;";
		} else if (ch == '\'') {
			return "&apos;";
		} else {
			return String.valueOf(ch);
		}
	}

	public String decode(String str) {
		if (needToDecode(str)) {
			Reader in = new StringReader(str);

			try {
				return decode(in);
			} catch (IOException ex) {
				// The logger is looked up only on failure.
				Log log = LogFactory.getLog(XmlCodec.class);
				if (log.isErrorEnabled()) {
					if (str.length() < 512) {
						log.error("Could not decode: " + str, ex);
					} else {
						log.error("Could not decode", ex);
					}
				}
				// On failure the caller gets the original, still-encoded string, not a partly
				// decoded one.
				return str;
			} finally {
				try {
					in.close();
				} catch (IOException ex) {
				}
			}
		} else {
			return str;
		}
	}

	public String decode(Reader in)
	throws IOException {
		PushbackReader reader = new PushbackReader(in);
		CharArrayWriter out = new CharArrayWriter();

		int ch;
		// Five chars hold the longest recognized body with its ';', such as "quot;" or "#13;"; a
		// longer body never finds its ';' here and is copied through as plain text.
		char buffer[] = new char[5];
		int bufferLen;
		int n;

		try {
			while (true) {
				ch = reader.read();
				if (ch == -1) { // EOF
					break;
				} else if (ch == '&') {
					n = -1;

					// Reads at most five chars after '&', stopping at ';' (n becomes its index),
					// at EOF, or at another '&', which is pushed back so the next loop pass starts
					// a new reference there.
					bufferLen = 0;
					for (int i = 0; i < buffer.length; i++) {
						ch = reader.read();
						if (ch == -1 || ch == '&') { // EOF, or an '&' that is read again as the next reference
							if (ch == '&') {
								reader.unread(ch);
							}
							break;
						}
						buffer[i] = (char) ch;
						bufferLen++;

						if (buffer[i] == ';') {
							n = i;
							break;
						}
					}

					if (n == -1) {
						// &이 나왔을 ';' 표시가 없을 경우
						out.write('&');
						out.write(buffer, 0, bufferLen);
					} else if (n == 0) {
						// &;인 경우
						out.write('&');
						out.write(';');
					} else {
						if (buffer[0] == '#') { // 숫자코드 표현인 경우 예) &#10; 는 줄바꿈
							// 숫자코드는 제어코드만 변환한다.
							if (n == 2 || n == 3) {
								// One or two digits, e.g. "&#9;" gives 9 and "&#13;" gives 1*10+3 = 13,
								// which is written as '\r'.
								int num = (n == 2) ? buffer[1] - '0' : (buffer[1] - '0') * 10 + (buffer[2] - '0');
								if (num == 9) {
									out.write('\t');
								} else if (num == 10) {
									out.write('\n');
								} else if (num == 13) {
									out.write('\r');
								} else if (num == 32) {
									out.write(' ');
								} else if (num < 32) {
									out.write(num);
								} else {
									// Numbers from 33 to 99, such as "&#60;", are written back
									// unchanged, because only control codes and space are decoded.
									out.write("&" + new String(buffer, 0, n + 1));
								}
							} else {
								// Other lengths, such as "&#;" or the three-digit "&#100;", are
								// copied through unchanged.
								out.write("&" + new String(buffer, 0, n + 1));
							}
						} else if (n == 2) {
							if (buffer[0] == 'l' && buffer[1] =='t') { // lt
								out.write('<');
							} else if (buffer[0] == 'g' && buffer[1] =='t') { // gt
								out.write('>');
							} else {
								out.write("&" + new String(buffer, 0, n + 1));
							}
						} else if (n == 3) { // amp
							if (buffer[0] == 'a' && buffer[1] == 'm' && buffer[2] == 'p') {
								out.write('&');
							} else {
								out.write("&" + new String(buffer, 0, n + 1));
							}
						} else if (n == 4) { // quot, apos
							if (buffer[0] == 'q' && buffer[1] == 'u' && buffer[2] == 'o' && buffer[3] == 't') {
								out.write('"');
							} else if (buffer[0] == 'a' && buffer[1] == 'p' && buffer[2] == 'o' && buffer[3] == 's') {
								out.write('\'');
							} else {
								out.write("&" + new String(buffer, 0, n + 1));
							}
						} else {
							out.write("&" + new String(buffer, 0, n + 1));
						}
					}
				} else {
					out.write(ch);
				}
			}

			// Characters outside any reference were copied one by one, so the result keeps their
			// order.
			return out.toString();
		} finally {
			out.close();
		}
	}

	public boolean needToEncode(String str) {
		// Null and empty input need no work, so encode(String) returns them as given.
		if (str == null || "".equals(str)) {
			return false;
		}

		int count = str.length();
		for (int i = 0; i < count; i++) {
			char ch = str.charAt(i);
			if (needToEncode(ch)) {
				return true;
			}
		}

		return false;
	}

	public boolean needToDecode(String str) {
		if (str == null || "".equals(str)) {
			return false;
		}

		// Only "&#" and the five named references start decoding; a string that has a bare '&' or
		// any other entity is returned as it is.
		return str.indexOf("&#") != -1
		|| str.indexOf("&lt;") != -1
		|| str.indexOf("&gt;") != -1
		|| str.indexOf("&amp;") != -1
		|| str.indexOf("&quot;") != -1
		|| str.indexOf("&apos;") != -1;
	}

	public boolean needToEncode(char ch) {
		// Space is not in this set, so encode(String) never produces "&#32;" even though
		// encode(char) maps it.
		return ch < 32 // space
		|| ch == '<'
		|| ch == '>'
		|| ch == '&'
		|| ch == '"'
		|| ch == '\'';
	}
}
