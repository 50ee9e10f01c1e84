/*
 * Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, 3.0.x API), which no registry serves
 * here: only the members this app calls. It keeps the data and draws it plainly: axis labels, then
 * bars, lines or candles on the canvas.
 */
package com.github.mikephil.charting.data;

public class Entry {

    private final float x;
    private final float y;

    public Entry(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    @Override
    public String toString() {
        return "Entry, x: " + x + " y: " + y;
    }
}
