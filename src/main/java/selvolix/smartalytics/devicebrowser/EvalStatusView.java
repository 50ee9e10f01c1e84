/*
 * Draws a phone health title and a "your device" label with a horizontal slider into a GridLayout
 * supplied by the caller, showing the failed and passed test counts as coloured segments along the
 * slider track. showEvalStatus adopts the grid as this wrapper's view and must be called first,
 * because the other steps look up children on it. The labels and slider are built once and
 * re-added only when they are missing from the grid. sliderHeight, trackPosition, rangeStart and
 * rangeEnd must be set beforehand, since they are read only when the slider is built.
 * updateEvalStatus replaces the previous segments on each call.
 */
package selvolix.smartalytics.devicebrowser;

import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import selvolix.smartalytics.app2.FontCache;
import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.app2.ViewFactory;
import selvolix.smartalytics.cards2.ViewWrapper;
import selvolix.smartalytics.theme3.AppTheme;
import selvolix.smartalytics.theme3.ArcProgressStyle;
import selvolix.smartalytics.theme3.BaseStyle;
import selvolix.smartalytics.theme3.ThemeRegistry;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.app2.DimenIds;
import selvolix.smartalytics.helpdesk.StringIds;
import selvolix.smartalytics.ui.view.SliderView;
import selvolix.smartalytics.ui.view.chart.Layer;
import selvolix.smartalytics.ui.view.chart.PathShape;
import selvolix.smartalytics.ui.view.chart.RelativeRect;

import java.util.Map;

public class EvalStatusView extends ViewWrapper<GridLayout> implements GridParamsProvider {
    public int sliderHeight;
    public float trackPosition;
    public float rangeStart;
    public float rangeEnd;
    protected Runnable clickListener;
    public TextView healthTitle;
    public TextView yourDeviceText;
    public SliderView slider;
    protected PathShape<?> trackLayer;
    protected Layer failedArc;
    protected Layer passedArc;
    /**
     * The relative bounds of the track; segment widths are scaled to its width.
     */
    protected RelativeRect sliderRange;

    protected BaseStyle devicePropertyTheme;
    protected int passedColor;
    protected int failedColor;

    public EvalStatusView() {
        devicePropertyTheme = ThemeRegistry.getTheme("market_DevicePropertyDisplayTheme");

        passedColor = AppTheme.getGreen2Color();
        failedColor = AppTheme.getFailColor();

        try {
            final ArcProgressStyle progressTheme =
                (ArcProgressStyle) ThemeRegistry.getTheme("market_EvalRatingSliderTheme");
        }
        catch (Exception ignore) {
        }
    }

    public void showEvalStatus(final GridLayout grid, final int startRow, final @NonNull Map<String, Object> evalStatus) {
        view = grid;

        addHealthTitle(grid, startRow);
        addSliderRow(grid, startRow + 1, evalStatus);
    }

    public void addSliderRow(GridLayout grid,
                             int startRow, final @NonNull Map<String, Object> evalStatus) {
        if (yourDeviceText == null) {
            String yourDeviceLabel = UiUtils.getString2(StringIds.your_device);

            TextView text = ViewFactory.createTextView(yourDeviceLabel,
                10, AppTheme.getTextColor());

            devicePropertyTheme.applyAll(text);

            yourDeviceText = text;
            yourDeviceText.setGravity(Gravity.LEFT);
        }

        // The caller may have removed all of the grid's views, so the kept label is re-added
        // instead of being recreated.
        if (grid.indexOfChild(yourDeviceText) < 0) {
            grid.addView(yourDeviceText, gridParams(startRow, 0, 1));
        }

        if (slider == null) {
            slider = new SliderView(grid.getContext(), null);

            slider.setOnClickListener(this::onClick);

            trackLayer = slider.getTrackLayer();
            RelativeRect trackRect = sliderRange = new RelativeRect(rangeStart, 0, rangeEnd, 1);
            trackLayer.setRelativeBounds(trackRect);
            trackLayer.setStrokeScale(trackPosition);

            // The full track is drawn in grey, with the test segments on top of it.
            trackLayer.getPaint().setColor(0xFFCCCCCC);
        }

        if (view.indexOfChild(slider) < 0) {
            final GridLayout.LayoutParams sliderParams = gridParams(startRow, 1, 1);
            sliderParams.height = sliderHeight;
            grid.addView(slider, sliderParams);
        }

        // The values are cast to Integer and then unboxed, so a missing key or a value of another
        // type throws. refreshEvalStatus catches that as an Exception.
        Integer totalTests = (Integer) evalStatus.get("totalTests");
        Integer failedTests = (Integer) evalStatus.get("failedTests");
        Integer passedTests = (Integer) evalStatus.get("passedTests");
        updateEvalStatus(totalTests, failedTests, passedTests);
    }

