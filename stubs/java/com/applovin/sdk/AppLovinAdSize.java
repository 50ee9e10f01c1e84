/*
 * Stand-in for the AppLovin SDK with MAX mediation (com.applovin:applovin-sdk), which no registry
 * serves here: only the members this app calls. It serves plain placeholder ads and calls the
 * listeners as the SDK does.
 */
package com.applovin.sdk;

public class AppLovinAdSize {

    public static final AppLovinAdSize BANNER = new AppLovinAdSize(320, 50);

    private final int width;
    private final int height;

    private AppLovinAdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * In dp.
     */
    public int getWidth() {
        return width;
    }

    /**
     * In dp.
     */
    public int getHeight() {
        return height;
    }
}
