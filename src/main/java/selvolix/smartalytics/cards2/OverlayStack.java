/*
 * Holds a full-screen dimmed layer added to an Activity's content, on which overlays are stacked
 * in show order and centered by default. The layer is visible only while its list holds an
 * overlay. show makes it visible and registers a dismiss listener, and that listener removes the
 * overlay and hides the layer when the list becomes empty. Touches reaching the dim background run
 * rootTouchAction, which by default dismisses the newest overlay.
 */
package selvolix.smartalytics.cards2;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import selvolix.smartalytics.app2.ColorAlpha;
import selvolix.smartalytics.app2.ColorIds;
import selvolix.smartalytics.app2.LayoutIds;
import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.app2.ViewFactory;
import selvolix.smartalytics.core.logging.Logger2;

import java.util.List;
import java.util.Vector;

public class OverlayStack extends ViewWrapper<ViewGroup> implements View.OnTouchListener {
    protected List<Overlay> overlays;
    protected Runnable rootTouchAction;

    protected int dimColor;

    public OverlayStack() {
        view = UiUtils.inflateView(LayoutIds.view_layers);

        // Replaceable through setRootTouchAction; null leaves background touches consumed but
        // otherwise ignored.
        rootTouchAction = this::dismissTop;
        view.setOnTouchListener(this);
        dimColor = ColorAlpha.withAlpha(
                UiUtils.getColor(ColorIds.gray_very_dark),
                136);
        view.setBackgroundColor(
                dimColor);

        overlays = new Vector<>();
    }

    public void attachTo(Activity activity) {
        ViewGroup.LayoutParams layoutParams =
            ViewFactory.createLayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        activity.addContentView(view, layoutParams);
        view.setVisibility(View.GONE);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Logger2.log(">lrhld : touched root ");
        if (rootTouchAction != null) {
            rootTouchAction.run();
        }

        return true;
    }

    public void setRootTouchAction(Runnable rootTouchAction) {
        this.rootTouchAction = rootTouchAction;
    }

    /**
     * The newest overlay is the last in the list. Removal waits for its dismiss animation, so a
     * second call before it ends dismisses the same overlay again, not the one below.
     */
    public void dismissTop() {
        if (overlays.isEmpty()) {
            return;
        }

        overlays.get(overlays.size() - 1)
                .dismiss(null);
    }

    ViewGroup.LayoutParams createCenteredParams() {
        RelativeLayout.LayoutParams layoutParams =
            ViewFactory.createRelativeLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        return layoutParams;
    }

    /**
     * Since removal happens at the animation's end, this returns true whenever an overlay was
     * showing, and false only when the layer was already hidden.
     */
    public boolean dismissTopAndIsVisible() {
        dismissTop();
        return view.getVisibility() != View.GONE;
    }

    public void show(Overlay overlay, @Nullable ViewGroup.LayoutParams layoutParams) {
        if (layoutParams == null) {
            layoutParams = createCenteredParams();
        }

        view.setVisibility(View.VISIBLE);
        view.addView(overlay.getView(), layoutParams);
        overlays.add(overlay);

        overlay.addDismissListener(this::onOverlayRemoved);
    }

    protected void onOverlayRemoved(Overlay removed) {
        overlays.remove(removed);
        view.removeView(removed.getView());
        if (overlays.isEmpty()) {
            view.setVisibility(View.GONE);
        }
    }
}
