/*
 * Shows a row of equally weighted tabs built from ActionItems, plus one indicator image, inside a
 * card-backed RelativeLayout, and colors the selected tab with the theme action color. A click
 * passes through the optional click guard. moveIndicatorTo then slides the indicator, runs the
 * tab's action unless silent, tints the tab, sends its subtitle to analytics and calls the tab
 * listener. Selecting by key places the indicator at once without any of that, retrying after
 * layout while tabs have no size.
 */
package selvolix.smartalytics.cards2;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import selvolix.smartalytics.app2.DimenIds;
import selvolix.smartalytics.app2.IconRes;
import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.ui.builder.LayoutParamsFactory;
import selvolix.smartalytics.ui.builder.ViewFactory;
import selvolix.smartalytics.ui.builder.ViewProps;
import selvolix.smartalytics.app2.items.ActionItem;
import selvolix.smartalytics.theme3.AppTheme;
import selvolix.smartalytics.core.ActivityLauncher;
import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.action.MessageAction;
import selvolix.smartalytics.core.function.Consumer;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.tracking.Analytics2;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

public class TabBar extends ViewWrapper<RelativeLayout> implements View.OnLayoutChangeListener {
    LinearLayout tabContainer;

    /**
     * Keyed by ActionItem.getTag(); a repeated tag keeps only the last view here, though both are
     * shown.
     */
    Map<String, View> tabViews;
    ActionItem selectedTab;
    ImageView indicator;
    int selectedColor;
    /**
     * Pixels added on each side of a tab when sizing and placing the indicator.
     */
    int indicatorPadding;
    Runnable pendingLayoutAction;
    /**
     * Returning true blocks a click.
     */
    Callable<Boolean> clickGuard;
    Consumer<ActionItem> tabListener;
    boolean silent;

    public TabBar() {
        super();

        tabViews = new HashMap<>();
        indicatorPadding = UiUtils.getDimensionPixelSize2(
                DimenIds.margin_tiny);

        int screenBk = AppTheme.getScreenBkColor();
        selectedColor = AppTheme.getActionColor();

        ViewGroup.LayoutParams layoutParams = LayoutParamsFactory.layoutParams(
                new int[]{ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT});

        Drawable indicatorDrawable = UiUtils.tintDrawable(
                UiUtils.getDrawable(IconRes.bk_nav_item_sel),
                screenBk);

        // Starts at 1 by 1 pixel; moveIndicatorTo treats a width of 1 or less as not yet sized.
        indicator =
            ViewFactory.imageView(LayoutParamsFactory.relativeLayoutParams(1, 1),
                    indicatorDrawable, ImageView.ScaleType.FIT_XY);

        tabContainer =
                ViewFactory.horizontalLinearLayout(
                        LayoutParamsFactory.layoutParams(
                                new int[]{ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT}),
                        ViewProps.padding(new int[]{
                                UiUtils.getDimensionPixelSize2(
                                        DimenIds.margin_small)}));

        view = ViewFactory.relativeLayout(
                layoutParams,
                indicator,
                tabContainer,
                ViewProps.background(AppTheme.getCardDrawable()));
    }

    /**
     * Null leaves existing tabs. Otherwise the weight sum restarts at 0 and grows by 1 per tab,
     * while each tab gets width 0 and weight 1. Four tabs thus give a sum of 4 and a quarter of
     * the width each.
     */
    public TabBar setTabs(ActionItem... tabs) {
        if (tabs == null) {
            return this;
        }

        tabContainer.setWeightSum(0);
        tabContainer.removeAllViews();
        tabViews.clear();

        for (ActionItem action : tabs) {
            View tabView = createTabView(action);

            LinearLayout.LayoutParams tabParams =
                LayoutParamsFactory.linearLayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
            ViewFactory.applyProperty(
                tabParams,
                lp -> lp.weight = 1);
            tabContainer.addView(tabView, tabParams);

            expandWeightSum();
            tabViews.put(action.getTag(), tabView);
        }

        return this;
    }

