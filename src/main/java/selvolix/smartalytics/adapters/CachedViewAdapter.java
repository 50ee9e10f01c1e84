/*
 * Grid adapter that remembers, for each position, the last view it returned from getView, so
 * refreshView can push fresh data into an on-screen tile by position without the grid redrawing.
 * getView either has the item create a view or rebinds a recycled one, then files that view under
 * its new position. refreshView looks up that cached view and hands the TileContainer tagged on it
 * to the item's updater.
 */
package selvolix.smartalytics.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.grid.TileContainer;
import selvolix.smartalytics.app2.items.model.BaseItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.askerov.dynamicgrid.BaseDynamicGridAdapter;

/** Caches views & provides safer refresh
 *
 * @param <D> Datatype
 */
public class CachedViewAdapter<D> extends BaseDynamicGridAdapter<BaseItem<D>> {

	/**
	 * Maps a position to its view. getView keeps each view under a single position by removing it
	 * from any other key before storing it.
	 */
	protected Map<Integer, View> viewCache = new HashMap<>();

	public CachedViewAdapter(Context context, List<BaseItem<D>> objects, int resource) {
		super(context, objects, resource);
	}

	@Nullable
	public View getCachedView(int position) {
		return viewCache.get(position);
	}

	/**
	 * Does nothing when no view is cached for the position, for example before the grid has first
	 * asked for it.
	 */
	public void refreshView(int position) {
		View view = getCachedView(position);
		if (view != null) {
			BaseItem<D> baseItem = getItem(position);
			baseItem.runUpdater(UiUtils.getTagOfType(view, TileContainer.class), baseItem);
		}
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		BaseItem<D> item = getItem(position);
		// A missing model returns the recycled view unchanged, which may be null, and leaves the
		// cache untouched.
		if (item == null) {
			Logger2.logObjects(">mvgrdp null model @", position, " ", view);
			return view;
		} else if (view == null) {
			view = item.createView();
		} else {
			item.bindToView(view);
		}
		// A recycled view moves between positions. Dropping its old entry first stops refreshView
		// at the old position from updating a view that now shows another item.
		viewCache.values().remove(view);
		viewCache.put(position, view);
		return view;
	}
}
