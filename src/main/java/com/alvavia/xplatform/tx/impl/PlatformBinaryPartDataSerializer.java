package com.alvavia.xplatform.tx.impl;

/**
 * Writes PlatformBinary part by part, as {@link PlatformBinaryDataSerializer} writes it.
 */
public class PlatformBinaryPartDataSerializer extends AbstractPartDataSerializer {

    public PlatformBinaryPartDataSerializer() {
    }

    /**
     * Each call returns a new serializer, so no two share a stream or column state.
     */
    AbstractDataSerializer createSerializer() {
        return new PlatformBinaryDataSerializer();
    }
}