    /**
     * The previous tab goes back to the text color before the new one is tinted, so only one tab
     * shows the selected color.
     */
    void selectTab(ActionItem tab) {
        if (selectedTab != null) {
            tintTab(selectedTab, AppTheme.getTextColor());
        }
        tintTab(tab, selectedColor);

        selectedTab = tab;
    }

    /**
     * Click handler of every tab view. A guard returning true stops the click and broadcasts a
     * "blocked" MessageAction instead.
     */
    void onTabClick(View view) {
        if (clickGuard != null) {
            if ((Boolean) ObjectUtils.callOrDefaultLogged(
                    () -> clickGuard.call(),
                    false)) {
                ActivityLauncher.broadcastAction(new MessageAction("blocked"));
                return;
            }
        }

        moveIndicatorTo(view);
    }

    /**
     * Tints the tab and places the indicator directly, without the guard, the tab's action,
     * analytics or the listener. A height of 0 means the tab is not laid out yet, so the call is
     * stored and repeated from onLayoutChange. Otherwise a tab at left 120 and width 80 with
     * padding 4 gives margin 116 and width 88. Exceptions are swallowed.
     */
    public void selectTabByKey(String key) {
        try {
            View tab = tabViews.get(key);

            if (tab != null) {
                selectTab(UiUtils.getTagOfType(tab, ActionItem.class));

                int h = tab.getHeight();
                if (h == 0) {
                    pendingLayoutAction = () -> {
                        selectTabByKey(key);
                    };

                    tabContainer.addOnLayoutChangeListener(this);
                } else {
                    ViewGroup.LayoutParams indicatorLp = UiUtils.getLayoutParams(indicator);
                    RelativeLayout.LayoutParams indicatorLpExt = (RelativeLayout.LayoutParams) indicatorLp;

                    indicatorLpExt.leftMargin = tab.getLeft() - indicatorPadding;
                    indicatorLpExt.width = tab.getWidth() + 2 * indicatorPadding;
                    indicatorLpExt.height = tabContainer.getHeight();

                    // A running slide is cancelled and translationX reset, because the position
                    // now lives wholly in the left margin.
                    indicator.animate().cancel();
                    indicator.setTranslationX(0);
                    indicator.setLayoutParams(indicatorLpExt);
                    indicator.invalidate();
                }
            }
        } catch (Throwable e) {
            // ignore
        }
    }

    @Override
    public void onLayoutChange(
            View v,
            int left, int top, int right, int bottom,
            int oldLeft, int oldTop, int oldRight, int oldBottom) {

        // Runs the stored retry, then unregisters so later layouts do not repeat it.
        if (pendingLayoutAction != null) {
            pendingLayoutAction.run();
        }

        tabContainer.removeOnLayoutChangeListener(this);
    }

    void expandWeightSum() {
        tabContainer.setWeightSum(1 + tabContainer.getWeightSum());
    }

    /**
     * Goes through onTabClick, so the guard, the tab's action and the listener all apply. A failed
     * lookup yields null and nothing happens.
     */
    public void clickTabByKey(String key) {
        View tab = ObjectUtils.callOrDefault(
                () -> tabViews.get(key),
                null);

        if (tab != null) {
            onTabClick(tab);
        }
    }

