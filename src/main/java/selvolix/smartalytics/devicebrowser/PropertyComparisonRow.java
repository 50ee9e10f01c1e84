/*
 * Lays out one device property as rows in a two-column GridLayout: a header that spans both
 * columns, then a label-and-slider row for the user's device value and, if one is given, for a
 * recommended value. Each slider row returns a SliderEntry Stepper. The caller collects these and
 * steps them to grow each track from its left edge to the value, and the value label follows
 * along. The row index is passed in and the next free row is returned, so calls can be chained
 * down one grid. When comparisonEnabled is set, the header also gets a colored circle and a ratio
 * text comparing the two normalized values. A layout listener on the recommended slider moves that
 * text.
 */
package selvolix.smartalytics.devicebrowser;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import selvolix.smartalytics.app2.FontCache;
import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.app2.ViewFactory;
import selvolix.smartalytics.math.Stepper;
import selvolix.smartalytics.theme3.AppTheme;
import selvolix.smartalytics.theme3.TextStyle;
import selvolix.smartalytics.theme3.ThemeRegistry;
import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.convert.Formats;
import selvolix.smartalytics.convert.Function;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.listings.ColorIds;
import selvolix.smartalytics.listings.DimenIds;
import selvolix.smartalytics.listings.LayoutIds;
import selvolix.smartalytics.listings.ResIds;
import selvolix.smartalytics.listings.StringIds;
import selvolix.smartalytics.market.model.device.DeviceProperty;
import selvolix.smartalytics.ui.view.CompositeView;
import selvolix.smartalytics.ui.view.SliderView;
import selvolix.smartalytics.ui.view.chart.Layer;
import selvolix.smartalytics.ui.view.chart.PathShape;
import selvolix.smartalytics.ui.view.chart.RelativeRect;
import selvolix.smartalytics.ui.view.chart.TextMarker;

import java.util.List;

public class PropertyComparisonRow implements GridParamsProvider {
    public TextStyle theme;
    /**
     * Relative horizontal bounds of the slider track; the part to the right of trackEnd is left
     * for the value label.
     */
    public float trackStart = 0.08F, trackEnd = 0.7F;
    /**
     * The track end used for a missing value: 0.08 + 0.2 × 0.62 = 0.204.
     */
    public float defaultPosition = trackStart + 0.2F * (trackEnd - trackStart);
    public int inactiveColor = 0xFFBBBBBB;
    /**
     * worseColor comes from the constructor's highlightColor and colors the user's own slider.
     * neutralColor is the theme action color and colors the recommended slider. In comparison
     * labels they are chosen by which value is larger.
     */
    public int neutralColor, worseColor;
    public int sliderHeight;
    public int headerTopMargin;
    /**
     * Holds the constructor's sizeScale; it is used as the track stroke scale, and 0.1 less is the
     * value label text size.
     */
    public float labelSize;
    /**
     * Defaults to false and must be set before addPropertyRows, because both the header lookup and
     * the layout listener depend on it.
     */
    public boolean comparisonEnabled;
    public String recommendedLabel;
    public String yourDeviceLabel;

    public PropertyComparisonRow(int sliderHeight, float sizeScale, int highlightColor) {
        this.sliderHeight = sliderHeight;
        this.labelSize = sizeScale;
        this.worseColor = highlightColor;
        neutralColor = AppTheme.getActionColor();
        headerTopMargin = UiUtils.getDimensionPixelSize2(DimenIds.margin_medium);
        yourDeviceLabel = UiUtils.getString2(StringIds.your_device);
        recommendedLabel = UiUtils.getString2(StringIds.recommended);
        // The registered theme is cast to TextStyle; it styles row labels and value markers.
        theme = (TextStyle) ThemeRegistry.getTheme("market_DevicePropertyDisplayTheme");
    }

