/*
 * Single-thumb slider row for one device property, with a title, help icon and value text.
 * withProperty lays out the track in relative coordinates, places a thumb at the normalized start
 * value and runs onIndicatorChanged once, so value, its text and the shared DeviceProperties value
 * map agree from the start. Each drag calls onIndicatorChanged, which maps the thumb's x back to a
 * fraction of the track and lets the property quantify it. setCallback adds another listener for
 * the owner, and reversed moves the colored fill from the thumb's right to its left.
 */
package selvolix.smartalytics.devicebrowser;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Path;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.caverock.androidsvg.SVG;

import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.devicefilter.DeviceProperties;
import selvolix.smartalytics.evaluation.LayoutIds;
import selvolix.smartalytics.devicebrowser.ResIds;
import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.theme3.AppTheme;
import selvolix.smartalytics.tracking.Analytics2;
import selvolix.smartalytics.market.model.device.DeviceProperty;
import selvolix.smartalytics.ui.view.SliderView;
import selvolix.smartalytics.ui.view.chart.AbstractRenderer;
import selvolix.smartalytics.ui.view.chart.DragGroup;
import selvolix.smartalytics.ui.view.chart.PathShape;
import selvolix.smartalytics.ui.view.chart.RelativeRect;
import selvolix.smartalytics.convert.Function;
import selvolix.smartalytics.ui.view.chart.SvgAnnotation;

