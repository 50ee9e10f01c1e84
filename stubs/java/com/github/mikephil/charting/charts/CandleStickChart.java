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

import com.github.mikephil.charting.data.CandleData;
import com.github.mikephil.charting.data.CandleDataSet;
import com.github.mikephil.charting.data.CandleEntry;

/**
 * A shadow line from low to high for each entry and, when shown, a body from open to close in the
 * increasing, decreasing or neutral colour.
 */
public class CandleStickChart extends BarLineChartBase<CandleData> {

    private final RectF mBody = new RectF();

    public CandleStickChart(Context context) {
        super(context);
    }

    @Override
    protected void calcMinMax() {
        super.calcMinMax();
        mXAxis.calculate(mData.getXMin() - 0.5f, mData.getXMax() + 0.5f);
    }

    @Override
    protected void drawData(Canvas canvas) {
        for (CandleDataSet set : mData.getDataSets()) {
            float half = 0.5f - set.getBarSpace();
            for (CandleEntry e : set.getValues()) {
                float x = pixelX(set, e.getX(), e.getHigh());
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setStrokeWidth(dp(set.getShadowWidth()));
                mPaint.setColor(set.getShadowColor());
                canvas.drawLine(x, pixelY(set, e.getX(), e.getHigh()), x, pixelY(set, e.getX(), e.getLow()), mPaint);
                if (set.getShowCandleBar()) {
                    mBody.set(pixelX(set, e.getX() - half, e.getOpen()), pixelY(set, e.getX() - half, e.getOpen()),
                            pixelX(set, e.getX() + half, e.getClose()), pixelY(set, e.getX() + half, e.getClose()));
                    mBody.sort();
                    if (mBody.width() < 2f) {
                        mBody.left = x - 1f;
                        mBody.right = x + 1f;
                    }
                    mPaint.setStyle(set.getBodyStyle(e));
                    mPaint.setStrokeWidth(dp(1f));
                    mPaint.setColor(set.getBodyColor(e));
                    canvas.drawRect(mBody, mPaint);
                }
            }
        }
        mPaint.setStyle(Paint.Style.FILL);
    }
}
