/*
 * Binds a view to an ActionItem: after prepare() runs, a tap on the view runs the item's action,
 * if the item supplies one.
 */
package selvolix.smartalytics.charging;

import android.view.View;

import selvolix.smartalytics.evaluation.items.ActionItem;

public class ActionCell<V extends View, D> extends ItemHolder<ActionItem<D>, V> {

    public ActionCell(V v, ActionItem<D> model) {
        super(v, model);

        prepare();

        Runnable action = model.getAction();
        if (action != null) {
            v.setOnClickListener(view -> action.run());
        }
    }

    void prepare() {
        throw null;
    }

}
