package com.alvavia.xplatform.tx.impl;

/**
 * Writes PlatformXml part by part, as {@link PlatformXmlDataSerializer} writes it.
 */
public class PlatformXmlPartDataSerializer extends AbstractPartDataSerializer {

    public PlatformXmlPartDataSerializer() {
    }

    /**
     * Returns a new serializer on every call; no instance is shared.
     */
    AbstractDataSerializer createSerializer() {
        return new PlatformXmlDataSerializer();
    }
}
