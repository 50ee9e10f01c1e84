/*
 * Inflates a card-styled view and offers builder methods that append text views and buttons to its
 * content container in call order. Dismissal plays a fade-and-shrink animation. Only when it ends
 * is the view hidden and each registered dismiss listener called, in the order added; OverlayStack
 * uses this hook to remove the card. The root touch listener consumes every touch, so taps on the
 * card never fall through to the layer behind it. Subclasses call super() first because every
 * builder method writes into views the constructor looks up.
 */
package selvolix.smartalytics.cards2;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import selvolix.smartalytics.app2.DimenIds;
import selvolix.smartalytics.app2.IconRes;
import selvolix.smartalytics.app2.LayoutIds;
import selvolix.smartalytics.app2.ResIds;
import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.app2.ViewFactory;
import selvolix.smartalytics.ui.builder.ViewProps;
import selvolix.smartalytics.theme3.AppTheme;
import selvolix.smartalytics.core.function.Consumer;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.convert.Pair;
import selvolix.smartalytics.ui.view.FullyRoundedButton;
import selvolix.smartalytics.ui.view.chart.BorderRenderer;
import selvolix.smartalytics.ui.view.chart.RelativeRect;
import selvolix.smartalytics.ui.view.chart.TextMarker;

import java.util.List;
import java.util.Vector;

public class Overlay extends ViewWrapper<ViewGroup> implements View.OnTouchListener, View.OnAttachStateChangeListener {
    public LinearLayout contentContainer;
    public ImageView closeButton;
    public TextView titleText;

    protected TextView titleView;
    /**
     * Called from onDismissed in insertion order; a Vector, so additions are synchronized.
     */
    protected List<Consumer<Overlay>> dismissListeners;
    /**
     * Milliseconds for the dismiss animation, 300 unless a subclass changes it.
     */
    protected int animationDuration;

    public Overlay() {
        view = UiUtils.inflateView(LayoutIds.view_overlay);

        AppTheme.getCardRadius();
        Drawable background = AppTheme.getCardDrawable();
        view.setBackground(background);

        // Because onTouch returns true, touches inside the card count as consumed and never reach
        // the parent OverlayStack's background listener, which would dismiss the top overlay.
        view.setOnTouchListener(this);
        view.addOnAttachStateChangeListener(this);

        contentContainer = (LinearLayout) view.findViewById(ResIds.scrollable_group);

        closeButton = (ImageView) view.findViewById(ResIds.close_button);
        closeButton.setImageDrawable(
                AppTheme.getTintedDrawable(
                        IconRes.ic_close_v));

        closeButton.setOnClickListener(this::dismiss);

        titleText = (TextView) view.findViewById(ResIds.title_text);
        titleText.setTextColor(
                AppTheme.getTextColor());

        dismissListeners = new Vector<>();
        animationDuration = 300;
    }

    /**
     * A null size falls back to the text_16 dimension and a null color to the theme text color,
     * and the size is applied in pixels. The first text view ever added is kept as titleView,
     * which getTextView returns and SearchOverlay relies on, so call order decides which view that
     * is.
     */
    public TextView addText(CharSequence text, @Nullable Integer textSize, @Nullable Integer textColor) {
        textSize = textSize == null ? UiUtils.getDimensionPixelSize2(DimenIds.text_16) : textSize;
        textColor = textColor == null ? AppTheme.getTextColor() : textColor;

        TextView textView = selvolix.smartalytics.ui.builder.ViewFactory.textView(
                text,
                ViewProps.textColor(textColor),
                ViewProps.textGravity(android.view.Gravity.LEFT));

        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        contentContainer.addView(textView);

        if (this.titleView == null) {
            titleView = textView;
        }

        return textView;
    }

    /**
     * The View parameter lets this serve as a click listener, and OverlayStack passes null. Alpha
     * and both scales run to 0 over animationDuration on a linear curve. Removal waits for the end
     * action, so the overlay stays in place and in any stack until the animation finishes.
     */
    public void dismiss(View ignored) {
        view.animate()
                .setDuration(animationDuration)
                .setInterpolator(new LinearInterpolator())
                .alpha(0)
                .scaleX(0)
                .scaleY(0)
                .withEndAction(this::onDismissed)
                .start();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Logger2.log(">ovhld : touched root ");
        return true;
    }

    @Override
    public void onViewAttachedToWindow(View v) {

    }

    @Override
    public void onViewDetachedFromWindow(View v) {

    }

    public TextView getTextView() {
        return titleView;
    }

    /**
     * Runs as the animation's end action. The view is hidden first, and then OverlayStack's
     * listener takes it out of the stack and its parent.
     */
    protected void onDismissed() {
        view.setVisibility(View.GONE);

        for (Consumer<Overlay> listener : dismissListeners) {
            listener.accept(this);
        }
    }

