package com.alvavia.xplatform.tx.impl;

/**
 * Base64 for the binary values of the text formats.
 */
public class Base64 {

    private Base64() {
    }

    public static String encode(byte[] data) {
        // Basic alphabet with padding and no line breaks, which the MIME decoder below reads back.
        return java.util.Base64.getEncoder().encodeToString(data);
    }

    /**
     * Line breaks and other characters outside the alphabet are skipped.
     */
    public static byte[] decode(String data) {
        return java.util.Base64.getMimeDecoder().decode(data);
    }
}