    /**
     * Creates the display for a device property comparison. The property's quality
     * is rendered as slider
     *
     * @return next row index in grid
     */
    public int addPropertyRows(List<Stepper> steppers, GridLayout container, int row, DeviceProperty myDevice, @Nullable Object recommended) {
        // Post-increment: the header takes the current row and the sliders start on the next one.
        View parent = createHeaderRow(container, row++, myDevice);
        // device property values
        Object myValue = myDevice.getValue();
        // The user's row has no layout listener; row advances only when a stepper comes back.
        Stepper myStepper = createSliderRow(container, row, yourDeviceLabel, myDevice, myValue, worseColor, null);
        if (myStepper != null) {
            row++;
            steppers.add(myStepper);
        }
        if (recommended != null) {
            ViewGroup labelContainer = null;
            LabelLayoutListener listener = null;
            if (comparisonEnabled) {
                // The comparison views sit inside the header. The listener measures against the
                // header title and is attached only to the recommended slider.
                labelContainer = (ViewGroup) parent.findViewById(ResIds.comparison_group);
                listener = new LabelLayoutListener(parent.findViewById(ResIds.title_text), labelContainer);
            }
            Stepper recommendedStepper = createSliderRow(container, row, recommendedLabel, myDevice, recommended, neutralColor, listener);
            if (recommendedStepper != null) {
                row++;
                steppers.add(recommendedStepper);
            }
            if (comparisonEnabled) {
                try {
                    // The "comparison" output adapter takes Long, so both values are cast. Any
                    // cast or conversion failure is caught below and logged as text, and then no
                    // comparison label is added.
                    Function<Long, Float> qualifier = myDevice.getValueOutputAdapter("comparison");
                    Float myValNormal, recommNormal;
                    if (qualifier != null) {
                        myValNormal = qualifier.apply((Long) myValue);
                        recommNormal = qualifier.apply((Long) recommended);
                    } else {
                        myValNormal = myDevice.normalize(myValue);
                        recommNormal = myDevice.normalize(recommended);
                    }
                    // labelContainer is non-null here, since this branch only runs when
                    // comparisonEnabled set it above.
                    addComparisonLabel(labelContainer, myValNormal, recommNormal);
                } catch (Throwable t) {
                    Logger2.logObjects(t.toString());
                }
            }
        }
        // Example: starting at row 5 with both sliders gives header 5, own device 6, recommended
        // 7, and 8 is returned.
        return row;
    }

