/*
 * Lays a list of items out in rows of a fixed column count inside a LinearLayout. Each item view
 * is inflated from a given layout and wrapped in an ItemHolder stored as its tag. Taps read that
 * tag and pass the holder's model to the listener. render needs a measured width and returns with
 * nothing built while the width is 0; once registered, onGlobalLayout reruns it after layout with
 * the same settings.
 */
package selvolix.smartalytics.charging;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

import selvolix.smartalytics.cards2.ViewWrapper;
import selvolix.smartalytics.app2.items.HasIcon;
import selvolix.smartalytics.app2.items.HasText;
import selvolix.smartalytics.theme3.ThemeRegistry;
import selvolix.smartalytics.core.function.Consumer;
import selvolix.smartalytics.evaluation.LayoutIds;

import java.util.List;

public class ItemGrid<T extends HasText & HasIcon> extends ViewWrapper<LinearLayout> implements View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener {

    protected Consumer<T> listener;
    protected List<T> items;
    protected int columns;
    @LayoutRes
    protected int layoutRes;
    protected int gravity;

    public ItemGrid(@NonNull List<T> items) {
        this.items = items;
        gravity = Gravity.START;
    }

    /**
     * Clears the container first, so each call rebuilds from scratch. The arguments are stored
     * before the width check, so onGlobalLayout can repeat the call.
     */
    public void render(LinearLayout view, @LayoutRes int layoutRes, int cols) {

        this.view    = view;
        this.layoutRes = layoutRes;
        this.columns = cols;

        view.removeAllViews();

        if (items != null && !items.isEmpty()) {

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            int  itemW = this.view.getWidth();

            int padding    = this.view.getPaddingLeft();
            int padding2   = this.view.getPaddingRight();

            // not laid out yet
            if (itemW == 0) {
                return;
            }

            // Width is split evenly after padding: 1000 px with 20 px on each side and 3 columns
            // gives 320 px per item. A column count of 0 throws ArithmeticException.
            itemW = (itemW - padding - padding2) / cols;

            int i = 0;
            LinearLayout row = null;
            View item;

            for (T model : items) {

                // A new row starts every cols items. Index i counts items across all rows.
                if (i % cols == 0) {
                    row = (LinearLayout) View.inflate(this.view.getContext(), LayoutIds.view_grid_row, null);
                    row.setOrientation(LinearLayout.HORIZONTAL);

                    // Only full rows get a weight sum. With 7 items in 3 columns, the rows at
                    // items 0 and 3 get it, and the last row, holding one item, does not.
                    if (items.size() - i >= cols) {
                        // evenly distribute cols
                        row.setWeightSum(cols);
                    }

                    row.setGravity(gravity);
                    this.view.addView(row, params);
                }

                item = View.inflate(this.view.getContext(), layoutRes, null);

                final ItemHolder<T, ?> holder = createHolder(item, model);
                // onClick reads the holder back from this tag.
                item.setTag(holder);
                item.setOnClickListener(this);
                // The grid container is a click target too. Its tag is normally not an ItemHolder,
                // so such taps are ignored.
                this.view.setOnClickListener(this);

                item.setLayoutParams(createItemParams(itemW));

                row.addView(item);

                bindItem(model);
                ++i;
            }

            // Applies the eval text theme to the TextViews of the grid once all rows exist.
            findChildrenOfTypeLogged(TextView.class, ThemeRegistry.getTheme("eval_TextTheme"));
        }
    }

    protected LinearLayout.LayoutParams createItemParams(int width) {
        return new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onClick(View v) {

        // Also fires when the grid itself is tapped outside an item (padding)

        // item?
        Object tag = v.getTag();
        ItemHolder<T, ?> holder = null;

        if (tag != null) {
            if (tag instanceof ItemHolder) {
                holder = (ItemHolder<T, ?>) tag;
            }
        }
        // listener?
        if (holder != null) {
            if (listener != null) {
                listener.accept(holder.model);
            }
        }
    }

    public void bindItem(T model) {
        // override to bind additional data
    }

    /**
     * Override to use a holder subclass. The holder binds text and icon in its constructor.
     */
    protected ItemHolder<T, ?> createHolder(View v, T model) {
        return new ItemHolder<>(v, model);
    }

    @Override
    public void onGlobalLayout() {
        // Unregisters before re-rendering, so the layout pass caused by rebuilding the rows does
        // not call this again.
        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        render(view, layoutRes, columns);
    }

    public void setListener(Consumer<T> l) {
        listener = l;
    }

    /**
     * Calls the bindItem hook again for every item without rebuilding any views.
     */
    public void bindAll() {
        for (T item : items) {
            bindItem(item);
        }
    }
}
