/*
 * Draws a stroked arc track with coloured progress segments stacked along it, set up through
 * chainable setters. Angles are in Canvas.drawArc degrees, and values become angles by scaling
 * maxProgress to sweepAngle. Segments added with addArc sit end to end from startAngle; when
 * reversed, they grow backwards from startAngle + sweepAngle. setArcValues later re-lays existing
 * segments with new values. Angles, maxProgress and reversed must be set before addArc, because it
 * converts and positions each segment at once. onDraw paints the round-capped track, then each
 * non-empty segment, adding short round-capped pieces where a segment touches either end of the
 * track.
 */
package selvolix.smartalytics.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import selvolix.smartalytics.ui.view.chart.Span;

import java.util.ArrayList;
import java.util.List;

public class ArcProgressView extends View {

    protected float startAngle;
    protected float sweepAngle;
    /**
     * Value that maps to the full sweepAngle.
     */
    protected double maxProgress;
    /**
     * Pixels by which the progress stroke is thinner than the track, leaving bkMargin / 2 of track
     * visible on each side.
     */
    protected int bkMargin;
    protected int baseColor;

    protected List<ArcSegment> progressArcs = new ArrayList<>();
    protected int arcThickness;
    protected boolean reversed;
    /**
     * Degrees by which the round end caps are pulled inside the track ends.
     */
    protected float startAngleMargin = 1;

    public ArcProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ArcProgressView addArc(double value, int color) {
        addArc(value, color, null);
        return this;
    }

    /**
     * A segment is at the start when its leading angle equals the track start: min normally, or
     * min + max when reversed, compared against startAngle + sweepAngle. Both sides are
     * normalised, but the comparison is exact float equality.
     */
    boolean isAtStart(ArcSegment segment) {
        float at = reversed ? normalizeAngle(startAngle + sweepAngle) : startAngle;
        return normalizeAngle(reversed ? segment.min + segment.max : segment.min) == normalizeAngle(at);
    }

    boolean isAtEnd(ArcSegment segment) {
        // When reversed, a segment reaches the end when its min equals startAngle; otherwise its
        // min + max must equal the normalised track end.
        float at = reversed ? segment.min : getArcEnd(segment);
        float end = reversed ? startAngle : normalizeAngle(startAngle + sweepAngle);
        return normalizeAngle(at) == normalizeAngle(end);
    }

    public ArcProgressView setStartAngle(int startAngle) {
        // Normalised on entry, so -90 is stored as 270.
        this.startAngle = normalizeAngle(startAngle);
        return this;
    }

    public ArcProgressView setSweepAngle(int sweepAngle) {
        // 360 is kept as a full circle, while 450 becomes 90.
        this.sweepAngle = normalizeAngle(sweepAngle);
        return this;
    }

    public int getActualProgressArcsCount() {
        return progressArcs.size();
    }

    public int getArcThickness() {
        return arcThickness;
    }

    public int getBaseColor() {
        return baseColor;
    }

    public int getBkMargin() {
        return bkMargin;
    }

    public double getMaxProgress() {
        return maxProgress;
    }

    public float getStartAngle() {
        return startAngle;
    }

    public float getStartAngleMargin() {
        return startAngleMargin;
    }

    public float getSweepAngle() {
        return sweepAngle;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The oval is inset by half the stroke so the thick arc stays inside the padded area.
        int offset = arcThickness / 2;

        RectF oval = new RectF(getPaddingLeft() + offset,
                getPaddingTop() + offset,
                getWidth() - getPaddingRight() - offset,
                getHeight() - getPaddingBottom() - offset);
        Paint paint0 = new Paint();
        paint0.setAntiAlias(true);
        paint0.setStrokeWidth(arcThickness);
        paint0.setStrokeCap(Paint.Cap.ROUND);
        paint0.setStyle(Paint.Style.STROKE);
        paint0.setColor(baseColor);
        canvas.drawArc(oval, startAngle, sweepAngle, false, paint0);
        Paint paint = new Paint();
        paint.setStrokeWidth(arcThickness - bkMargin);
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.BUTT);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(baseColor);

