/*
 * Draws concentric circular arcs, one per RingSegment, inside the largest square that fits the
 * view. It adds a fading grid band at the outer edge and around the inner hole, an optional label
 * along the end of each arc, a dot per ring, and centered text with an optional title in the hole.
 * onMeasure must run before onDraw, because it sets diameter, the square offsets, the center and
 * ringStep, which ringBounds and every radius in onDraw depend on. Ring n is drawn ringStep * n
 * pixels in from the square's edge, so later segments in the list sit further inwards.
 */
package selvolix.smartalytics.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import selvolix.smartalytics.theme3.ThemeRegistry;

import io.selvolix.zinny.R;

import java.util.ArrayList;
import java.util.List;

public class OnionRingsChart extends View {
    /**
     * One arc. Its angles are in degrees, as Canvas.drawArc expects, with 0 on the positive x axis
     * and positive sweeps running clockwise; a null label skips the text.
     */
    public static class RingSegment {
        String label;
        float startAngle;
        float sweepAngle;
        int color;
    }

    protected Paint arcPaint;
    protected int centerTextColor;
    /**
     * Side of the drawing square, the shorter of the measured width and height.
     */
    protected int diameter;
    protected Paint gridPaint;
    /**
     * Offsets that center the square along the longer side; onMeasure sets one of the two to 0
     * each time it runs.
     */
    protected int offsetX = 0;
    protected int offsetY = 0;
    protected List<RingSegment> rings = new ArrayList<>();
    /**
     * Thickness of one ring slot in pixels, computed as diameter / ringCount with integer
     * division.
     */
    protected int ringStep;
    protected float centerX;
    protected float centerY;
    protected String centerText;
    /**
     * Cached fitted size for centerText; null means the size is searched again on the next draw.
     */
    protected Float centerTextSize;
    protected String titleText;
    protected Paint textPaint;
    protected int textColor = selvolix.smartalytics.theme3.AppTheme.getTextColor();
    protected int ringCount;
    protected int pointColor;

    public OnionRingsChart(final Context context, @Nullable final AttributeSet attrs) {
        super(context, attrs);
        arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setStyle(Paint.Style.STROKE);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(textColor);

        pointColor = selvolix.smartalytics.theme3.AppTheme.getActionColor();

        gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gridPaint.setStyle(Paint.Style.STROKE);

        // Fixed number of slots the diameter is divided into, which sets ringStep; it does not
        // limit how many segments the list may hold.
        ringCount = 12;

        titleText = getContext().getResources().getString(R.string.average);
    }

    /**
     * Draws centerText centered on (centerX, centerY) and, when rings exist, titleText above it.
     * range is the inner grid radius passed by onDraw and bounds both the text size and the title
     * spacing. While centerText is null nothing is drawn, not even the title.
     */
    void drawCenterText(Canvas canvas, float range) {
        if (centerText != null) {
            Rect bounds = new Rect();
            // The search starts from the size textPaint already has (onDraw sets ringStep * 2 / 5
            // just before) and adds 1 per step. It stops once the text is at least 1.5 * range
            // wide or the size reaches range; range 173 gives a 259.5 px target. The
            // post-increment leaves the counter one past the last applied size, which the
            // decrement undoes.
            if (centerTextSize == null) {
                centerTextSize = textPaint.getTextSize();
                float targetWidth = 3 * range / 2f;
                // Grow the text until it fills the target width or reaches the range
                do {
                    textPaint.setTextSize(centerTextSize++);
                    textPaint.getTextBounds(centerText, 0, centerText.length(), bounds);
                }
                while (bounds.width() - bounds.left < (targetWidth) && centerTextSize < range);
                centerTextSize--;
            }
            textPaint.setTextSize(centerTextSize);
            textPaint.setColor(centerTextColor);
            textPaint.getTextBounds(centerText, 0, centerText.length(), bounds);
            // Subtracting bounds.left centers the glyphs themselves rather than the drawing
            // origin. Adding half the height plus bounds.bottom lowers the baseline so the text
            // sits around centerY.
            float x = centerX - bounds.width() / 2 - bounds.left;
            float y = centerY + bounds.height() / 2 + bounds.bottom;

            canvas.drawText(centerText, x, y, textPaint);

            // Draw the title above the center text when there are rings
            if (rings != null && !rings.isEmpty() && titleText != null) {
                // The title size shrinks as the title gets longer and is capped at half the center
                // text size; range 173 with a 7-letter title gives 173 / 7 + 4 ≈ 28.7 before the
                // cap.
                float titleTextSize = range / (float) titleText.length() + 4;
                titleTextSize = Math.min(titleTextSize, centerTextSize / 2f);
                textPaint.setTextSize(titleTextSize);
                textPaint.getTextBounds(titleText, 0, titleText.length(), bounds);
                x = centerX - bounds.width() / 2 - bounds.left;
                // The baseline sits range / 2 above the center, raised by a further 1.25 title
                // heights.
                y = centerY - range / 2f - bounds.height() * 5 / 4;
                canvas.drawText(titleText, x, y, textPaint);
            }
        }
    }

