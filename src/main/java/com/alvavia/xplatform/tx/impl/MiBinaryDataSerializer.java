package com.alvavia.xplatform.tx.impl;

/**
 * Writes MiBinary: the PlatformBinary layout with the MiXml types.
 */
public class MiBinaryDataSerializer extends PlatformBinaryDataSerializer {

    public MiBinaryDataSerializer() {
    }

    String getMark() {
        return "MB";
    }

    String getContentType() {
        return "MiBinary";
    }

    int toWireType(int type) {
        // Same narrowing as MiXml, so both MiXml formats carry the same types.
        return MiXmlDataSerializer.narrow(type);
    }
}
