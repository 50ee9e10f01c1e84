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

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;

/**
 * Charts with an x axis and a left and right y axis. Drawing works out the axis ranges, leaves room
 * for the labels, draws them evenly spaced, then has the subclass draw its data into the content
 * area. Touch gestures are not handled, so the zoom settings are only kept.
 */
public abstract class BarLineChartBase<T extends ChartData<?>> extends Chart<T> {

    protected YAxis mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    protected YAxis mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    protected final RectF mContent = new RectF();
    protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mScaleEnabled = true;
    private boolean mPinchZoom;
    private boolean mDoubleTapToZoom = true;

    public BarLineChartBase(Context context) {
        super(context);
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public void setScaleEnabled(boolean enabled) {
        mScaleEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        mPinchZoom = enabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        mDoubleTapToZoom = enabled;
    }

    /**
     * True where x runs up the side and y across, as in a horizontal bar chart.
     */
    protected boolean isHorizontal() {
        return false;
    }

    protected void calcMinMax() {
        mXAxis.calculate(mData.getXMin(), mData.getXMax());
        mAxisLeft.calculate(mData.getYMin(), mData.getYMax());
        mAxisRight.calculate(mData.getYMin(), mData.getYMax());
    }

    @Override
    protected void drawChart(Canvas canvas) {
        calcMinMax();
        mPaint.setTextSize(dp(10f));
        float textHeight = mPaint.getFontSpacing();
        // The side axis is the y axis, or the x axis in a horizontal chart; the other one runs
        // along the bottom (or the top for an x axis placed there).
        AxisBase side = isHorizontal() ? mXAxis : mAxisLeft;
        AxisBase across = isHorizontal() ? mAxisLeft : mXAxis;
        boolean acrossOnTop = !isHorizontal() && mXAxis.getPosition() == XAxis.XAxisPosition.TOP;
        float sideWidth = 0f;
        if (side.isEnabled()) {
            for (int i = 0; i < side.getLabelCount(); i++) {
                sideWidth = Math.max(sideWidth, mPaint.measureText(side.getFormattedLabel(labelValue(side, i))));
            }
            sideWidth += dp(4f);
        }
        float acrossHeight = across.isEnabled() ? textHeight + dp(2f) : 0f;
        mContent.set(getPaddingLeft() + sideWidth + dp(2f),
                getPaddingTop() + (acrossOnTop ? acrossHeight : 0f) + dp(2f),
                getWidth() - getPaddingRight() - dp(2f),
                getHeight() - getPaddingBottom() - (acrossOnTop ? 0f : acrossHeight) - dp(2f));

        if (side.isEnabled()) {
            mPaint.setColor(side.getTextColor());
            mPaint.setTextAlign(Paint.Align.RIGHT);
            for (int i = 0; i < side.getLabelCount(); i++) {
                float value = labelValue(side, i);
                float y = mContent.bottom - (value - side.getAxisMinimum())
                        / (side.getAxisMaximum() - side.getAxisMinimum()) * mContent.height();
                canvas.drawText(side.getFormattedLabel(value), mContent.left - dp(4f), y + textHeight / 3f, mPaint);
            }
        }
        if (across.isEnabled()) {
            mPaint.setColor(across.getTextColor());
            mPaint.setTextAlign(Paint.Align.CENTER);
            float y = acrossOnTop ? mContent.top - dp(4f) : mContent.bottom + textHeight;
            for (int i = 0; i < across.getLabelCount(); i++) {
                float value = labelValue(across, i);
                float x = mContent.left + (value - across.getAxisMinimum())
                        / (across.getAxisMaximum() - across.getAxisMinimum()) * mContent.width();
                canvas.drawText(across.getFormattedLabel(value), x, y, mPaint);
            }
        }
        canvas.save();
        canvas.clipRect(mContent);
        drawData(canvas);
        canvas.restore();
        drawValues(canvas);
    }

    private float labelValue(AxisBase axis, int index) {
        return axis.getAxisMinimum() + index * (axis.getAxisMaximum() - axis.getAxisMinimum())
                / (axis.getLabelCount() - 1);
    }

    protected abstract void drawData(Canvas canvas);

    private void drawValues(Canvas canvas) {
        mPaint.setTextAlign(Paint.Align.CENTER);
        for (DataSet<? extends Entry> set : mData.getDataSets()) {
            if (!set.isDrawValuesEnabled()) {
                continue;
            }
            mPaint.setColor(set.getColor());
            mPaint.setTypeface(set.getValueTypeface());
            for (Entry e : set.getValues()) {
                canvas.drawText(String.valueOf(e.getY()), pixelX(set, e.getX(), e.getY()),
                        pixelY(set, e.getX(), e.getY()) - dp(4f), mPaint);
            }
        }
        mPaint.setTypeface(null);
    }

    /**
     * Screen x of a data point, on the axis the data set depends on.
     */
    protected float pixelX(DataSet<?> set, float x, float y) {
        if (isHorizontal()) {
            YAxis axis = axisOf(set);
            return mContent.left + (y - axis.getAxisMinimum()) / (axis.getAxisMaximum() - axis.getAxisMinimum()) * mContent.width();
        }
        return mContent.left + (x - mXAxis.getAxisMinimum()) / (mXAxis.getAxisMaximum() - mXAxis.getAxisMinimum()) * mContent.width();
    }

    /**
     * Screen y of a data point, on the axis the data set depends on.
     */
    protected float pixelY(DataSet<?> set, float x, float y) {
        if (isHorizontal()) {
            return mContent.bottom - (x - mXAxis.getAxisMinimum()) / (mXAxis.getAxisMaximum() - mXAxis.getAxisMinimum()) * mContent.height();
        }
        YAxis axis = axisOf(set);
        return mContent.bottom - (y - axis.getAxisMinimum()) / (axis.getAxisMaximum() - axis.getAxisMinimum()) * mContent.height();
    }

    private YAxis axisOf(DataSet<?> set) {
        return set.getAxisDependency() == YAxis.AxisDependency.RIGHT ? mAxisRight : mAxisLeft;
    }
}