    public String getCenterText() {
        return centerText;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Reused for each ring's label path.
        Path arcPath = new Path();

        // Set text size
        textPaint.setTextSize(ringStep * 2 / 5);
        textPaint.setColor(textColor);

        // Draw grid lines
        int gridLineCount = ringStep / 6;
        // With a 600 px square and ringStep 50, gridLineCount is 8 and the outer band starts at
        // radius 300 - 25 + 4 = 279, shrinking by 1 px per line. With 2 rings the inner band
        // starts at 300 - 125 - 2 = 173 and grows by 1 px per line, so adding rings shrinks the
        // hole. All divisions here are integer divisions.
        float outerRadius = diameter / 2 - ringStep / 2 + gridLineCount / 2;
        float innerRadius = diameter / 2 - (rings.size() * 2 + 1) * ringStep / 2 - gridLineCount / 3;
        gridPaint.setStrokeWidth(1);
        // Black at alpha 0x40. Each step subtracts 0x04000000, which lowers only the alpha byte by
        // 4, so 8 lines fade from alpha 64 down to 36.
        int color = 0x000000 | 0x40 << 24;
        for (int i = 0; i < gridLineCount; i++) {
            gridPaint.setColor(color);
            canvas.drawCircle(centerX, centerY, outerRadius - i, gridPaint);
            canvas.drawCircle(centerX, centerY, i + innerRadius, gridPaint);
            color -= 0x4000000;
        }

        // - - - - - - - - - - - - - - - -  -  -  -  -  -  >
        // Draw the rings and text labels
        int arcMargin = ringStep / 16;
        Paint pointPaint = new Paint();
        pointPaint.setStrokeWidth(1);
        pointPaint.setStyle(Paint.Style.FILL);
        pointPaint.setColor(pointColor);
        int ringNo = 1;
        for (RingSegment ring : rings) {
            // Stroke width and color are set again for each ring because the dot drawing further
            // down switches arcPaint to the point color and width.
            arcPaint.setStrokeWidth(ringStep - arcMargin);
            arcPaint.setColor(ring.color);
            RectF bounds = ringBounds(ringNo);
            canvas.drawArc(bounds, ring.startAngle, ring.sweepAngle, false, arcPaint);
            if (ring.label != null) {
                // The label arc spans (ringNo + 1.5) degrees per character and ends where the
                // segment ends. Ring 1 with a 4-letter label uses 10 degrees, starting at
                // startAngle + sweepAngle - 10.
                float ringLength = (float) ((ringNo + 1.5) * ring.label.length());
                float startAngle = ring.startAngle + ring.sweepAngle - ringLength;
                arcPath.reset();
                arcPath.addArc(bounds, startAngle, ringLength);
                // Vertical offset from the arc path: half the spare room between the ring
                // thickness and the text size.
                float top = (ringStep - textPaint.getTextSize()) / 2;
                canvas.drawTextOnPath(ring.label, arcPath, 0, top, textPaint);
            }

            // What is the radius to draw the point on?
            float pointRadius = diameter / 2 - ringStep * ringNo;

            // What is the angle to draw the point on?
            float pointAngle = (ring.sweepAngle + 90) % 360;
            // The dot lies on the same circle as the ring's arc, whose radius diameter / 2 -
            // ringStep * ringNo matches the inset in ringBounds. Its angle is sweepAngle + 90
            // degrees, wrapped into 0 to 360.
            arcPaint.setColor(pointColor);
            int pointSize = (2 * ringStep) / 3;
            arcPaint.setStrokeWidth(pointSize);
            float pointX = centerX + (float) (pointRadius * Math.cos(Math.toRadians(pointAngle)));
            float pointY = centerY + (float) (pointRadius * Math.sin(Math.toRadians(pointAngle)));

            // From KitKat on, a point drawn with arcPaint's round cap and a stroke of pointSize
            // renders as a round dot. Older versions fill a circle of the same diameter with
            // pointPaint instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                canvas.drawPoint(pointX, pointY, arcPaint);
            } else {
                canvas.drawCircle(pointX, pointY, pointSize / 2f, pointPaint);
            }

            ringNo++;
        }

        // The inner grid radius doubles as the space the center text may use.
        drawCenterText(canvas, innerRadius);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Example: an 800 x 600 view gives a 600 px square with offsetX 100 and offsetY 0,
        // ringStep 600 / 12 = 50 and center (400, 300).
        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();

        // Determine which is the smaller side and
        // how much space we will need if centering
        // the shorter side inside the longer one
        if (measuredWidth > measuredHeight) {
            diameter = measuredHeight;
            offsetX = (measuredWidth - diameter) / 2;
            offsetY = 0;
        } else {
            diameter = measuredWidth;
            offsetY = (measuredHeight - diameter) / 2;
            offsetX = 0;
        }

        // Width of one ring
        ringStep = diameter / ringCount;

        // Center
        centerX = measuredWidth / 2;
        centerY = measuredHeight / 2;
    }

    public void setCenterText(String centerText) {
        this.centerText = centerText;
        // Clearing the cached size makes the next draw fit the new text from scratch.
        centerTextSize = null;
    }

    public void setCenterTextColor(int centerTextColor) {
        this.centerTextColor = centerTextColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setTitleText(String titleText) {
        this.titleText = titleText;
    }

    /**
     * A square inset ringStep * ringNo from each side of the drawing square and shifted by the
     * centering offsets. With diameter 600, offsetX 100 and ringStep 50, ring 1 spans (150, 50) to
     * (650, 550).
     */
    RectF ringBounds(int ringNo) {
        final int inset = ringStep * ringNo;
        return new RectF(inset + offsetX, inset + offsetY, diameter - inset + offsetX, diameter - inset + offsetY);
    }
}
