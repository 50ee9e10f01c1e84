/*
 * Shows an overlay that promotes the alerts home-screen widget. Its button closes the overlay and
 * asks the launcher to pin AlertsWidgetProvider. Showing the popup and tapping the button each log
 * an analytics event.
 */
package selvolix.smartalytics.cards2;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.os.Build;
import android.view.View;

import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.app2.ViewFactory;
import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.core.ThreadHelper;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.tracking.Analytics2;
import selvolix.smartalytics.app.ui.widget.AlertsWidgetProvider;

import io.selvolix.zinny.R;

public class WidgetPromoCard extends Overlay {

    public WidgetPromoCard() {
        super();
        titleText.setText(UiUtils.getString2(R.string.widget_dialog_title));
        View promoView = UiUtils.inflateView(R.layout.view_overlay_widgets);
        // The inflated layout gets full width and wrapped height inside the overlay's content
        // container.
        contentContainer.addView(promoView, ViewFactory.createLayoutParams(-1, -2));
        UiUtils.getDimensionPixelSize2(R.dimen.text_16);

        promoView.findViewById(R.id.alerts_button).setOnClickListener(this::onAlertsClicked);
    }

    /**
     * Pin requests exist only from API 26 (O); on older versions this does nothing. Any exception
     * is passed to Logger2 rather than thrown.
     */
    static void requestPinWidget(Class<? extends AppWidgetProvider> providerClass) {
        ThreadHelper.runSafely(() -> {
            AppWidgetManager mAppWidgetManager = AppWidgetManager.getInstance(Session.getContext());
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ComponentName myProvider = new ComponentName(Session.getContext(), providerClass);
                // The launcher may show its own confirmation; no callback is requested, so the
                // outcome is not observed here.
                mAppWidgetManager.requestPinAppWidget(myProvider, null, null);
            }
        }, Logger2::logObjects);
    }

    @Override
    public void onViewAttachedToWindow(View v) {
        Analytics2.trackName("view_popup_widget");
    }

    void onAlertsClicked(View button) {
        // The overlay is dismissed before the pin request so the launcher's prompt is not shown
        // behind it.
        dismiss(null);
        requestPinWidget(AlertsWidgetProvider.class);
        Analytics2.trackName("widget_alerts_clicked");
    }
}
