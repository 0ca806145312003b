/*
 * Joins two readers into one stream: reads come from the first until it reports end, which closes
 * and drops it, then from the second.
 */
package com.alvavia.xplatform.util;

import java.io.IOException;
import java.io.Reader;

/**
 * Reads the first reader to its end, then the second.
 */
public class SequenceReader extends Reader {

	private Reader first;

	private Reader second;

	public SequenceReader(Reader first, Reader second) {
		this.first = first;
		this.second = second;
	}

	public int read(char[] cbuf, int off, int len) throws IOException {
		if (first != null) {
			int n = first.read(cbuf, off, len);
			if (n != -1) {
				return n;
			}
			// Closed and nulled here so later reads and close skip it.
			first.close();
			first = null;
		}
		return second.read(cbuf, off, len);
	}

	public void close() throws IOException {
		if (first != null) {
			first.close();
		}
		second.close();
	}
}
