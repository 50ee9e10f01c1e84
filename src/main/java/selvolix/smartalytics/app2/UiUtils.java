/*
 * Provides static helpers that read resources through the session's Context and Resources, convert
 * units, tint or copy drawables, set text paint flags and search view trees. Many methods are
 * aliases that forward to one implementation: getString2, getDimensionPixelSize2, getDrawable2 or
 * dpToPx. Changing that implementation therefore changes every alias. ViewFactory implements this
 * interface, but interface static methods are not inherited, so it still calls them as UiUtils.x.
 */
package selvolix.smartalytics.app2;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.DimenRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.device.DisplayInfo;
import selvolix.smartalytics.core.logging.Logger2;

import java.util.ArrayList;
import java.util.List;

public interface UiUtils {

    static int getColor(@ColorRes int resId) {
        return ContextCompat.getColor(Session.getContext(), resId);
    }

    /**
     * Multiplies by the display density and rounds to the nearest pixel. For example, 8 dp at
     * density 2.75 gives 22 px.
     */
    static int dpToPx(float x) {
        return Math.round(DisplayInfo.getDensity() * x);
    }

    /**
     * Uses the one-argument Resources.getDrawable, so attributes inside the drawable are not
     * resolved against any theme.
     */
    static Drawable getDrawable2(@DrawableRes int resId) {
        return Session.getResources().getDrawable(resId);
    }

    /**
     * Inflates with no parent, so layout attributes on the root take effect only once it is added
     * to a container. The unchecked cast fails where the result is assigned to a view type that
     * does not match.
     */
    static <V extends View> V inflateView(@LayoutRes int resId) {
        return (V)View.inflate(Session.getContext(), resId, null);
    }

    /**
     * Resources.getDimensionPixelSize rounds to whole pixels and keeps any nonzero size at least
     * one pixel.
     */
    static int getDimensionPixelSize2(@DimenRes int resId) {
        return Session.getResources().getDimensionPixelSize(resId);
    }

    static CharSequence getCharText(@StringRes int resId) {
        return Session.getResources().getText(resId);
    }

    static String getString2(@StringRes int resId) {
        return Session.getResources().getString(resId);
    }

    static String getString(@StringRes int resId) { return getString2(resId); }

    static String getStringFromResourceId(@StringRes int resId) { return getString2(resId); }

    static String strings(@StringRes int resId) { return getString2(resId); }

    static int getDimensionPixelSize(@DimenRes int resId) { return getDimensionPixelSize2(resId); }

    static int dimens(@DimenRes int resId) { return getDimensionPixelSize2(resId); }

    /**
     * Despite its name, this returns the rounded int pixel size, not the float that
     * Resources.getDimension returns.
     */
    static int getDimension(@DimenRes int resId) { return getDimensionPixelSize2(resId); }

    static Drawable getDrawable(@DrawableRes int resId) { return getDrawable2(resId); }

    static Drawable getDrawable3(@DrawableRes int resId) { return getDrawable2(resId); }

    static int dp2Px(float x) { return dpToPx(x); }

    /**
     * Converts scaled pixels with the current display metrics, so the user's font scale is
     * included before rounding.
     */
    static int spToPx(float x) {
        float pixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                x, DisplayInfo.getDisplayMetrics2());

