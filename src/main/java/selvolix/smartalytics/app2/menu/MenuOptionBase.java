/*
 * inflate must run before view is used: it builds the view from layoutRes with no parent, stores
 * it in the public view field, and then calls bindViews, which subclasses override to fill the
 * view.
 */
package selvolix.smartalytics.app2.menu;

import android.content.Context;
import android.view.View;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;

import selvolix.smartalytics.app2.launch.ActivityLauncher;

/**
 * Links an option's data to the view inflated from its layout resource.
 */
public class MenuOptionBase<T extends View, D> {

    @LayoutRes
    public int layoutRes;

    protected D data;

    public T view;

    public MenuOptionBase(@LayoutRes int layoutRes, D data) {
        this.layoutRes = layoutRes;
        this.data = data;
    }

    public T inflate(Context context) {
        // The cast is unchecked, so a layout root that is not a T fails only later, where the view
        // is used as a T.
        view = (T) View.inflate(context, layoutRes, null);
        bindViews(context);
        return view;
    }

    public D getData() {
        return data;
    }

    @Nullable
    public Class<?> getDataClass() {
        // Unwraps a launcher to its activity class, returns a plain Class as it is, and returns
        // null for any other data.
        if (data instanceof ActivityLauncher)
            return ((ActivityLauncher) data).getActivityClass();
        if (data instanceof Class) return (Class<?>) data;
        return null;
    }

    public void setAction(Runnable r) {
        // NOP
    }

    public void setData(D data) {
        this.data = data;
    }

    public void bindViews(Context context) {
        // NOP, to be overridden
    }
}
