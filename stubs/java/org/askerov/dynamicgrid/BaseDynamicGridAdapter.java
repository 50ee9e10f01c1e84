/*
 * Stand-in for askerov's DynamicGrid adapter base (org.askerov.dynamicgrid.BaseDynamicGridAdapter),
 * which no registry serves: a list adapter over the grid's items with their column count; only the
 * members this app calls.
 */
package org.askerov.dynamicgrid;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseDynamicGridAdapter<T> extends BaseAdapter {

    private final List<T> items = new ArrayList<>();
    private final int columnCount;

    protected BaseDynamicGridAdapter(Context context, List<T> items, int columnCount) {
        this.columnCount = columnCount;
        if (items != null) {
            this.items.addAll(items);
        }
    }

    public List<T> getItems() {
        return items;
    }

    public void addItems(List<? extends T> newItems) {
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public int getColumnCount() {
        return columnCount;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
