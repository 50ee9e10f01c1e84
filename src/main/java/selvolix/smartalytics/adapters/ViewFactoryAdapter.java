/*
 * ArrayAdapter whose rows come from ItemBinder objects made by a factory. Each new row gets a
 * fresh binder whose view carries that binder as its tag; a recycled row reuses the binder found
 * on its tag, and the binder then binds this adapter and the position. A full copy of the items is
 * kept apart from the displayed list, so filterByText can rebuild the shown rows from it. A row
 * that fails to build or bind is replaced by a red text view showing the error.
 */
package selvolix.smartalytics.adapters;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.cards2.ItemBinder;
import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.app2.items.HasText;
import selvolix.smartalytics.ui.builder.ViewFactory;
import selvolix.smartalytics.ui.builder.ViewProps;

import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;

public class ViewFactoryAdapter<D> extends ArrayAdapter<D> {

	protected List<D> items;
	/**
	 * Called once per new row; the binder it returns must have a non-null getView().
	 */
	protected Callable<? extends ItemBinder<D, ?>> viewFactory;

	public ViewFactoryAdapter(Callable<? extends ItemBinder<D, ?>> viewFactory,
							  @NonNull List<D> objects) {
		super(Session.getContext(), 0, objects);
		this.viewFactory = viewFactory;
		// A separate copy, so clear() in filterByText empties only the displayed list and never
		// the source that the filter reads.
		items = new Vector<>(objects);
	}

	protected ItemBinder createHolder() {
		// If the factory throws, the failure is logged and null comes back, so the next line
		// throws; getView catches that and shows the error row.
		ItemBinder binder = ObjectUtils.callOrDefaultLogged(() -> viewFactory.call(), null);
		binder.getView().setTag(binder);
		return binder;
	}

	@Override @NonNull
	public View getView(int pos, @Nullable View convertView, @NonNull ViewGroup parent) {
		try {
			ItemBinder rowViewHolder;
			View view;
			if (convertView == null) {
				view = (rowViewHolder = createHolder()).getView();
			} else {
				// Relies on the tag set in createHolder to recover the binder for a recycled row.
				rowViewHolder = UiUtils.getTagOfType(convertView, ItemBinder.class);
				view = convertView;
			}
			rowViewHolder.bind(this, pos);
			return view;
		} catch (Throwable t) {
			return ViewFactory.textView(t.toString(), Color.RED
					, ViewProps.textSize(14f)
					, ViewProps.padding(8)
			);
		}
	}

	/**
	 * Null or empty text shows every item. Otherwise only TextProvider items whose lower-cased
	 * text contains the lower-cased text are kept: "abc" and "ABC" both match "ABCD".
	 */
	public void filterByText(@Nullable String text) {
		clear();
		if (text != null && !text.isEmpty()) {
			for (D item : items) {
				if (item instanceof HasText) {
					// If getText returns null, the call throws inside the wrapper, is logged, and
					// the item counts as no match.
					if (ObjectUtils.callOrDefaultLogged(() -> ((HasText) item).getText().toLowerCase().contains(text.toLowerCase()), false)) {
						add(item);
					}
				}
			}
		} else {
			addAll(items);
		}
		notifyDataSetChanged();
	}
}
