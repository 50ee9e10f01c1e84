package selvolix.smartalytics.cards2;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.Arrays;
import java.util.List;

import static selvolix.smartalytics.app2.DimenIds.padding_topbar_button_h;
import static selvolix.smartalytics.app2.DimenIds.padding_topbar_button_v;
import static selvolix.smartalytics.app2.LayoutIds.view_top_bar;
import static selvolix.smartalytics.app2.ResIds.end_group;
import static selvolix.smartalytics.app2.ResIds.start_group;
import static selvolix.smartalytics.app2.ResIds.title_group;
import static selvolix.smartalytics.app2.ResIds.title_image;
import static selvolix.smartalytics.app2.ResIds.title_text;
import static selvolix.smartalytics.app2.UiUtils.inflateView;
import static selvolix.smartalytics.theme3.AppTheme.getScreenBkColor;
import static selvolix.smartalytics.theme3.AppTheme.getTextColor;

/**
 * Wraps the top bar layout: start, title and end groups, a title text and a title image.
 */
public class TopBarView extends ViewWrapper<View> {

    public TopBarView(View view) {
        this.view = view;
        titleGroup = view.findViewById(title_group);
        titleText = view.findViewById(title_text);
        titleImage = view.findViewById(title_image);
        startGroup = view.findViewById(start_group);
        endGroup = view.findViewById(end_group);
        // Icon paddings are read once here, so every later createIcon uses the same values.
        paddingHorizontal = view.getContext().getResources().getDimensionPixelSize(padding_topbar_button_h);
        paddingVertical = view.getContext().getResources().getDimensionPixelSize(padding_topbar_button_v);
        applyTheme();
    }

    public TopBarView() {
        this(inflateView(view_top_bar));
    }

    /**
     * Ignores its argument and always returns the three groups in the order start, title, end.
     * Arrays.asList gives a fixed-size list, so callers cannot add or remove entries.
     */
    @Override
    @NonNull
    public List<ViewGroup> findAllViewGroups(View view) {
        return Arrays.asList(startGroup, titleGroup, endGroup);
    }

    public TextView getTitleText() {
        return titleText;
    }

    public LinearLayout getEndGroup() {
        return endGroup;
    }

    public LinearLayout getStartGroup() {
        return startGroup;
    }

    public ViewGroup getTitleGroup() {
        return titleGroup;
    }

    public ImageView getTitleImage() {
        return titleImage;
    }

    /**
     * The middle of the bar, between the start and end groups.
     */
    public ViewGroup getCenterView() {
        return titleGroup;
    }

    /**
     * Where a screen puts its step slider: the middle of the bar.
     */
    public ViewGroup getSliderContainer() {
        return titleGroup;
    }

    /**
     * Applies theme colors only once, at construction. A later theme change needs another call.
     */
    protected void applyTheme() {
        view.setBackgroundColor(getScreenBkColor());
        titleText.setTextColor(getTextColor());
    }

    /**
     * Returns an unattached icon padded like the other bar buttons; the caller adds it to a group.
     */
    public ImageView createIcon(Drawable drawable) {
        ImageView imageView = new ImageView(titleGroup.getContext());
        imageView.setImageDrawable(drawable);
        imageView.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
        return imageView;
    }

    public TextView getTitleView() {
        return titleText;
    }

    /**
     * The start icon set by setStartIcon: a back arrow or the menu button, whichever the screen
     * put there.
     */
    public ImageView getBackButton() {
        return startButton;
    }

    /**
     * The start button; built on first use for a screen that set no start icon, in a relative
     * group of its own in the start group, so the screen can place it with relative layout params.
     */
    public ImageView getMenuButton() {
        if (startButton == null) {
            startButton = createIcon(null);
            RelativeLayout menuGroup = new RelativeLayout(startGroup.getContext());
            menuGroup.addView(startButton);
            startGroup.addView(menuGroup);
        }
        return startButton;
    }

    public ImageView getInfoButton() {
        return endButton;
    }

    /**
     * Built on first use, under the title inside the title group.
     */
    public TextView getSubtitleView() {
        if (subtitleText == null) {
            subtitleText = new TextView(titleGroup.getContext());
            subtitleText.setTextColor(getTextColor());
            titleGroup.addView(subtitleText);
        }
        return subtitleText;
    }

    /**
     * Replaces the start icon; a null drawable leaves the group empty and the button null.
     */
    public void setStartIcon(Drawable drawable) {
        if (startButton != null) startGroup.removeView(startButton);
        startButton = drawable == null ? null : createIcon(drawable);
        if (startButton != null) startGroup.addView(startButton);
    }

    public void setEndIcon(Drawable drawable) {
        if (endButton != null) endGroup.removeView(endButton);
        endButton = drawable == null ? null : createIcon(drawable);
        if (endButton != null) endGroup.addView(endButton);
    }

    /**
     * The end group, where screens put their action views (voice toggle, language label,
     * refresh icon).
     */
    public LinearLayout getActionLayout() {
        return endGroup;
    }

    public LinearLayout getActionsContainer() {
        return endGroup;
    }

    public LinearLayout getRootLayout() {
        return endGroup;
    }

    public LinearLayout getRefreshGroup() {
        return endGroup;
    }

    /**
     * The title image beside the title, which the support screen uses as its report button.
     */
    public ImageView getReportButton() {
        return titleImage;
    }

    /**
     * The whole bar, for screens that recolour it.
     */
    public View getContainer() {
        return view;
    }

    public View getBackgroundView() {
        return view;
    }

    public View getBarView() {
        return view;
    }

    public View getToolbar() {
        return view;
    }

    protected ImageView startButton, endButton;
    protected TextView subtitleText;
    protected ViewGroup titleGroup;
    protected TextView titleText;
    protected ImageView titleImage;
    protected LinearLayout startGroup, endGroup;
    protected int paddingHorizontal, paddingVertical;

    public ImageView getNavigationButton() {
        return getBackButton();
    }
}
