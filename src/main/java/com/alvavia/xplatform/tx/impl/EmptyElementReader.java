/*
 * Filters an XML character stream one markup construct at a time. Text outside markup is returned
 * as read. On a '<', the whole construct up to its closing delimiter is read into the pending
 * buffer, rewritten if it is a self-closing start tag, and then handed out from there. The pending
 * buffer and its read position are the only state. read(char[]) goes through read(), so calls to
 * the two methods can be mixed.
 */
package com.alvavia.xplatform.tx.impl;

import java.io.IOException;
import java.io.Reader;

/**
 * Passes XML through, except that a self-closing element tag gets the attribute empty="true", so
 * that a parser can tell &lt;a/&gt; from &lt;a&gt;&lt;/a&gt;. Processing instructions, comments,
 * CDATA sections and declarations pass untouched.
 */
public class EmptyElementReader extends Reader {

    private static final String EMPTY_ATTRIBUTE = " empty=\"true\"";

    private Reader in;

    /**
     * Holds the current markup construct. position is the next character to hand out, and pending
     * is refilled only once it is used up.
     */
    private StringBuffer pending = new StringBuffer();

    private int position;

    public EmptyElementReader(Reader in) {
        this.in = in;
    }

    public int read() throws IOException {
        if (this.position < this.pending.length()) {
            return this.pending.charAt(this.position++);
        }
        // Reached only when the buffer is used up, so clearing it loses nothing.
        this.pending.setLength(0);
        this.position = 0;
        int ch = this.in.read();
        if (ch != '<') {
            // Plain text and end of input (-1) pass straight through.
            return ch;
        }
        this.pending.append('<');
        readMarkup();
        // Returns the '<' now; the rest of the construct follows from pending. At end of input
        // right after '<', pending holds only that character.
        return this.pending.charAt(this.position++);
    }

    public int read(char[] cbuf, int off, int len) throws IOException {
        if (len == 0) {
            return 0;
        }
        // Only this first character may block. read() loads a whole construct when it meets '<',
        // so the loop copies the rest from pending.
        int ch = read();
        if (ch == -1) {
            return -1;
        }
        cbuf[off] = (char) ch;
        int n = 1;
        // only what is already buffered, so that a read never waits for more input
        while (n < len && this.position < this.pending.length()) {
            cbuf[off + n++] = this.pending.charAt(this.position++);
        }
        return n;
    }

    public void close() throws IOException {
        this.in.close();
    }

    /**
     * Dispatches on the one or two characters after '<': '<?' ends at '?>', '<!-' at '-->', '<!['
     * at ']]>', any other '<!' and end tags at '>', and everything else is read as a start tag.
     */
    private void readMarkup() throws IOException {
        int ch = this.in.read();
        if (ch == -1) {
            return;
        }
        this.pending.append((char) ch);
        if (ch == '?') {
            readTo("?>");
        } else if (ch == '!') {
            ch = this.in.read();
            if (ch == -1) {
                return;
            }
            this.pending.append((char) ch);
            if (ch == '-') {
                readTo("-->");
            } else if (ch == '[') {
                readTo("]]>");
            } else {
                readTo(">");
            }
        } else if (ch == '/') {
            readTo(">");
        } else {
            readElementTag();
        }
    }

    private void readElementTag() throws IOException {
        // Tracks the open quote character, so a '>' inside an attribute value does not end the
        // tag.
        int quote = 0;
        int ch;
        while ((ch = this.in.read()) != -1) {
            if (quote != 0) {
                if (ch == quote) {
                    quote = 0;
                }
            } else if (ch == '"' || ch == '\'') {
                quote = ch;
            } else if (ch == '>') {
                int last = this.pending.length() - 1;
                // Example: for <a/>, pending is '<a/' when '>' arrives, so the attribute is
                // inserted before the slash, giving <a empty="true"/>. At end of input without a
                // '>', the tag is passed on as read.
                if (this.pending.charAt(last) == '/') {
                    this.pending.insert(last, EMPTY_ATTRIBUTE);
                }
                this.pending.append('>');
                return;
            }
            this.pending.append((char) ch);
        }
    }

    private void readTo(String end) throws IOException {
        int ch;
        // The end marker is checked before each read, so nothing past it is consumed.
        while (!endsWith(end) && (ch = this.in.read()) != -1) {
            this.pending.append((char) ch);
        }
    }

    private boolean endsWith(String end) {
        // Compares only the tail of pending, from the position where the marker would have to
        // start.
        int start = this.pending.length() - end.length();
        return start >= 0 && this.pending.indexOf(end, start) == start;
    }
}
