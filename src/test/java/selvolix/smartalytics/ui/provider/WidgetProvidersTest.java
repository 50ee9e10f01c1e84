package selvolix.smartalytics.ui.provider;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;

import io.selvolix.zinny.R;
import selvolix.smartalytics.app.ui.widget.AlertsWidgetProvider;
import selvolix.smartalytics.app2.widget.BaseWidgetProvider;
import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.time.LocalStorage;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WidgetProvidersTest {
    Context context;
    ShadowAppWidgetManager widgets;

    @Before
    public void openStores() {
        context = RuntimeEnvironment.getApplication();
        Session.init(context);
        LocalStorage.open();
        widgets = shadowOf(AppWidgetManager.getInstance(context));
    }

    View update(BaseWidgetProvider provider) {
        int id = widgets.createWidget(provider.getClass(), provider.getLayoutId());
        View view = widgets.getViewFor(id);
        assertNotNull(provider.getClass().getSimpleName(), view);
        return view;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** J22: every widget provider fills its views. */
    @Test
    public void eachProviderUpdatesItsViews() {
        assertFalse(text(update(new BatteryWidgetProvider()), R.id.battery_autonomy_text).isEmpty());
        assertFalse(text(update(new RamWidgetProvider()), R.id.ram_free_text).isEmpty());
        assertFalse(text(update(new TrafficWidgetProvider()), R.id.days_text).isEmpty());
        assertFalse(text(update(new WidgetProvider()), R.id.battery_temp_text).isEmpty());
        update(new BoostWidgetProvider());
        update(new HealthWidgetProvider());
        ImageView firstAlert = update(new AlertsWidgetProvider()).findViewById(R.id.icon_1_image);
        assertNotNull(firstAlert.getDrawable());
    }
}
