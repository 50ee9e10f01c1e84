/*
 * Builds and pushes home screen widget content for subclasses, which supply a layout, fill it with
 * current data in applyUpdate and adapt it to the widget's provider info in applyInfo. A full
 * refresh, from the system's onUpdate or from updateAll, first calls prepare once and then
 * rebuilds each widget id. Each rebuild creates a fresh RemoteViews, lets both hooks fill it and
 * hands it to the AppWidgetManager. Helpers draw bar bitmaps into a view and build or launch
 * intents aimed at a given class.
 */
package selvolix.smartalytics.app2.widget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.widget.RemoteViews;

import androidx.annotation.Nullable;

import com.safedk.android.utils.Logger;

import selvolix.smartalytics.core.ActivityLauncher;
import selvolix.smartalytics.core.IntentFactory;
import selvolix.smartalytics.core.logging.Logger2;

public abstract class BaseWidgetProvider extends AppWidgetProvider {


    /**
     * Returns null when the layout id is 0 or creating the views throws; if reading the info or
     * applyInfo fails, the error is ignored and the views are still returned.
     */
    public RemoteViews buildViews(Context context, int appWidgetId) {
        RemoteViews views = null;
        var layoutId = getLayoutId();

        if (layoutId != 0) {
            try {
                views = new RemoteViews(context.getPackageName(), layoutId);

                try {
                    var info = getWidgetInfo(context, appWidgetId);
                    applyInfo(info, views, context);
                } catch (Throwable e) {

                }
            } catch (Throwable e) {

            }

        }
        return views;
    }

    protected AppWidgetProviderInfo getWidgetInfo(Context context, int appWidgetId) {
        // AppWidgetManager returns null for an id it does not know, which is why applyInfo takes a
        // nullable info.
        return AppWidgetManager.getInstance(context).getAppWidgetInfo(appWidgetId);
    }

    public abstract void applyInfo(@Nullable AppWidgetProviderInfo info, RemoteViews views, Context context);

    public abstract int getLayoutId();

    public void updateWidget(Context context, int id) {
        Logger2.logObjects(">bswdgprv updating wid #", id);

        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        RemoteViews views = buildViews(context, id);
        applyUpdate(views, context, id);
        // applyInfo runs a second time after applyUpdate, here without a try block, so its
        // exceptions reach the caller.
        applyInfo(getWidgetInfo(context, id), views, context);
        manager.updateAppWidget(id, views);
    }

    public abstract void applyUpdate(RemoteViews views, Context context, int id);

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Logger2.logDebug(">bswdgprv update called");
        // prepare runs once per batch before any widget is rebuilt, so subclasses can load shared
        // data there.
        prepare();

        for (int widgetId : appWidgetIds) {
            updateWidget(context, widgetId);
        }
    }

    protected void prepare() {
    }


    public void updateAll(Context context) {
        prepare();
        // Ids are looked up by getComponentName, so it must name this provider for its widgets to
        // be found; an empty array updates nothing.
        int ids[] = AppWidgetManager.getInstance(context).getAppWidgetIds(getComponentName());
        for (int widgetId : ids) {
            updateWidget(context, widgetId);
        }
    }

    // Renders a rounded gray bar with a colored part of the given width at its right end.
    protected void drawBar(RemoteViews views, int destviewId, int color, int w, int h, int bgwidth) {
        // w and h must be positive or createBitmap throws. Example: w = 100, h = 10 and bgwidth =
        // 30 draw a gray pill over 0 to 100 and a colored one over 70 to 100.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();


        paint.setStyle(Paint.Style.FILL_AND_STROKE);

        paint.setColor(0xffdddddd);

        // h / 2 is integer division, so the corner radius is 5 for h = 10 and 4 for h = 9.
        canvas.drawRoundRect(0, 0, w, h, h / 2, h / 2, paint);

        paint.setColor(color);


        canvas.drawRoundRect(w - bgwidth, 0, w, h, h / 2, h / 2, paint);

        views.setImageViewBitmap(destviewId, bitmap);
    }

    public abstract ComponentName getComponentName();

    public static Intent createIntent(String action, Context context, Class<? extends AppWidgetProvider> toClass) {
        // Setting the component makes the intent explicit, so it reaches only the given provider
        // class with the given action.
        Intent result = new Intent(action);
        result.setComponent(new ComponentName(context, toClass));
        return result;
    }


    protected void launchActivity(Context context, Class<? extends Activity> activity) {
        Intent i = IntentFactory.activityIntentWithBundle(context, activity, (Bundle) null);
        i.setAction(Intent.ACTION_MAIN);
        startActivitySafely(i);
    }

    public static void startActivitySafely(Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lfuturedecoded/smartalytics/c/f;->startActivity(Landroid/content/Intent;)V");
        // A null intent is dropped and nothing is launched.
        if (intent == null) {
            return;
        }
        ActivityLauncher.startActivity(intent);
    }
}
