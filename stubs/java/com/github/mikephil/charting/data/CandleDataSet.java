/*
 * Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, 3.0.x API), which no registry serves
 * here: only the members this app calls. It keeps the data and draws it plainly: axis labels, then
 * bars, lines or candles on the canvas.
 */
package com.github.mikephil.charting.data;

import android.graphics.Paint;

import java.util.List;

public class CandleDataSet extends DataSet<CandleEntry> {

    private static final int NONE = 0x00112234;

    private int mShadowColor = NONE;
    private float mShadowWidth = 3f;
    private float mBarSpace = 0.1f;
    private boolean mShowCandleBar = true;
    private int mIncreasingColor = NONE;
    private int mDecreasingColor = NONE;
    private int mNeutralColor = NONE;
    private Paint.Style mIncreasingPaintStyle = Paint.Style.STROKE;
    private Paint.Style mDecreasingPaintStyle = Paint.Style.FILL;

    public CandleDataSet(List<CandleEntry> values, String label) {
        super(values, label);
    }

    public void setShadowColor(int shadowColor) {
        mShadowColor = shadowColor;
    }

    /**
     * The shadow's colour, or the set's colour when none is set.
     */
    public int getShadowColor() {
        return mShadowColor != NONE ? mShadowColor : getColor();
    }

    /**
     * In dp.
     */
    public void setShadowWidth(float width) {
        mShadowWidth = Math.max(0.5f, Math.min(12f, width));
    }

    public float getShadowWidth() {
        return mShadowWidth;
    }

    /**
     * Space left free on each side of a candle body, in x units (0 to 0.45).
     */
    public void setBarSpace(float space) {
        mBarSpace = Math.max(0f, Math.min(0.45f, space));
    }

    public float getBarSpace() {
        return mBarSpace;
    }

    public void setShowCandleBar(boolean showCandleBar) {
        mShowCandleBar = showCandleBar;
    }

    public boolean getShowCandleBar() {
        return mShowCandleBar;
    }

    public void setIncreasingColor(int color) {
        mIncreasingColor = color;
    }

    public void setDecreasingColor(int color) {
        mDecreasingColor = color;
    }

    public void setNeutralColor(int color) {
        mNeutralColor = color;
    }

    public void setIncreasingPaintStyle(Paint.Style style) {
        mIncreasingPaintStyle = style;
    }

    public void setDecreasingPaintStyle(Paint.Style style) {
        mDecreasingPaintStyle = style;
    }

    /**
     * The body's colour for this entry: increasing, decreasing or neutral, else the set's colour.
     */
    public int getBodyColor(CandleEntry entry) {
        int color = entry.getClose() > entry.getOpen() ? mIncreasingColor
                : entry.getClose() < entry.getOpen() ? mDecreasingColor : mNeutralColor;
        return color != NONE ? color : getColor();
    }

    public Paint.Style getBodyStyle(CandleEntry entry) {
        return entry.getClose() > entry.getOpen() ? mIncreasingPaintStyle
                : entry.getClose() < entry.getOpen() ? mDecreasingPaintStyle : Paint.Style.STROKE;
    }
}