    /**
     * Appends a full-width button of the given pixel height with an xlarge top margin. A null
     * bkColor keeps the background layer's own color, but the background is filled either way.
     * Unlike the pair buttons, the text is also set as the marker's label and no aspect ratio is
     * applied.
     */
    public FullyRoundedButton addButton(String text, int textColor, @Nullable Integer bkColor, int height) {
        Context context = view.getContext();
        FullyRoundedButton button = new FullyRoundedButton(context, null);
        TextMarker textMarker =
            button.addTextLayer(
                text,
                textColor,
                new RelativeRect(0.20f, 0.40f, 0.80f, 0.65f));

        textMarker.setLabel(text);
        textMarker.setGravity(android.view.Gravity.CENTER);

        BorderRenderer bk =
            button.getBackgroundLayer();
        if (bkColor != null) {
            bk.setColor2(bkColor);
        }

        bk.setFilled(true);

        ViewGroup.MarginLayoutParams markerParams = ViewFactory.createMarginLayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            height);
        markerParams.topMargin = UiUtils.getDimensionPixelSize2(DimenIds.margin_xlarge);

        contentContainer.addView(button, markerParams);

        return button;
    }

    /**
     * Adds a horizontal row with weight sum 1 and an xlarge top margin, then fills it left to
     * right with the negative button, an empty text view as spacer, and the positive button.
     * Weights 0.4, 0.2 and 0.4 add up to that sum, so spare width goes equally to the two buttons
     * and half as much to the gap.
     */
    public Pair<FullyRoundedButton, FullyRoundedButton> addButtonPair(
        String negaText, int negaTextColor, @Nullable Integer negaBkColor, int height,
        String posText, int posTextColor, @Nullable Integer posBkColor) {

        // add horizontal one
        LinearLayout horizontal = new LinearLayout(view.getContext());
        horizontal.setOrientation(LinearLayout.HORIZONTAL);
        horizontal.setWeightSum(1);
        horizontal.setGravity(android.view.Gravity.CENTER);

        ViewGroup.MarginLayoutParams horizontalParams =
                ViewFactory.createLinearLayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        horizontalParams.topMargin = UiUtils.getDimensionPixelSize2(DimenIds.margin_xlarge);
        contentContainer.addView(horizontal, horizontalParams);

        Context context = view.getContext();
        FullyRoundedButton negaButton = new FullyRoundedButton(context, null);
        TextMarker negaTextLayer =
            negaButton.addTextLayer(
                negaText,
                negaTextColor,
                new RelativeRect(0.20f, 0.40f, 0.80f, 0.65f));
        negaTextLayer.setGravity(android.view.Gravity.CENTER);

        BorderRenderer bk = negaButton.getBackgroundLayer();
        // A null color leaves the default background color; the fill is enabled regardless.
        if (negaBkColor != null) {
            bk.setColor2(negaBkColor);
        }

        bk.setFilled(true);
        negaButton.setAspectRatio(5);

        ViewGroup.LayoutParams negaParams =
            ViewFactory.createLinearLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                height);
        ((LinearLayout.LayoutParams)negaParams).weight = 0.4f;
        horizontal.addView(negaButton, negaParams);

        TextView spacing = ViewFactory.createTextView("", 0, 0);
        ViewGroup.LayoutParams spacingParams =
            ViewFactory.createLinearLayoutParams(
                0,
                height);
        ((LinearLayout.LayoutParams)spacingParams).weight = 0.2f;
        horizontal.addView(spacing, spacingParams);

        FullyRoundedButton posButton = new FullyRoundedButton(context, null);

        TextMarker posButtonTextLayer =
                posButton.addTextLayer(
                        posText,
                        posTextColor,
                        new RelativeRect(0.20f, 0.40f, 0.80f, 0.65f));
        posButtonTextLayer.setGravity(android.view.Gravity.CENTER);

        bk = posButton.getBackgroundLayer();

        if (posBkColor != null) {
            bk.setColor2(posBkColor);
        }

        bk.setFilled(true);
        posButton.setAspectRatio(5);

        ViewGroup.LayoutParams posButtonParams =
                ViewFactory.createLinearLayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        height);
        ((LinearLayout.LayoutParams)posButtonParams).weight = 0.4f;
        horizontal.addView(posButton, posButtonParams);

        return new Pair<>(negaButton, posButton);
    }

    /**
     * Each listener added runs on every later dismissal of this overlay.
     */
    public void addDismissListener(Consumer<Overlay> listener) {
        this.dismissListeners.add(listener);
    }

    /**
     * Sets the layout's title view, which is separate from the titleView that getTextView returns;
     * returns this for chaining.
     */
    public Overlay setTitle(String value) {
        titleText.setText(value);
        return this;
    }
}
