package selvolix.smartalytics.cards2;

import android.view.View;

import selvolix.smartalytics.adapters.ViewFactoryAdapter;

/**
 * Base class for views that are bound to data items
 * @param <D> data type
 * @param <V> view type
 */
public abstract class ItemBinder<D, V extends View> extends ViewWrapper<V>
{
	/**
	 * called when the data object is bound
	 * @param data bound data
	 * @param index position of the data
	 */
	public abstract void bind(ViewFactoryAdapter<D> data, int index);
}
