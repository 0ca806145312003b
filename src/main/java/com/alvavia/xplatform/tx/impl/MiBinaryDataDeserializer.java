package com.alvavia.xplatform.tx.impl;

/**
 * Reads MiBinary as {@link MiBinaryDataSerializer} writes it.
 */
public class MiBinaryDataDeserializer extends PlatformBinaryDataDeserializer {

    public MiBinaryDataDeserializer() {
    }

    String getMark() {
        // Checked against the first two bytes of the stream.
        return "MB";
    }

    String getContentType() {
        return "MiBinary";
    }
}