        for(int i = 0; i < progressArcs.size(); i++){
            ArcSegment arcSegment = progressArcs.get(i);
            // Zero-length segments are not drawn at all, caps included.
            if (arcSegment.max != 0) {
                paint.setColor(arcSegment.data);

                if (isAtStart(arcSegment)) {
                    // The start cap is drawn only for segments of at least 1 degree. It is at most
                    // 1 degree (half the segment) long, placed just inside the start margin.
                    if (arcSegment.max >= 1f) {
                        paint.setStrokeCap(Paint.Cap.ROUND);
                        canvas.drawArc(oval, reversed ? startAngle + sweepAngle - startAngleMargin : startAngle + startAngleMargin, Math.min(1f, arcSegment.max / 2), false, paint);
                    }
                }

                // Unlike the start cap, the end cap has no 1 degree minimum; it is half the
                // segment length up to 1 degree and ends at the margin-inset track end.
                if (isAtEnd(arcSegment)) {
                    paint.setStrokeCap(Paint.Cap.ROUND);
                    float actualArc = Math.min(1f, arcSegment.max / 2);
                    float at = reversed ? startAngle + startAngleMargin : startAngle + sweepAngle - startAngleMargin;
                    canvas.drawArc(oval, at - actualArc, actualArc, false, paint);
                }

                // The segment body uses its own cap, or BUTT when none was given.
                Paint.Cap cap = arcSegment.cap != null ? arcSegment.cap : Paint.Cap.BUTT;
                paint.setStrokeCap(cap);
                canvas.drawArc(oval, arcSegment.min, arcSegment.max, false, paint);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int w = getMeasuredWidth();
        int h = getMeasuredHeight();
    }

    public void setStartAngleMargin(float startAngleMargin) {
        this.startAngleMargin = startAngleMargin;
    }

    /**
     * min holds the segment's start angle, max holds its sweep length rather than its end angle,
     * and data holds the colour.
     */
    public static class ArcSegment extends Span<Float, Integer> {
        public Paint.Cap cap;

        public ArcSegment(Float min, Float max, Integer data) {
            super(min, max, data);
        }
    }

    public ArcProgressView addArc(double value, int color, @Nullable Paint.Cap cap){
        // The new segment starts after the total sweep of existing ones. With start 135, sweep 270
        // and maxProgress 100, addArc(50) takes 135 to 270, and then addArc(20) takes 270 to 324.
        // When reversed, the first addArc(50) gets start 405 - 135 = 270, which places it against
        // the track end.
        float angle = progressToAngle(value);
        double start = startAngle;
        float sum = 0;
        for (ArcSegment arc : progressArcs) {
            sum += arc.max;
        }
        start += reversed ? (sweepAngle - sum) : sum;
        start = normalizeAngle((float)(reversed ? (start - angle) : start));
        ArcSegment arcSegment = new ArcSegment((float) start, angle, color);
        arcSegment.cap = cap;
        progressArcs.add(arcSegment);
        postInvalidate();
        return this;
    }

    public float progressToAngle(double value) {
        // For example, 50 with sweep 270 and max 100 gives 135 degrees.
        return (float)(value * sweepAngle / maxProgress);
    }

    public ArcProgressView setBkMargin(int bkMargin) {
        this.bkMargin = bkMargin;
        return this;
    }

    public ArcProgressView setBaseColor(int baseColor) {
        this.baseColor = baseColor;
        return this;
    }

    public ArcProgressView setArcValues(Double ... values) {

        // The call is ignored when there are more values than segments; with fewer values, the
        // trailing segments keep their old angles.
        if (values == null || values.length == 0 || values.length > progressArcs.size())
            return this;

        // Unlike addArc, the min angles computed here are not normalised.
        float start = normalizeAngle(reversed ? startAngle + sweepAngle : startAngle);
        float sumAngle = 0;
        for(int i = 0 ; i < values.length; i++){
         ArcSegment arc = progressArcs.get(i);
         arc.max = progressToAngle(values[i]);
         arc.min = reversed ? start - sumAngle - arc.max : start + sumAngle;
         sumAngle += arc.max;
        }
        postInvalidate();
        return this;
    }

    public float getArcEnd(ArcSegment arcSegment) {
        return arcSegment.min + arcSegment.max;
    }

    public ArcProgressView clearArcs() {
        progressArcs.clear();
        return this;
    }

    public ArcProgressView setMaxProgress(double maxProgress) {
        this.maxProgress = maxProgress;
        return this;
    }

    public ArcProgressView setArcThickness(int arcThickness) {
        this.arcThickness = arcThickness;
        return this;
    }

    public ArcProgressView setReversed(boolean reversed) {
        this.reversed = reversed;
        return this;
    }

    /**
     * Used for stored angles and for the start/end tests.
     */
    float normalizeAngle(float angle) {
        // negative angles are shifted up by full turns; angles past a full turn wrap modulo 360,
        // while exactly 360 is kept so a full 360 degree sweep survives

        while(angle < 0){
            angle += 360f;
        }
        // For example, 725 becomes 5 and -90 becomes 270.
        return angle > 360f ? angle % 360f : angle;
    }
}
