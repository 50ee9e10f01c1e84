/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads), which no registry
 * serves here: only the members this app calls. It serves plain placeholder ads and calls the
 * listeners as the SDK does.
 */
package com.google.android.gms.ads;

public final class AdSize {

    private final int width;
    private final int height;

    /**
     * Width and height in dp.
     */
    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public String toString() {
        return width + "x" + height + "_as";
    }
}
