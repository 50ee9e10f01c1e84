// Stand-in for Microsoft Clarity's com.microsoft.clarity.models.display.blobs.TextBlobRun (SDK not served on Maven
// Central).
package com.microsoft.clarity.models.display.blobs;

public class TextBlobRun {

    private final long[] glyphs;

    public TextBlobRun(long[] glyphs) {
        this.glyphs = glyphs;
    }

    public long[] getGlyphs() {
        return glyphs;
    }
}