        return ObjectUtils.round(pixels);
    }

    static Spanned getHtmlText(@StringRes int resId) {
        return Html.fromHtml(getString2(resId));
    }

    /**
     * Sets square bounds of size by size at the origin on the returned drawable.
     */
    static Drawable getSizedDrawable(@DrawableRes int resId, int size) {
        Drawable drawable = Session.getResources().getDrawable(resId);
        drawable.setBounds(0, 0, size, size);
        return drawable;
    }

    /**
     * mutate() on a fresh instance from the constant state keeps the colour filter from spreading
     * to other drawables loaded from the same resource. If that fails, for example because the
     * constant state is null, the untinted drawable is returned.
     */
    static Drawable getTintedDrawable(@DrawableRes int resId, int tintColor) {
        Drawable drawable = getDrawable2(resId);

        try {
            Drawable tinted = drawable.getConstantState().newDrawable().mutate();
            tinted.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
            drawable = tinted;

        } catch (Throwable error) {
            Logger2.logObjects(new Object[] {});
        }

        return drawable;
    }

    /**
     * Returns the argument itself when it has no constant state or when copying throws. Callers
     * therefore cannot assume they received a separate instance.
     */
    static Drawable copyDrawable(Drawable drawable) {
        final Drawable.ConstantState constantState = drawable.getConstantState();
        if (constantState != null) {
            try {
                drawable = constantState.newDrawable().mutate();
            } catch (Throwable error) {
                Logger2.logObjects(new Object[] { ">Ui failed to copy drawable" });
            }
        }
        return drawable;
    }

    /**
     * ORs the flag into the current paint flags, so other flags such as underline are kept.
     */
    static void strikeThrough(TextView textView) {
        int paintFlags = textView.getPaintFlags();
        paintFlags |= Paint.STRIKE_THRU_TEXT_FLAG;
        textView.setPaintFlags(paintFlags);
    }

    static Spanned fromHtml(String text) {
        return Html.fromHtml(text);
    }

    /**
     * Walks the tree breadth-first and collects every descendant that is an instance of tClass, in
     * level order; the root itself is never included. For example, a root with children A (a
     * TextView) and G, where G holds TextView B, gives [A, B] for TextView. A root that is not a
     * ViewGroup gives an empty list.
     */
    @NonNull
    static <V extends View> List<V> findChildrenOfType(
            View rootView,
            Class<V> tClass) {
        List<V> childrenOfType = new ArrayList<>();

        if (rootView instanceof ViewGroup) {
            List<ViewGroup> unmarkedChildren = new ArrayList<>();

            unmarkedChildren.add((ViewGroup)rootView);

            ViewGroup viewGroup;
            do {
                // remove(0) takes the oldest queued group, which is what makes the walk
                // breadth-first.
                viewGroup = unmarkedChildren.remove(0);
                final int childCount = viewGroup.getChildCount();

                for(int i = 0; i < childCount; ++i) {
                    final View child = viewGroup.getChildAt(i);

                    if (tClass.isInstance(child))
                        childrenOfType.add((V)tClass.cast(child));

                    if (child instanceof ViewGroup)
                        unmarkedChildren.add((ViewGroup)child);
                }
            } while(!unmarkedChildren.isEmpty());

            if (viewGroup != null) {
                for(int j = 0; j < viewGroup.getChildCount(); ++j) {
                    final View grandChild = viewGroup.getChildAt(j);

                    if (tClass.isInstance(grandChild) && !childrenOfType.contains(grandChild))
                        childrenOfType.add((V)tClass.cast(grandChild));
                }
            }
        }

        return childrenOfType;
    }

    /**
     * Returns the tag only when it is an instance of clazz or of a subclass. A missing tag, or a
     * tag of another type, gives null instead of throwing.
     */
    @Nullable
    static <T> T getTagOfType(View view, Class<T> clazz) {
        Object tag = view.getTag();
        return tag == null || !clazz.isAssignableFrom(tag.getClass()) ? null : (T)tag;
    }

    /**
     * The cast is unchecked, so a wrong L fails with ClassCastException where the result is
     * assigned.
     */
    static <L extends ViewGroup.LayoutParams> L getLayoutParams(View view) {
        return (L)view.getLayoutParams();
    }

    /**
     * Applies the tint through the ImageView instead of changing the drawable, and returns the
     * same view so calls can be chained.
     */
    static ImageView tintImage(ImageView view, int color) {
        view.setImageTintList(ColorStateList.valueOf(color));
        return view;
    }

    /**
     * Works like getTintedDrawable on an existing drawable. On failure the original, untinted
     * drawable is returned.
     */
    static Drawable tintDrawable(Drawable logo, int iconColor) {
        try {
            Drawable tinted = logo.getConstantState().newDrawable().mutate();
            tinted.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
            logo = tinted;

        } catch (Throwable error) {
            Logger2.logObjects(new Object[] { });

        }

        return logo;
    }

    static Resources getResources() {
        return Session.getResources();
    }

    static RectF toRectF(Rect rect) {
        return new RectF(
                rect.left,
                rect.top,
                rect.right,
                rect.bottom);
    }

    static Rect toRect(RectF rectf) {
        final Rect rect = new Rect(
                Math.round(rectf.left),
                ObjectUtils.round(rectf.top),
                ObjectUtils.round(rectf.right),
                ObjectUtils.round(rectf.bottom)
        );
        return rect;
    }

    /**
     * ORs the flag in like strikeThrough does, so existing flags are kept.
     */
    static void underline(TextView textView) {
        int paintFlags = textView.getPaintFlags();
        paintFlags |= Paint.UNDERLINE_TEXT_FLAG;
        textView.setPaintFlags(paintFlags);
    }
}