    /**
     * Places the label in column 0 and a fixed-height SliderView in column 1. bounds is the full
     * track range and bounds2 is the range up to the value.
     */
    Stepper createSliderRow(GridLayout container, int row, String label, DeviceProperty property, Object value, int highlightColor,
                            LabelLayoutListener listener) {
        SliderEntry s = null;
        TextView rowLabel = ViewFactory.createTextView(label, 10, Color.BLACK);
        theme.applyAll(rowLabel);
        rowLabel.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        container.addView(rowLabel, gridParams(row, 0, 1));
        SliderView sliderView = new SliderView(container.getContext(), null);
        GridLayout.LayoutParams params = gridParams(row, 1, 1);
        params.height = sliderHeight;
        container.addView(sliderView, params);
        RelativeRect bounds = new RelativeRect(trackStart, 0F, trackEnd, 1F);
        // slider track
        PathShape trackShape = sliderView.getTrackLayer();
        trackShape.setStrokeScale(labelSize);
        trackShape.setPathProvider((Function<Rect, Path>) this::createTrackPath);
        trackShape.setWidthFlag((byte) 11);
        RelativeRect bounds2 = bounds.copy();
        boolean notAvailable = false;
        try {
            if (value != null) {
                Float norm = property.normalize(value);
                // Example: norm 0.5 gives a width of 0.62 × 0.5 = 0.31, so the right edge is 0.08
                // + 0.31 = 0.39. If normalize throws, the trace is printed and bounds2 keeps the
                // full track with the highlight color.
                float trackWidth = bounds.getWidth() * norm;
                bounds2.right = bounds2.left + trackWidth;
            } else {
                // A null value draws a short gray track to 0.204 with the "na" text.
                bounds2.right = defaultPosition;
                notAvailable = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        trackShape.setRelativeBounds(bounds2);
        Paint paint = trackShape.getPaint();
        paint.setColor(notAvailable ? inactiveColor : highlightColor);
        // value label
        String inactiveText = null;
        if (notAvailable) {
            inactiveText = UiUtils.getString2(StringIds.na);
        } else {
            inactiveText = property.format(value);
        }
        // The value label starts 0.05 to the right of the track end, so it sits just past the
        // filled part.
        Layer<String> label2 = createTrackLabel(inactiveText, bounds2, labelSize - 0.1F);
        sliderView.addMarker(label2);
        // The target end is saved, then bounds2 is collapsed to zero width, so the track is drawn
        // empty until the stepper moves it.
        float right = bounds2.right;
        float left = bounds2.left;
        bounds2.right = left;
        // The Stepper goes from left to right in 28 steps. Example: left 0.08 and right 0.39 give
        // an increment of 0.31 / 28 ≈ 0.0111. A missing value passes the fixed "na" text;
        // otherwise null, so draw formats each step.
        s = new SliderEntry(left, (right - left) / 28F, right, property, bounds2, bounds, label2, sliderView,
                notAvailable ? inactiveText : null);
        // Only the recommended row gets a listener, so only its layout moves the comparison label.
        if (comparisonEnabled && listener != null) {
            sliderView.addOnLayoutChangeListener(listener);
        }
        return s;
    }

    /**
     * Create header row for property "card part"
     */
    public View createHeaderRow(GridLayout container, int row, DeviceProperty property) {
        // The header spans both columns and has the medium top margin to separate property blocks.
        View parent = UiUtils.inflateView(LayoutIds.view_device_property_header_row);
        TextView title = (TextView) parent.findViewById(ResIds.title_text);
        title.setText(property.name());
        title.setTypeface(AppTheme.getRegularTypeface());
        title.setTextColor(AppTheme.getTextColor());
        GridLayout.LayoutParams params = gridParams(row, 0, 2);
        params.topMargin = headerTopMargin;
        container.addView(parent, params);
        return parent;
    }

    /**
     * Adds color circle and short result text to device property card part in comparison mode.
     *
     * @param container Container to contain new label
     * @param myValue   value of my device (normalized)
     * @param recValue  best (recommended) value for property (normalized)
     */
    public void addComparisonLabel(ViewGroup container, @NonNull Float myValue, @NonNull Float recValue) {
        // Shows the container, then adds a filled circle and a short text. A zero my-value gives
        // "much_better" in the neutral color, and a zero recommended value gives it in worseColor.
        // Both zero checks come before the division, so it never divides by zero.
        if (myValue != null && recValue != null) {
            container.setVisibility(View.VISIBLE);
            // colored circle indicator
            CompositeView circle = new CompositeView(container.getContext(), null);
            PathShape pathShape = new PathShape<>();
            pathShape.setRelativeBounds(new RelativeRect(0F, 0F));
            pathShape.setPathProvider((Function<Rect, Path>) PathShape::circlePath);
            pathShape.setWidthFlag((byte) 11);
            Paint color = pathShape.getPaint();
            color.setStyle(Paint.Style.FILL_AND_STROKE);
            circle.addLayer(pathShape);
            // The circle is a square whose side is the text_12 dimension in pixels.
            int dp10 = UiUtils.getDimensionPixelSize2(DimenIds.text_12);
            container.addView(circle, ViewFactory.createLayoutParams(dp10, dp10));
            String text;
            if (myValue == 0F) {
                text = UiUtils.getString2(StringIds.much_better);
                color.setColor(neutralColor);
            } else if (recValue == 0F) {
                text = UiUtils.getString2(StringIds.much_better);
                color.setColor(worseColor);
            } else {
                // The larger value is divided by the smaller, so the ratio is always at least 1.
                // Example: my 2 and recommended 3 give 1.5, shown as "1.5" in the template, in the
                // neutral color because recommended is larger.
                float x = recValue > myValue ? recValue / myValue : myValue / recValue;
                if (x == 1F) {
                    text = UiUtils.getString2(StringIds.even);
                    color.setColor(neutralColor);
                } else {
                    color.setColor(recValue > myValue ? neutralColor : worseColor);
                    String multi = Formats.formatDigits(x, 1);
                    String.format("%.1f", Float.valueOf(x));
                    text = String.format(UiUtils.getString2(StringIds.comparison_template), multi);
                }
            }
            final TextView textView = ViewFactory.createTextView(text, UiUtils.getDimensionPixelSize2(DimenIds.text_11), Color.BLACK);
            textView.setTypeface(FontCache.getBoldTypefaceOrLoad());
            final LinearLayout.LayoutParams params = ViewFactory.createLinearLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.leftMargin = UiUtils.getDimensionPixelSize2(DimenIds.margin_tiny);
            container.addView(textView, params);
            textView.setText(text);
            // The text takes the same color that was chosen for the circle.
            textView.setTextColor(color.getColor());
        }
    }

    /**
     * The text box runs from 0.05 past the track end to the right edge. Auto sizing is off, so the
     * theme's text size is used.
     */
    Layer<String> createTrackLabel(String text, RelativeRect trackBounds, float textSize) {
        Layer<String> label = new Layer<>(text);
        TextMarker markerRenderer = label.addText(new RelativeRect(trackBounds.right + 0.05F, 0F, 1F, 1F), UiUtils.getColor(ColorIds.gray_very_dark),
                (byte) 0);
        markerRenderer.setWidthFlag((byte) 11);
        markerRenderer.setAutoSize(false);
        theme.apply(markerRenderer);
        return label;
    }

    Path createTrackPath(Rect bounds) {
        Path p = new Path();
        // A horizontal line through the vertical middle of the bounds; integer halving, floored,
        // keeps y on a whole pixel.
        int y = ObjectUtils.floor(bounds.height() / 2);
        p.moveTo(bounds.left, y);
        p.lineTo(bounds.right, y);
        return p;
    }

    /**
     * Drives one slider's animation. draw() copies the stepper's current value into the track's
     * right edge and refreshes the value label.
     */
    class SliderEntry extends Stepper {
        DeviceProperty property;
        /**
         * updRect2 is the moving track bounds and updRect is the full track range, as passed by
         * createSliderRow.
         */
        RelativeRect updRect, updRect2;
        SliderView view;
        Layer<String> valueLabel;
        String text;

        public SliderEntry(double start, double increment, double initial, DeviceProperty property, RelativeRect updRect2, RelativeRect updRect,
                           Layer<String> valueLabel, @Nullable SliderView view, String text) {
            super(start, increment, initial);
            this.property = property;
            this.updRect2 = updRect2;
            this.updRect = updRect;
            this.valueLabel = valueLabel;
            this.view = view;
            this.text = text;
        }

        @Override
        public void draw() {
            // value is the Stepper's current position. Example: a width of 0.155 over the full
            // 0.62 is a quality of 0.25, which is quantified back to a property value so the label
            // counts up with the track.
            float right = (float) value;
            updRect2.right = right;
            float width = updRect2.getWidth();
            float refWidth = updRect.getWidth();
            double quality = (double) (width / refWidth);
            Object value = property.quantify((float) quality);
            // The first annotation is the TextMarker that createTrackLabel added.
            TextMarker marker = (TextMarker) valueLabel.getAnnotations().get(0);
            marker.setTarget(text != null ? text : property.format(value));
            // view is dereferenced here, so an entry needs a non-null view before draw runs.
            view.invalidate();
        }

    }

    /**
     * Moves the comparison label by adjusting its left margin when it starts before the slider track
     */
    class LabelLayoutListener implements View.OnLayoutChangeListener {
        View label;
        View referenceView;

        public LabelLayoutListener(View referenceView, View label) {
            this.label = label;
            this.referenceView = referenceView;
        }

        @Override
        public void onLayoutChange(View v, int clickLeft, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // Converts the track start into pixels. Example: slider left 300 and width 500 give
            // 300 + 0.08 × 500 = 340. A label that starts left of that gets a left margin of the
            // slider's left minus the title's right edge.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) UiUtils.getLayoutParams(label);
            float sliderWidth = v.getWidth();
            int testLeft = ObjectUtils.round(clickLeft + trackStart * sliderWidth);
            int labelLeft = label.getLeft();
            if (labelLeft < testLeft) {
                int delta = clickLeft - referenceView.getRight();
                params.leftMargin = delta;
            }
        }
    }
}
