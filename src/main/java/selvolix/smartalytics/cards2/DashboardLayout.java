/*
 * Builds the dashboard's card column in the constructor, adding section titles and cards to
 * cardContainer in the order they appear on screen. The debug section is added only in debug
 * sessions. The phone-selection card is also kept in flowsById together with its tile, so
 * refreshFlows and openSurveyFlow can later rerun its updater against that same tile. Card clicks
 * start activities directly; service cards first store their service type in ProviderCache. The
 * lock-screen debug row posts a notification whose look is set by customizeNotification.
 */
package selvolix.smartalytics.cards2;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.RemoteViews;

import com.safedk.android.utils.Logger;

import selvolix.smartalytics.activities.InsightsActivity;
import selvolix.smartalytics.activities.SurveyActivity;
import selvolix.smartalytics.core.ActivityLauncher;
import selvolix.smartalytics.core.NotificationHelper;
import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.core.ThreadHelper;
import selvolix.smartalytics.convert.Pair;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.device.ThrowingRunnable;
import selvolix.smartalytics.devicefilter.DeviceProperties;
import selvolix.smartalytics.devicefilter.DeviceSelector;
import selvolix.smartalytics.devicefilter.ProviderCache;
import selvolix.smartalytics.cards.KpiCards;
import selvolix.smartalytics.market.activity.DeviceSelectActivity;
import selvolix.smartalytics.market.activity.ServiceProvidersActivity;
import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.ui.builder.ViewProps;
import selvolix.smartalytics.grid.TileContainer;
import selvolix.smartalytics.app2.items.model.BaseItem;

import io.selvolix.zinny.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static selvolix.smartalytics.app2.UiUtils.getString2;
import static selvolix.smartalytics.ui.builder.LayoutParamsFactory.layoutParams;
import static selvolix.smartalytics.ui.builder.ViewFactory.textView;
import static selvolix.smartalytics.theme3.AppTheme.getCardDrawable;
import static selvolix.smartalytics.theme3.AppTheme.getTextColor;
import static selvolix.smartalytics.theme3.AppTheme.getTintedDrawable;

/**
 * Dashboard screen that builds its sections and cards in display order: upgrade (with the sell and
 * repair services), compare, then debug-only entries.
 */
public class DashboardLayout extends CardListBase {
    /**
     * Maps an integer id to an item and the tile it was added as. The phone card is stored under
     * 2543 and openSurveyFlow reads that same key, so the two must stay in step.
     */
    public Map<Integer, Pair<BaseItem, TileContainer>> flowsById = new HashMap();

    public DashboardLayout(int screenWidth, int screenHeight) {
        super(screenWidth, screenHeight);
        DeviceProperties.initProperties();
        DeviceSelector.requestListings((List) null);
        // Multiplying before dividing keeps the quarter: a cardHeight of 200 gives 250, while
        // cardHeight * (5 / 4) would give 200. Only the score card uses this taller height.
        final int tileHeight = cardHeight * 5 / 4;
        this.cardContainer.addView(createSectionTitle(getString2(R.string.upgrade)));
        addCard(KpiCards.loadScoreCard(cardWidth, tileHeight));
        // Built once here, with stepIndexExtra set to 1, and reused by every click on the phone
        // card.
        final Intent phoneIntent = new Intent(Session.getContext(), DeviceSelectActivity.class);
        phoneIntent.putExtra("stepIndexExtra", 1);
        // The count shown is the lineups size, read each time the supplier runs. A click opens
        // device selection only when at least one listing exists; otherwise it does nothing.
        final BaseItem flowItem = KpiCards.createPhonesCard(
                cardWidth, cardHeight, ()-> DeviceSelector.getLineups().size(), r -> {
                    if (DeviceSelector.getListings().size() != 0) {
                        startActivityLogged(phoneIntent);
                    }
                });
        final TileContainer phoneTile = addCard(flowItem);
        final Pair<BaseItem, TileContainer> phoneFlowPair = new Pair<>(flowItem, phoneTile);
        // Stored as item plus tile so the updater can later run with the tile this card was added
        // as.
        flowsById.put(2543, phoneFlowPair);
        addServiceCard(R.string.market_service_buyback, R.drawable.ic_paid_v, "srvBuyback");
        addServiceCard(R.string.market_service_repairs, R.drawable.ic_topic_hardware_v, "srvRepair");
        this.cardContainer.addView(createSectionTitle(getString2(R.string.compare)));
        addCard(KpiCards.createStyledIconCard(
                getString2(R.string.survey_title),
                getString2(R.string.surveys_overlay_description),
                getTintedDrawable(R.drawable.ic_surveys_card_v),
                null,
                getCardDrawable(),
                cardWidth,
                cardHeight,
                r -> startActivity(SurveyActivity.class)));
        Drawable icon = getTintedDrawable(R.drawable.ic_settings_old);
        // Debug-only section after the compare section: a lock-screen test row and an
        // orange-tinted troubleshooting card.
        if (Session.isDebug()) {
            this.cardContainer.addView(createSectionTitle("Debug features"));
            this.cardContainer.addView(textView(
                    layoutParams(-1, -2),
                    "Show on Lock screen",
                    ViewProps.padding(30),
                    ViewProps.textSize(16f),
                    ViewProps.textColor(getTextColor()),
                    ViewProps.viewAction(this::onLockScreenClick),
                    ViewProps.backgroundColor(0xFFF6871F)
            ));
            addCard(KpiCards.createStyledIconCard(
                    getString2(R.string.troubleshooting),
                    "",
                    icon,
                    null,
                    UiUtils.tintDrawable(getCardDrawable(), 0xFFF6871F),
                    cardWidth,
                    cardHeight,
                    requester-> startActivity(InsightsActivity.class)));
        }
        // Checked only after every card is in the container, so the mask is applied to the
        // finished column.
        if (isInnerMaskEnabled()) {
            applyInnerMask(cardContainer, 4, cardSpacing, cardSpacing);
        }
    }