    public void addHealthTitle(GridLayout grid, int startRow) {
        if (healthTitle == null) {
            String healthLabel = UiUtils.getString2(StringIds.phone_health);

            TextView text = ViewFactory.createTextView(healthLabel,
                UiUtils.getDimensionPixelSize2(DimenIds.text_14), AppTheme.getTextColor());

            text.setTypeface(FontCache.getRegularTypeface());

            healthTitle = text;
            healthTitle.setGravity(Gravity.LEFT);
        }

        if (view.indexOfChild(healthTitle) < 0) {
            grid.addView(healthTitle, gridParams(startRow, 0, 2));
        }
    }

    /**
     * With two caps, the rectangle is split into halves, each drawn with its own cap; for example,
     * 0.08 to 0.70 splits at 0.39. Otherwise only the first cap is used, over the whole rectangle.
     */
    Layer createArcs(final RelativeRect evalRect, final int color, final Paint.Cap... arcCaps) {
        Layer layer = new Layer("");

        if (arcCaps.length == 2) {
            RelativeRect leftRect = evalRect.copy();
            leftRect.right = evalRect.left + (evalRect.right - evalRect.left) / 2.0F;

            PathShape leftDot = createArc(color, arcCaps[0], leftRect);

            layer.getAnnotations().add(leftDot);

            RelativeRect rightRect = evalRect.copy();
            rightRect.left = leftRect.right;

            PathShape rightDot = createArc(color, arcCaps[1], rightRect);

            layer.getAnnotations().add(rightDot);
        }
        else {
            PathShape roundedArc = createArc(color, arcCaps[0], evalRect);

            layer.getAnnotations().add(roundedArc);
        }

        return layer;
    }

    PathShape createArc(final int color, final Paint.Cap cap, final RelativeRect evalRect) {
        PathShape roundedArc = new PathShape();
        // Copies the track's stroke scale so segments match its thickness. This needs trackLayer,
        // which addSliderRow sets.
        roundedArc.setStrokeScale(trackLayer.getStrokeScale());

        Paint arcPaint = roundedArc.getPaint();
        arcPaint.setStrokeCap(cap);
        arcPaint.setColor(color);

        roundedArc.setRelativeBounds(evalRect);
        return roundedArc;
    }

    void updateEvalStatus(int totalTests, int failedTests, int passedTests) {
        Logger2.logDebug("@#$ displaying eval status " + passedTests + " , " + failedTests + " / " + totalTests);

        // With rangeStart 0.08 and rangeEnd 0.70 the width is 0.62. For 10 tests with 2 failed and
        // 8 passed, the failed segment runs from 0.08 to 0.204 and the passed one from 0.204 to
        // 0.70.
        float passedFraction = (float) passedTests / totalTests;

        float leftOffset = sliderRange.left;
        float evalWidth = (float) failedTests / totalTests * sliderRange.getWidth();
        RelativeRect evalRect = new RelativeRect(leftOffset, 0f, leftOffset + evalWidth, 1f);

        // Arcs from an earlier call are removed from the slider before new ones are added.
        if (failedArc != null) {
            slider.getLayers().removeAll(failedArc.getAnnotations());
            slider.getMarkers().remove(failedArc);
        }
        if (passedArc != null) {
            slider.getLayers().removeAll(passedArc.getAnnotations());
            slider.getMarkers().remove(passedArc);
        }

        failedArc = null;

        if (failedTests > 0) {
            failedArc =
                createArcs(evalRect, failedColor, Paint.Cap.ROUND);
        }

        // the passed segment starts where the failed one ends
        RelativeRect passedRect = evalRect.copy();
        passedRect.left = evalRect.right;

        float passedWidth = passedFraction * sliderRange.getWidth();
        passedRect.right = passedRect.left + passedWidth;

        if (passedTests > 0) {
            passedArc = createArcs(passedRect, passedColor, Paint.Cap.ROUND);

            slider.addMarker(passedArc);
        }


        if (failedArc != null) {
            slider.addMarker(failedArc);
        }

        slider.invalidate();
    }

    public void setClickListener(final Runnable event) {
        clickListener = event;
    }

    public void onClick(final View v) {
        // The listener is read once into a local, so a change between the null check and the call
        // has no effect on this tap.
        Runnable listener = clickListener;
        if (listener != null) {
            listener.run();
        }
    }
}