    /**
     * Nothing happens for a view without an ActionItem tag. Width is set only while the indicator
     * is unsized, and height follows the container whenever the two differ.
     */
    void moveIndicatorTo(View clicked) {
        ActionItem action = UiUtils.getTagOfType(clicked, ActionItem.class);
        if (action == null) {
            return;
        }

        try {
            ViewGroup.LayoutParams indicatorLp = UiUtils.getLayoutParams(indicator);
            RelativeLayout.LayoutParams indicatorLpExt = (RelativeLayout.LayoutParams) indicatorLp;

            // With leftMargin 116, a tab at left 200 and padding 4 give left 196, so the slide
            // below translates by 80.
            int left = clicked.getLeft() - indicatorPadding;

            boolean change = false;
            if (indicatorLpExt.width <= 1) {
                indicatorLpExt.width = clicked.getWidth() + 2 * indicatorPadding;
                change = true;
            }

            if (indicatorLpExt.height != tabContainer.getHeight()) {
                indicatorLpExt.height = tabContainer.getHeight();
                change = true;
            }

            if (change) {
                Logger2.log(">navhld sel ",
                        indicatorLpExt.width,
                        " - ",
                        indicatorLpExt.height,
                        " | ",
                        indicatorLpExt.leftMargin,
                        " ",
                        indicatorLpExt.rightMargin);
                indicator.setLayoutParams(indicatorLpExt);
                indicator.invalidate();
            }

            // left is the tab's left edge minus indicatorPadding. translationX is measured from the
            // current left margin, so the margin is subtracted.
            indicator.animate()
                    .translationX(left - indicatorLpExt.leftMargin)
                    .setDuration(240)
                    .setInterpolator(new AccelerateDecelerateInterpolator())
                    .start();

            // Silent mode only skips the tab's own Runnable; the indicator, tint, analytics and
            // listener still run.
            if (!silent) {
                Runnable tabAction = action.getAction();

                if (tabAction != null) {
                    tabAction.run();
                }
            }

            selectTab(action);
            Analytics2.trackName(action.getSubtitle());

            if (tabListener != null) {
                tabListener.accept(action);
            }
        } catch (Throwable e) {
            Logger2.log(">navhld tab click threw ", e);
        }
    }

    /**
     * Stores the icon and title views on the ActionItem, where tintTab finds them later. Tags the
     * container with the action so click and selection code can read it back.
     */
    public View createTabView(ActionItem action) {
        action.iconView =
            ViewFactory.imageView(
                AppTheme.tintDrawable(
                    action.getIcon()));

        action.titleView =
                ViewFactory.textView(
                        action.getText(),
                        ViewProps.textColor(AppTheme.getTextColor()),
                        ViewProps.textSize(11f),
                        ViewProps.textGravity(android.view.Gravity.CENTER),
                        AppTheme.getRegularTypeface());

        View container =
                ViewFactory.verticalLinearLayout(
                        action.iconView,
                        action.titleView);

        container.setTag(action);
        container.setOnClickListener(this::onTabClick);

        return container;
    }

    void tintTab(ActionItem action, int color) {
        action.titleView
            .setTextColor(color);

        Drawable icon = UiUtils.tintDrawable(action.getIcon(), color);
        action.iconView.setImageDrawable(icon);
    }

    public void setTabListener(Consumer<ActionItem> tabListener) {
        this.tabListener = tabListener;
    }

    /**
     * The flag is inverted: passing false makes the bar silent.
     */
    public void setSilent(boolean isSelectable) {
        silent = !isSelectable;
    }

    public void setClickGuard(@Nullable Callable<Boolean> clickGuard) {
        this.clickGuard = clickGuard;
    }

    public void setExitInterceptor(@Nullable Callable<Boolean> clickGuard) { setClickGuard(clickGuard); }

    public void setEnabled(boolean isSelectable) { setSilent(isSelectable); }

    public void setListener(Consumer<ActionItem> tabListener) { setTabListener(tabListener); }

    /**
     * Uses the click path with guard and action. The aliases below use selectTabByKey and run no
     * action; setTitle also only selects by key and changes no text.
     */
    public void selectTab(String key) { clickTabByKey(key); }

    public void select(String key) { selectTabByKey(key); }

    public void setSection(String key) { selectTabByKey(key); }

    public void setSelectedSection(String key) { selectTabByKey(key); }

    public void selectSection(String key) { selectTabByKey(key); }

    public void setCurrentScreen(String key) { selectTabByKey(key); }

    public void setTitle(String key) { selectTabByKey(key); }

    public void setScreen(String key) { selectTabByKey(key); }
}
