/*
 * List adapter that shows each item's toString() as a single TextView per row. The items are
 * copied into a list at construction. getView builds a padded, full-width TextView the first time,
 * styles it with the optional TextStyle given to setListener, and on recycled rows only replaces
 * the text. Any failure while building a row is logged, and the incoming view is returned as it
 * was given.
 */
package selvolix.smartalytics.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.theme3.AppTheme;
import selvolix.smartalytics.theme3.TextStyle;
import selvolix.smartalytics.ui.builder.LayoutParamsFactory;
import selvolix.smartalytics.ui.builder.ViewFactory;
import selvolix.smartalytics.ui.builder.ViewProps;

import java.util.List;

public class TextListAdapter<T> extends BaseAdapter {

	protected List<T> items;
	protected TextStyle listener;

	public TextListAdapter(T... items) {
		this.items = ObjectUtils.newVector(items);
	}

	public List<T> getItems() {
		return items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public T getItem(int pos) {
		return items.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		// Ids come from hashCode, so equal items share an id and the id says nothing about the
		// item's position.
		return getItem(pos).hashCode();
	}

	@Override
	public View getView(int pos, View view, ViewGroup parent) {
		try {
			// A null item throws here; the catch below logs it, and the passed-in view, which may
			// be null, is returned.
			String text = getItem(pos).toString();
			if (view == null) {
				view = ViewFactory.textView(LayoutParamsFactory.marginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
						, 0, AppTheme.getMarginTiny())
						, text
						, ViewProps.padding(AppTheme.getMarginMedium()));
				// The style reaches only newly built views, so calling setListener later does not
				// restyle rows that already exist.
				if (listener != null) listener.apply(view);
				view.setTag(view);
			} else {
				((TextView)view).setText(text);
			}
		} catch (Throwable t) {
			Logger2.logObjects("|>sngtxtadpt getView threw", t);
		}
		return view;
	}

	public void setListener(TextStyle listener) {
		this.listener = listener;
	}

}
