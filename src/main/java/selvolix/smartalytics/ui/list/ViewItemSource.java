/*
 * Supplies menu options of view type V and data D: the full list, the current option, an accent
 * colour and a reset.
 */
package selvolix.smartalytics.ui.list;

import android.view.View;

import selvolix.smartalytics.app2.menu.MenuOptionBase;

import java.util.List;

public interface ViewItemSource<V extends View, D> {
    int getAccentColor();
    MenuOptionBase<V, D> getCurrent();
    void reset();
    List<MenuOptionBase<V, D>> getItems();
}
