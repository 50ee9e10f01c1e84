/*
 * Registers the health widget with its own layout. Updates attach no click handlers and write no
 * values, so only the layout's static content appears, and a change of options re-renders just
 * that instance.
 */
package selvolix.smartalytics.ui.provider;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.widget.RemoteViews;

import androidx.annotation.Nullable;

import selvolix.smartalytics.app2.widget.BaseWidgetProvider;
import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.core.logging.Logger2;

import io.selvolix.zinny.R;

public class HealthWidgetProvider extends BaseWidgetProvider {

    @Override
    public ComponentName getComponentName() {

        return new ComponentName(Session.getContext(), HealthWidgetProvider.class);
    }

    @Override
    public int getLayoutId() {

        return R.layout.widget_health;
    }

    /**
     * No click handler is bound, so tapping the widget sends nothing.
     */
    @Override
    public void applyUpdate(RemoteViews views, Context context, int appWidgetId) {}

    /**
     * Writes nothing into the views; the layout's own content is what appears.
     */
    @Override
    public void applyInfo(@Nullable AppWidgetProviderInfo info, RemoteViews views, Context context) {

    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                      int widgetId, Bundle newOptions) {
        Logger2.logObjects(">ramwdgprv changed widget options");
        // Re-renders only the instance whose options changed.
        updateWidget(context, widgetId);
    }
}
