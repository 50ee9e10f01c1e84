/*
 * Contract for objects that can supply display text, which may be null.
 */
package selvolix.smartalytics.app2.items;

import androidx.annotation.Nullable;

public interface HasText {

    @Nullable
    String getText();
}