public class SliderFilter<P> extends DevicePropertyFilter<P, View>
        implements SliderView.IndicatorListener {

    public ImageView helpButton;
    public TextView titleText;
    public TextView valueText;
    public SliderView slider;
    public boolean reversed;
    /**
     * Track bounds set by setupTrack; null until withProperty runs.
     */
    protected RelativeRect range;

    /**
     * Relative to the slider's size. Initializers run in order, so the later ones derive from
     * these: indicatorBottom is 0.69, left 0.06 and right 0.94, giving a track 0.88 wide that
     * leaves half a thumb free at each end.
     */
    public float thumbWidth = 0.12f;
    public float top = 0.15f;
    public float bottom = 0.45f;
    public float indicatorBottom = bottom + 0.24f;

    public float left = thumbWidth / 2;
    public float right = 1 - left;

    public SliderFilter(int indicatorSize, int textWidth) {
        view = UiUtils.inflateView(LayoutIds.view_property_adjuster);
        // The row view carries this filter as tag, which PropertyFilterPanel.collectFilters reads
        // back.
        view.setTag(this);

        titleText = view.findViewById(ResIds.title_text);
        titleText.setTextColor(AppTheme.getTextColor());

        helpButton = view.findViewById(ResIds.help_image);
        UiUtils.tintImage(helpButton, AppTheme.getTextColor());
        helpButton.setOnClickListener(v -> Analytics2.trackName("CYNS_more_info_button"));

        slider = view.findViewById(ResIds.bottom_slider);
        slider.getLayoutParams().height = indicatorSize;
        // Registered here so every drag updates the value, apart from any owner callback.
        slider.addIndicatorListener(this);

        valueText = view.findViewById(ResIds.value_text);
        valueText.getLayoutParams().width = textWidth;

        valueText.setTextColor(AppTheme.getTextColor());
        try {
            valueText.setTypeface(AppTheme.getRegularTypeface());
        }
        catch (Throwable e) { }

    }

    @Override
    public DevicePropertyFilter withProperty(DeviceProperty<P> property, P... values) {
        this.property = property;
        updateTitle();
        setupTrack();

        // Needs range from setupTrack above. A normalized 0.5 lands at 0.06 + 0.5 × 0.88 = 0.5; if
        // normalize fails or no value is given, 0.5 is the fallback, the middle of the track.
        float indicatorPos = left + ObjectUtils.callOrDefault(() -> property.normalize(values[0]), 0.5f) * range.getWidth();
        DragGroup<String> indicator = createThumb(indicatorPos);
        slider.addIndicator(indicator);
        // Run directly so the initial value is quantified, shown and stored without a drag.
        onIndicatorChanged(indicator);
        slider.setTouchEnabled(true);
        return this;
    }

    public void updateTitle() {
        String title = property.name();
        titleText.setText(title);
    }

    public void setupTrack() {
        // range is also the frame onIndicatorChanged maps thumb positions against.
        range = new RelativeRect(left, top, right, bottom);
        PathShape track = slider.getTrackLayer();
        track.setPathProvider((Function<Rect, Path>) PathShape::halfRoundedPath);
        Paint trackPaint = track.getPaint();
        trackPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        track.setRelativeBounds(range);
    }

    @Override
    public void setCallback(Runnable targetAction) {
        slider.addIndicatorListener(slider -> targetAction.run());
    }

    protected DragGroup createThumb(float markerX) {
        float halfRange = thumbWidth / 2;
        DragGroup<String> group = new DragGroup<>("!", (byte) 1);
        AbstractRenderer<Rect> indicator = createIndicator(markerX, halfRange);
        group.addAnnotation(indicator, RelativeRect::translate, false);

        float boundsExt = 0.002f;
        PathShape<Rect> centerLine = new PathShape<>();
        centerLine.setLabel("adj boundary");
        centerLine.setRelativeBounds(new RelativeRect(markerX - boundsExt, 0, markerX + boundsExt, bottom));
        centerLine.setPathProvider(PathShape::halfRoundedPath);

        Paint boundsPaint = centerLine.getPaint();
        boundsPaint.setColor(Color.TRANSPARENT);
        boundsPaint.setStyle(Paint.Style.STROKE);
        group.addAnnotation(centerLine, RelativeRect::translate, true);

        drawLabel(group, markerX);

        return group;
    }

    /**
     * Fill bar in the action color: normally from just left of the thumb (markerX - 0.01) to the
     * track's right end, or when reversed from the left end to just past the thumb, so it overlaps
     * the thumb slightly.
     */
    protected void drawLabel(DragGroup<String> group, float markerX) {
        PathShape<Rect> centerLine = new PathShape<>();

        if (reversed) {
            centerLine.setRelativeBounds(new RelativeRect(left, top, markerX + 0.01f, bottom));
        }
        else {
            centerLine.setRelativeBounds(new RelativeRect(markerX - 0.01f, top, right, bottom));
        }

        centerLine.setPathProvider(PathShape::halfRoundedPath);

        Paint boundsPaint = centerLine.getPaint();
        boundsPaint.setColor(AppTheme.getActionColor());
        boundsPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        group.addAnnotation(centerLine, reversed ? RelativeRect::resizeBottomRight : RelativeRect::shiftTopLeft, false);
    }

    /**
     * Both branches use the same bounds, thumbWidth wide around markerX and from 0 down to
     * indicatorBottom; if the SVG asset fails, a triangle path in the action color with an 8 px
     * stroke is drawn instead.
     */
    @Nullable
    AbstractRenderer<Rect> createIndicator(float markerX, float halfRange) {
        AbstractRenderer<Rect> indicator;
        try {
            SVG indicatorSvg = SVG.getFromAsset(Session.getAssets(), "v_slider_indicator.svg");
            indicator = (AbstractRenderer) new SvgAnnotation(indicatorSvg);
            indicator.setHeightFlag((byte) 0);
            indicator.setRelativeBounds(new RelativeRect(markerX - halfRange, 0, markerX + halfRange, indicatorBottom));
        }
        catch (Exception e) {
            PathShape<Rect> centerLine = new PathShape<>();
            indicator = centerLine;
            indicator.setLabel("adj tri");
            indicator.setHeightFlag((byte) 0);
            indicator.setRelativeBounds(new RelativeRect(markerX - halfRange, 0, markerX + halfRange, indicatorBottom));
            centerLine.setPathProvider(PathShape::trianglePath);
            centerLine.setPaintProvider(rect -> {
                Paint trianglePaint = new Paint();
                trianglePaint.setStrokeWidth(8.0f);
                trianglePaint.setColor(AppTheme.getActionColor());
                return trianglePaint;
            });
        }
        return indicator;
    }

    /**
     * Maps the thumb's x into the track: at x 0.72, (0.72 - 0.06) / 0.88 = 0.75 goes to quantify.
     * The value stored in the map is what addProperty reuses when the row is rebuilt.
     */
    @Override
    public void onIndicatorChanged(DragGroup indicator) {
        float x = indicator.getPosition().x;
        float indicatorPos = x - range.left;
        float percent = indicatorPos / range.getWidth();

        value = property.quantify(percent);
        valueText.setText(property.format(value));
        DeviceProperties.getValueMap().put(property.getId(), value);
    }

}
