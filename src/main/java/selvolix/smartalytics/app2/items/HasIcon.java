/*
 * Contract for objects that can supply an icon Drawable, which may be null.
 */
package selvolix.smartalytics.app2.items;

import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;

public interface HasIcon {

    @Nullable
    Drawable getIcon();
}
