/*
 * Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, 3.0.x API), which no registry serves
 * here: only the members this app calls. It keeps the data and draws it plainly: axis labels, then
 * bars, lines or candles on the canvas.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

/**
 * Bars from 0 (or the nearest end of the value range) to each entry, bar width in x units but at
 * least one pixel.
 */
public class BarChart extends BarLineChartBase<BarData> {

    private final RectF mBar = new RectF();

    public BarChart(Context context) {
        super(context);
    }

    @Override
    protected void calcMinMax() {
        super.calcMinMax();
        float half = mData.getBarWidth() / 2f;
        mXAxis.calculate(mData.getXMin() - half, mData.getXMax() + half);
    }

    @Override
    protected void drawData(Canvas canvas) {
        float half = mData.getBarWidth() / 2f;
        for (BarDataSet set : mData.getDataSets()) {
            for (BarEntry e : set.getValues()) {
                float base = Math.max(getAxisLeft().getAxisMinimum(), Math.min(getAxisLeft().getAxisMaximum(), 0f));
                mBar.set(pixelX(set, e.getX() - half, base), pixelY(set, e.getX() - half, base),
                        pixelX(set, e.getX() + half, e.getY()), pixelY(set, e.getX() + half, e.getY()));
                mBar.sort();
                if (mBar.width() < 1f) {
                    mBar.right = mBar.left + 1f;
                }
                if (mBar.height() < 1f) {
                    mBar.bottom = mBar.top + 1f;
                }
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(set.getColor());
                canvas.drawRect(mBar, mPaint);
                if (set.getBarBorderWidth() > 0f) {
                    mPaint.setStyle(Paint.Style.STROKE);
                    mPaint.setStrokeWidth(dp(set.getBarBorderWidth()));
                    mPaint.setColor(set.getBarBorderColor());
                    canvas.drawRect(mBar, mPaint);
                }
            }
        }
        mPaint.setStyle(Paint.Style.FILL);
    }
}
