/*
 * Gathers view-building, lookup, callable-registration and screen-tracking methods, followed by
 * aliases that forward to them under other names.
 */
package selvolix.smartalytics.ui.list;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import selvolix.smartalytics.app2.items.ActionItem;
import selvolix.smartalytics.card.render.CardRenderer;
import selvolix.smartalytics.theme3.BaseStyle;

import java.util.Map;
import java.util.concurrent.Callable;

public class ViewBuilder {
    @Nullable
    public BaseStyle getConfig() {
        throw null;
    }

    @Nullable
    public CardRenderer getHeader() {
        throw null;
    }

    @Nullable
    public ViewItemSource getFooter() {
        throw null;
    }

    @Nullable
    public View createNamedView(Context context, String viewId) {
        throw null;
    }

    @Nullable
    public View createView(
            Context context,
            ViewGroup parent,
            @Nullable ViewGroup.LayoutParams layoutParams) {
        throw null;
    }

    /**
     * The result type T is chosen by the caller; nothing here checks that it matches.
     */
    @Nullable
    public <T> T findByName(String viewId) {
        return null;
    }

    public void trackScreen(Activity activity, String screenName) {
        throw null;
    }

    @Nullable
    public Map<String, Callable<BaseStyle>> getCallables() {
        throw null;
    }

    @Nullable
    public ActionItem[] getItemArray() {
        throw null;
    }

    public void registerCallable(String callableName, Callable<?> callable) {
        throw null;
    }

    @Nullable
    public View createViewInGroup(ViewGroup group, @Nullable ViewGroup.LayoutParams layoutParams, String viewId) {
        throw null;
    }

    @Nullable
    public View createLabelView(String labelText) {
        throw null;
    }

    // The lookups callers make under other names: each is findByName.

    @Nullable
    public <T> T get(String name) {
        return findByName(name);
    }

    @Nullable
    public <T> T getResource(String name) {
        return findByName(name);
    }

    /**
     * Forwards its three arguments, unchanged, to createView.
     */
    @Nullable
    public View addView(Context context, ViewGroup parent, @Nullable ViewGroup.LayoutParams layoutParams) {
        return createView(context, parent, layoutParams);
    }

    /**
     * Forwards to createViewInGroup, with group, layoutParams and viewId in the same order.
     */
    @Nullable
    public View addAdView(ViewGroup group, @Nullable ViewGroup.LayoutParams layoutParams, String viewId) {
        return createViewInGroup(group, layoutParams, viewId);
    }

    /**
     * Forwards the label text to createLabelView.
     */
    @Nullable
    public View createBanner(String labelText) {
        return createLabelView(labelText);
    }

    /**
     * Does nothing but call trackScreen with the same activity and screen name.
     */
    public void showInterstitial(Activity activity, String screenName) {
        trackScreen(activity, screenName);
    }
}