    public void onLockScreenClick(View v) {
        long millis = System.currentTimeMillis();
        // The cast binds before %, so the remainder comes from the low 32 bits of millis and may
        // be negative. Example: millis 123,456,789 gives 89 + 1,234 = 1,323.
        int notificationId = (int)millis % 100 + (int)(millis / 100_000);
        NotificationHelper.showNotification(
                "Displayed on lock screen",
                R.drawable.ic_bot,
                notificationId,
                "smartalytics_alerts",
                this::customizeNotification);
    }

    /**
     * Reruns each stored updater, first for the entries in flowsById and then for every pair in
     * cards, handing each item its own tile.
     */
    public void refreshFlows() {
        for (Pair<BaseItem, TileContainer> flowWithContainer : flowsById.values()) {
            flowWithContainer.first.runUpdater(flowWithContainer.second, flowWithContainer.first);
        }
        for (Pair<BaseItem, TileContainer> flowWithContainer : cards) {
            flowWithContainer.first.runUpdater(flowWithContainer.second, flowWithContainer.first);
        }
    }

    /** A card, built like the survey card, that opens the providers of the service type. */
    void addServiceCard(int titleRes, int iconRes, String serviceType) {
        // Each service card gets an empty description and the plain card background, and it
        // captures its own serviceType for the click.
        addCard(KpiCards.createStyledIconCard(
                getString2(titleRes),
                "",
                getTintedDrawable(iconRes),
                null,
                getCardDrawable(),
                cardWidth,
                cardHeight,
                r -> {
                    // The type is stored before the activity starts, so it is already in
                    // ProviderCache when ServiceProvidersActivity is launched.
                    ProviderCache.setServiceType(serviceType);
                    startActivity(ServiceProvidersActivity.class);
                }));
    }

    public void openSurveyFlow() {
        ThreadHelper.runSafely((ThrowingRunnable) () -> {
            // Reruns only the phone card's updater. If nothing is stored under 2543, phoneFlow is
            // null and the dereference throws inside the runnable given to runSafely.
            Pair<BaseItem, TileContainer> phoneFlow = flowsById.get(2543);
            phoneFlow.first.runUpdater(phoneFlow.second, phoneFlow.first);
        }, Logger2::logObjects);
    }

    public void customizeNotification(Notification.Builder builder) {
        // Two custom layouts: the compact one for the collapsed notification and the big one for
        // the expanded notification.
        RemoteViews bigNotificationView = new RemoteViews(
                Session.getContext().getPackageName(),
                R.layout.view_big_notif_lockscreen_battery);
        RemoteViews notificationView = new RemoteViews(
                Session.getContext().getPackageName(),
                R.layout.view_notif_lockscreen_battery);

        Bitmap bitmap = BitmapFactory.decodeResource(
                getContext().getResources(),
                R.drawable.ic_battery_health_v);

        Notification.BigPictureStyle bigPictureStyle = new Notification.BigPictureStyle().bigPicture(bitmap);
        // Public visibility lets the full content show on the lock screen, with the big picture
        // style and both custom views on the same builder.
        builder.setVisibility(Notification.VISIBILITY_PUBLIC)
                .setStyle(bigPictureStyle)
                .setCustomContentView(notificationView)
                .setCustomBigContentView(bigNotificationView);
    }

    public static void startActivityLogged(Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lfuturedecoded/smartalytics/c/f;->startActivity(Landroid/content/Intent;)V");
        // A null intent is logged first and then dropped without starting anything.
        if (intent == null) {
            return;
        }
        ActivityLauncher.startActivity(intent);
    }

    Context getContext() {
        // The root view's context; here it supplies resources for the bitmap, while the
        // notification layouts take their package name from Session's context.
        return view.getContext();
    }
}
