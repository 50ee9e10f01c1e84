/*
 * Lists installed-app statistics, one row each, showing the app's icon, label and cache size in
 * kilobytes. Icons and labels come from the PackageManager at bind time. A default cleanup icon
 * replaces an icon that can't be loaded, and "?" replaces a label that can't be loaded. Rows are
 * ActivityLinkRow views, recycled through the row object found in a view's tag.
 */
package selvolix.smartalytics.upkeepui.cards.adapters;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.core.memory.SizeUnits;
import selvolix.smartalytics.upkeep.model.AppStats;
import selvolix.smartalytics.modules.DimenRes2;
import selvolix.smartalytics.modules.DrawableRes2;
import selvolix.smartalytics.app.ui.rows.ActivityLinkRow;

import java.util.Collection;
import java.util.Vector;

public class AppStatsAdapter extends ArrayAdapter<AppStats> {
    private final PackageManager packageManager = Session.getPackageManager();
    /**
     * Icon size in pixels, read once per adapter.
     */
    int iconSize = UiUtils.getDimensionPixelSize2(DimenRes2.menu_image_size);

    public AppStatsAdapter(@NonNull Context context, Collection<AppStats> collection) {
        // The items are copied into a new Vector that the adapter works on. The layout id is 0
        // because getView builds every row itself.
        super(context, 0, new Vector<>(collection));
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        AppStats item = getItem(position);
        Drawable drawable = ObjectUtils.callOrDefaultLogged(
                ()-> packageManager.getApplicationIcon(item.info.packageName),
                UiUtils.getDrawable2(DrawableRes2.ic_cleanup_app_v));
        String title = ObjectUtils.callOrDefaultLogged(
                ()-> packageManager.getApplicationLabel(item.info.applicationInfo).toString(),
                "?");
        // The cache size is shown as whatever toKilobytes returns, with the suffix "kB".
        String cacheAmount = SizeUnits.toKilobytes(item.storage.getCacheBytes()) + "kB";

        if (convertView == null) {
            convertView = createItemView(item.info.packageName, drawable, title, cacheAmount);
        }else{
            ActivityLinkRow tag = UiUtils.getTagOfType(convertView, ActivityLinkRow.class);
            tag.bind(item.info.packageName, drawable, title, cacheAmount);
        }
        return convertView;
    }

    /**
     * Builds a fresh row, which the recycling path in getView later finds again through its tag.
     */
    View createItemView(final String packageName, final Drawable drawable, final String title, final String subtitle) {
        return new ActivityLinkRow(packageName, iconSize, drawable, title, subtitle).getView();
    }
}
