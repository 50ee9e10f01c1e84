/*
 * Wraps an inflated selection layout, with a title, an options group and cancel and select
 * buttons, that lists items of type D. setItems empties the options group and adds one view per
 * item. That view comes from itemRenderer when one is set, or is a plain text view of the item
 * otherwise. Cancel empties selected, hides the card and tells cancelListener. Select hides the
 * card and tells selectListener, leaving selected for it to read.
 */
package selvolix.smartalytics.cards2;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import selvolix.smartalytics.convert.Function;
import selvolix.smartalytics.core.function.Consumer;
import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.ui.builder.ViewFactory;
import selvolix.smartalytics.theme3.AppTheme;

import java.util.ArrayList;
import java.util.List;

import static selvolix.smartalytics.app2.ColorIds.yellow_da;
import static selvolix.smartalytics.app2.DimenIds.margin_medium;
import static selvolix.smartalytics.app2.LayoutIds.view_selection_basic;
import static selvolix.smartalytics.app2.ResIds.cancel_button;
import static selvolix.smartalytics.app2.ResIds.options_group;
import static selvolix.smartalytics.app2.ResIds.select_button;
import static selvolix.smartalytics.app2.ResIds.title_text;
import static selvolix.smartalytics.app2.UiUtils.getColor;
import static selvolix.smartalytics.app2.UiUtils.inflateView;
import static selvolix.smartalytics.ui.builder.ViewProps.padding;
import static selvolix.smartalytics.ui.builder.ViewProps.textColor;
import static selvolix.smartalytics.ui.builder.ViewProps.textSize;
import static selvolix.smartalytics.ui.builder.ViewProps.viewAction;

public class SelectionCard<D> extends ViewWrapper<ViewGroup> {

    public SelectionCard(@Nullable String title) {
        view = inflateView(view_selection_basic);
        titleText = view.findViewById(title_text);
        titleText.setTextColor(AppTheme.getTextColor());
        cancelButton = view.findViewById(cancel_button);
        cancelButton.setOnClickListener(this::onCancelClick);
        selectButton = view.findViewById(select_button);
        selectButton.setOnClickListener(this::onSelectClick);
        optionsGroup = view.findViewById(options_group);
        // A null title leaves whatever text the inflated layout already has.
        if (title != null) {
            titleText.setText(title);
        }
        this.selected = new ArrayList<>();
        getColor(yellow_da);
    }

    protected void onCancelClick(View view) {
        // Cleared before the listener runs, so a cancel listener always sees an empty selection.
        this.selected.clear();
        this.view.setVisibility(View.GONE);
        if (cancelListener != null) {
            cancelListener.accept(this);
        }
    }

    protected void onSelectClick(View view) {
        // Hidden before the listener is called; selected is kept as it was.
        this.view.setVisibility(View.GONE);
        if (selectListener == null) {
            return;
        }
        selectListener.accept(this);
    }

    protected void bindSelection(View itemView, boolean selected) {
        throw null;
    }

    protected void onItemClick(View item) {
        throw null;
    }

    /**
     * Replaces rather than appends, since the group is emptied first. Each view is tagged with its
     * item so the view alone identifies it, and it fills the width with wrapped height. Returns
     * this for chaining.
     */
    protected SelectionCard<D> setItems(@NonNull List<D> items) {
        this.items = items;
        optionsGroup.removeAllViews();
        if (this.items != null) for (D item : this.items) {
            View itemView = createItemView(item);
            itemView.setTag(item);
            optionsGroup.addView(itemView, selvolix.smartalytics.app2.ViewFactory.createLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return this;
    }

    /**
     * With a renderer, the view also gets the item click listener and is bound with whether
     * selected holds the item, compared by equals. The fallback text view shows toString and gets
     * the same click action, but no selection binding.
     */
    public View createItemView(@NonNull D item) {
        if (itemRenderer != null) {
            View itemView = itemRenderer.apply(item);
            itemView.setOnClickListener(this::onItemClick);
            bindSelection(itemView, selected.contains(item));
            return itemView;
        }
        return ViewFactory.textView(
                item.toString(),
                viewAction(this::onItemClick),
                padding(UiUtils.getDimensionPixelSize2(margin_medium)),
                textColor(AppTheme.getTextColor()),
                textSize(20f)
        );
    }

    protected ViewGroup optionsGroup;
    protected ImageView cancelButton, selectButton;
    protected TextView titleText;
    protected List<D> items;
    /**
     * Public so the select and cancel listeners can read it; emptied on cancel.
     */
    public List<D> selected;
    public Consumer<SelectionCard> selectListener;
    public Function<D, View> itemRenderer;
    public Consumer<SelectionCard> cancelListener;
}
