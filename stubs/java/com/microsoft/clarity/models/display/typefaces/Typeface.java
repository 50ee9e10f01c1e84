// Stand-in for Microsoft Clarity's com.microsoft.clarity.models.display.typefaces.Typeface (SDK not served on Maven
// Central).
package com.microsoft.clarity.models.display.typefaces;

public class Typeface {

    private final String dataHash;
    private final byte[] data;

    public Typeface(String dataHash, byte[] data) {
        this.dataHash = dataHash;
        this.data = data;
    }

    public String getDataHash() {
        return dataHash;
    }

    public byte[] getData() {
        return data;
    }
}
