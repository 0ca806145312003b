package com.alvavia.xplatform.tx.impl;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * The bytes of an XML document with each self-closing element tag marked empty="true", as
 * {@link EmptyElementReader} does for characters. Bytes are read as ISO-8859-1, one character a
 * byte, so every encoding whose markup is ASCII passes unchanged.
 */
public class EmptyElementInputStream extends InputStream {

    private EmptyElementReader reader;

    public EmptyElementInputStream(InputStream in) {
        try {
            // ISO-8859-1 maps each byte to one char and back, so read returns the original byte, 0
            // to 255.
            this.reader = new EmptyElementReader(new InputStreamReader(in, "ISO-8859-1"));
        } catch (java.io.UnsupportedEncodingException ex) {
            // Every Java platform must support ISO-8859-1, so this is not reached.
            throw new IllegalStateException(ex.getMessage());
        }
    }

    public int read() throws IOException {
        // -1 at end of input passes through.
        return this.reader.read();
    }

    public void close() throws IOException {
        this.reader.close();
    }
}
