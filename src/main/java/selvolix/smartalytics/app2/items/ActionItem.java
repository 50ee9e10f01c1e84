/*
 * List entry for a tappable action, holding a string-resource title, an icon, a Runnable, a
 * subtitle and an optional tag. getText resolves the title resource on every call rather than
 * storing the text. The tag is set afterwards through the chained withTag.
 */
package selvolix.smartalytics.app2.items;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.core.ObjectUtils;

public class ActionItem implements ListItem {

    @StringRes
    protected int titleRes;

    protected Drawable icon;

    protected Runnable action;

    protected String subtitle;

    public ImageView iconView;

    public TextView titleView;

    protected String tag;

    public ActionItem(String title, @StringRes int titleRes, Drawable icon, Runnable action, String subtitle) {
        this.titleRes = titleRes;
        this.icon = icon;
        this.action = action;
        this.subtitle = subtitle;
    }

    /**
     * Returns this, so the tag can be chained directly onto the constructor call.
     */
    public ActionItem withTag(String tag) {
        this.tag = tag;
        return this;
    }

    @Nullable
    @Override
    public Drawable getIcon() {
        return this.icon;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public Runnable getAction() {
        return action;
    }

    public String getTag() {
        return tag;
    }

    @Nullable
    @Override
    public String getText() {
        // Looks up titleRes through UiUtils.getString2 on each call, wrapped in
        // ObjectUtils.callOrDefaultLogged with "" given as the fallback value.
        return ObjectUtils.callOrDefaultLogged(() -> UiUtils.getString2(this.titleRes), "");
    }
}
