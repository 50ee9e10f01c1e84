/*
 * Configures the app's pluggable UI and ad hooks by overriding ViewBuilder. A static map from
 * names to factories supplies objects on demand, while the overrides build the drawer menu, the
 * bottom navigation items, banner and native ad views, and text and button styles. The static
 * block fills the map and sets AppState's main activity class when the class loads, before any
 * instance method can run. findByName consults the map first and falls back to the ViewBuilder
 * lookup. Two lazily created singletons back the data store and in-app store entries.
 */
package selvolix.smartalytics.config2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import selvolix.smartalytics.action.ActivityAction;
import selvolix.smartalytics.activities.IAPActivity;
import selvolix.smartalytics.activities.MainActivity;
import selvolix.smartalytics.activities.SurveyActivity;
import selvolix.smartalytics.ads.AdManager;
import selvolix.smartalytics.ads.BannerAdPresenter;
import selvolix.smartalytics.ads.GoogleAdsHelper;
import selvolix.smartalytics.ads2.AppLovinAds;
import selvolix.smartalytics.app.AdvertisingSmidGenerator;
import selvolix.smartalytics.app.ProSubscriptionStore;
import selvolix.smartalytics.app.SmidGenerator;
import selvolix.smartalytics.app.wallet.InAppStore;
import selvolix.smartalytics.bot.AppBootstrap;
import selvolix.smartalytics.core.ActivityLauncher;
import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.card.PhoneMatchingCard;
import selvolix.smartalytics.card.render.CardRenderer;
import selvolix.smartalytics.cards.DevSpecsHolderFactory;
import selvolix.smartalytics.cards.DeviceStatusController;
import selvolix.smartalytics.cards2.BrightnessPermissionCard;
import selvolix.smartalytics.cards2.SearchOverlay;
import selvolix.smartalytics.activities.CoverageActivity;
import selvolix.smartalytics.cards2.WidgetPromoCard;
import selvolix.smartalytics.charging.FeedPrepPanel;
import selvolix.smartalytics.charging.PersonaPickerPopup;
import selvolix.smartalytics.convert.Function;
import selvolix.smartalytics.devicebrowser.EvalStatusView;
import selvolix.smartalytics.eval.activity.EvaluationActivity;
import selvolix.smartalytics.favorites.FavoritesChooser;
import selvolix.smartalytics.app2.FontCache;
import selvolix.smartalytics.app2.AppState;
import selvolix.smartalytics.app2.MainMenu;
import selvolix.smartalytics.app2.ReviewPopup;
import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.app2.items.ActionItem;
import selvolix.smartalytics.app2.menu.MenuOption;
import selvolix.smartalytics.upkeepui.cards.ChatbotRedirectCard;
import selvolix.smartalytics.overlay.popup.PaywallOverlay;
import selvolix.smartalytics.overlay.popup.SurveyOverlay;
import selvolix.smartalytics.chat.activity.ChatActivity;
import selvolix.smartalytics.support.activity.SupportActivity;
import selvolix.smartalytics.theme3.BaseStyle;
import selvolix.smartalytics.theme3.ButtonStyle;
import selvolix.smartalytics.theme3.TextStyle;
import selvolix.smartalytics.tool.core.LicenseManager;
import selvolix.smartalytics.ui.list.ViewBuilder;
import selvolix.smartalytics.ui.list.ViewItemSource;
import selvolix.smartalytics.upkeep.activity.UpkeepActivity;

import io.selvolix.zinny.R;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

public class AppModuleConfig extends ViewBuilder {
    /**
     * Static, so entries added through registerCallable on any instance are visible to every
     * instance and replace built-in entries with the same key.
     */
    static Map<String, Callable<?>> factories;
    /**
     * Created on first use by getDataStore and reused afterwards.
     */
    static SmidGenerator dataStore;
    /**
     * Created on first use by getInAppStore and reused afterwards.
     */
    static InAppStore inAppStore;

    static {
        factories = new HashMap<>();
        // Each entry is a Callable that runs only when findByName asks for its key, so most
        // entries build a new object on every lookup.
        factories.put(
                "ui_SmidOpsDescriptor",
                () -> getDataStore());

        factories.put(
                "ui_botDrwRes",
                () -> UiUtils.getDrawable(R.drawable.ic_bot));

        factories.put(
                "ui_InAppStore",
                () -> getInAppStore());

        // The panel receives a callback that does nothing, plus the count 4.
        factories.put(
                "ui_LiveFeedSetupHolder",
                () -> new FeedPrepPanel(
                        AppModuleConfig::noOp,
                        4
                ));

        factories.put(
                "ui_PaywallPopupHolder",
                () -> new PaywallOverlay());

        factories.put(
                "ui_ReviewPopupHolder",
                () -> new ReviewPopup());

        factories.put(
                "ui_WidgetPopupHolder",
                () -> new WidgetPromoCard());

        factories.put(
                "ui_SurveysPopupHolder",
                () -> new SurveyOverlay());

        factories.put(
                "ui_PermissionExplanationPopupHolder",
                () -> new BrightnessPermissionCard());

        factories.put(
                "ui_FavoritePickerPopupHolder",
                () -> new FavoritesChooser());

        factories.put(
                "ui_MarkdownPopupHolder",
                () -> new SearchOverlay());

        factories.put(
                "ui_AiPersonasSelPopupHolder",
                () -> new PersonaPickerPopup());

        // A method reference, so DevSpecsHolderFactory.create is invoked anew on each lookup.
        factories.put(
                "ui_devSpecsGlHolderCreator",
                DevSpecsHolderFactory::create);

        factories.put(
                "eval_scoreCardModel",
                () -> new PhoneMatchingCard());

        // Reads DeviceStatusController.statusNewFlag at lookup time, so callers see its current
        // value rather than the value at class load.
        factories.put(
                "ui_devStatusNewPref",
                () -> DeviceStatusController.statusNewFlag);

        factories.put(
                "market_evalStatus",
                () -> createEvaluationStatus());

        // Returns whatever task AppBootstrap holds when the lookup happens.
        factories.put(
                "upkeep_BoostCallback",
                () -> AppBootstrap.getWidgetRefreshTask());

        factories.put(
                "upkeep_Callback",
                () -> createChatHolder());

        factories.put(
                "upkeep_NotificationIcon",
                () -> botNotificationIcon());

        factories.put(
                "upkeep_NotificationIconSmall",
                () -> botNotificationIconSmall());

        factories.put(
                "ui_licenseChecker",
                () -> licenseChecker());

        // The cast gives the lambda an explicit Callable<Function> type; the Function it returns
        // maps an object to a license banner view or to null.
        factories.put(
                "ui_licenseWall_Creator",
                (Callable<Function>)
                        () -> LicenseBannerFactory.asFactory());

        // Runs once, when the class is loaded, setting the activity class recorded as main and
        // clearing AppState's initialized flag.
        AppState.mainActivityClass = IAPActivity.class;
        AppState.initialized = false;
    }

    /**
     * Builds the chatbot prompt card for the "upkeep_Callback" key: a bot icon, a blue "ask"
     * button with white text, and an intent that opens ChatActivity with the BATTERY_HOT chat
     * topic.
     */
    public static ChatbotRedirectCard createChatHolder() {
        ChatbotRedirectCard holder = new ChatbotRedirectCard();
        holder.getIconImage().setImageResource(R.drawable.ic_bot);
        TextView button = holder.getOpenButton();
        button.setText(R.string.ask);
        button.setBackgroundColor(Color.BLUE);
        button.setTextColor(Color.WHITE);
        // Uses Session.getContext(), so the session context has to be set before this factory is
        // looked up.
        Intent intent = new Intent(Session.getContext(), ChatActivity.class);
        intent.putExtra("chatTopicExtra", "BATTERY_HOT");
        holder.setIntent(intent);
        return holder;
    }

    /**
     * Creates the evaluation status view; clicking it broadcasts an action that launches
     * EvaluationActivity instead of starting it directly.
     */
    public static EvalStatusView createEvaluationStatus() {
        EvalStatusView evalStatus = new EvalStatusView();
        evalStatus.setClickListener(()-> ActivityLauncher.broadcastAction(
                new ActivityAction(EvaluationActivity.class)));
        return evalStatus;
    }

    /**
     * Empty callback passed to FeedPrepPanel.
     */
    static void noOp() {

    }

    /**
     * Returns the shared ProSubscriptionStore, creating it on the first call.
     */
    public static InAppStore getInAppStore() {
        if(inAppStore == null) {
            inAppStore = new ProSubscriptionStore();
        }

        return inAppStore;
    }

    /**
     * Returns the shared AdvertisingSmidGenerator, creating it on the first call.
     */
    public static SmidGenerator getDataStore() {
        if(dataStore == null) {
           dataStore = new AdvertisingSmidGenerator();
        }

        return dataStore;
    }

    /**
     * Adds or replaces a factory in the shared static map; a later call with the same name wins.
     */
    @Override
    public void registerCallable(String name, Callable<?> callable) {
        factories.put(name, callable);
    }

    /**
     * Returns null below API 23 (M), the level at which android.graphics.drawable.Icon was added,
     * so callers must accept a null icon.
     */
    @Nullable
    public static Icon botNotificationIcon() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return null;
        }

        return Icon.createWithResource(Session.getContext(), R.drawable.ic_bot);
    }

    @Nullable
    public static Icon botNotificationIconSmall() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return null;
        }

        return Icon.createWithResource(Session.getContext(), R.drawable.ic_menu_bot);
    }

    /**
     * The returned Callable calls LicenseManager.isExpired each time it runs, so the answer
     * reflects the license state at call time, not at creation.
     */
    public static Callable<Boolean> licenseChecker() {
        return LicenseManager::isExpired;
    }

    /**
     * Starts from the MainMenu items and inserts five entries at positions 1 through 5 in order,
     * so each insert lands right after the previous one and the menu's first item stays first. If
     * the list began as A, B, it ends as A, chat, upkeep, survey, support, coverage, B. The insert
     * at index 1 needs at least one existing item.
     */
    @Nullable
    @Override
    public ViewItemSource getFooter() {
        ViewItemSource dataSource = new MainMenu();
        dataSource.getItems().add(
                1,
                new MenuOption(
                        ChatActivity.class,
                        R.string.menu_option_assistance,
                        R.drawable.ic_menu_bot_v));

        dataSource.getItems().add(
                2,
                new MenuOption(
                        UpkeepActivity.class,
                        R.string.feature_boost,
                        R.drawable.ic_menu_boost_v));

        dataSource.getItems().add(
                3,
                new MenuOption(
                        SurveyActivity.class,
                        R.string.survey_title,
                        R.drawable.ic_surveys_card_v));

        dataSource.getItems().add(
                4,
                new MenuOption(
                        SupportActivity.class,
                        R.string.support_title,
                        R.drawable.ic_family_support_v));

        // The coverage map is a drawer screen titled by its menu entry's text.
        dataSource.getItems().add(
                5,
                new MenuOption(
                        CoverageActivity.class,
                        R.string.menu_option_coverage_map,
                        R.drawable.ic_map_v));

        return dataSource;
    }

    /**
     * Delegates to GoogleAdsHelper, which receives the settings name along with the parent and
     * params.
     */
    @Nullable
    @Override
    public View createViewInGroup(ViewGroup parent, @Nullable ViewGroup.LayoutParams layoutParams, String settingName) {
        return GoogleAdsHelper.addBanner(parent, layoutParams, settingName);
    }

    @Nullable
    @Override
    public View createView(Context context, ViewGroup parent, @Nullable ViewGroup.LayoutParams layoutParams) {
        // Uses AppLovin banners with a minimum height of 90; the result is null until
        // AppLovinAds.initialize() has run.
        return AppLovinAds.createBanner(context, parent, layoutParams, 90);
    }

    @Nullable
    @Override
    public CardRenderer getHeader() {
        // Returns a new presenter on each call.
        return new BannerAdPresenter();
    }

    @Nullable
    @Override
    public View createLabelView(String settingName) {
        // Native ad views come from GoogleAdsHelper, keyed by the settings name.
        return GoogleAdsHelper.createNativeAdView(settingName);
    }

    // a registered factory wins over the default lookup
    @Nullable
    @Override
    public <T> T findByName(String optional) {
        // For an unknown name, factories.get yields null and calling call on it throws inside the
        // lambda given to callOrDefault, whose fallback here is null. The cast to T is unchecked,
        // so a factory result of the wrong type fails only where the caller uses it.
        T result = ObjectUtils.callOrDefault(
                () -> (T)factories.get(optional).call(),
                null);

        // A factory that returns null falls through to super.findByName, just like a missing key.
        if(result != null) {
            return result;
        }

        return super.findByName(optional);
    }

    @Override
    public void trackScreen(Activity activity, String screenName) {
        // Every screen report is passed to AdManager together with the activity and screen name,
        // which may show an interstitial.
        AdManager.maybeShowInterstitial(activity, screenName);
    }

    @Nullable
    @Override
    public View createNamedView(Context context, String name) {
        // Always returns null, so no named views are produced here.
        return null;
    }

    /**
     * Builds the five bottom navigation items in a fixed order. Each item starts MainActivity with
     * a "tabIdExtra" bundle whose value equals the item's tag, for example "Checks" for index 1,
     * so the tag and the extra must stay in step when an item is added or renamed.
     */
    @Nullable
    @Override
    public ActionItem[] getItemArray() {
        ActionItem[] itemArray = new ActionItem[5];

        ActionItem dashItem = new ActionItem(
                "Dash",
                R.string.nav_dashboard,
                UiUtils.getDrawable(R.drawable.ic_nav_dashboard_v),
                ()-> ActivityLauncher.startActivity(
                        MainActivity.class,
                        bundleOf("tabIdExtra", "Dash")),
                "view_nb_dashboard");
        dashItem.withTag("Dash");
        itemArray[0] = dashItem;

        ActionItem checksItem = new ActionItem(
                "Checks",
                R.string.nav_checks,
                UiUtils.getDrawable(R.drawable.ic_nav_phone_check_v),
                ()-> ActivityLauncher.startActivity(
                        MainActivity.class,
                        bundleOf("tabIdExtra", "Checks")),
                "view_nb_phone_check");
        checksItem.withTag("Checks");
        itemArray[1] = checksItem;

        ActionItem vitalsItem = new ActionItem(
                "Vitals",
                R.string.nav_vitals,
                UiUtils.getDrawable(R.drawable.ic_nav_phone_vitals_v),
                ()-> ActivityLauncher.startActivity(
                        MainActivity.class,
                        bundleOf("tabIdExtra", "Vitals")),
                "view_nb_phone_vitals");
        vitalsItem.withTag("Vitals");
        itemArray[2] = vitalsItem;

        ActionItem internetItem = new ActionItem(
                "Internet",
                R.string.nav_internet,
                UiUtils.getDrawable(R.drawable.ic_nav_internet_v),
                ()-> ActivityLauncher.startActivity(
                        MainActivity.class,
                        bundleOf("tabIdExtra", "Internet")),
                "view_nb_internet");
        internetItem.withTag("Internet");
        itemArray[3] = internetItem;

        ActionItem toolboxItem = new ActionItem(
                "Toolbox",
                R.string.nav_toolbox,
                UiUtils.getDrawable(R.drawable.ic_nav_toolbox_v),
                ()-> ActivityLauncher.startActivity(
                        MainActivity.class,
                        bundleOf("tabIdExtra", "Toolbox")),
                "view_nb_toolbox");
        toolboxItem.withTag("Toolbox");
        itemArray[4] = toolboxItem;

        return itemArray;
    }

    /**
     * Wraps a single string extra in a new Bundle.
     */
    static Bundle bundleOf(String key, String value) {
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        return bundle;
    }

    /**
     * Returns a new map on each call, holding the settings screen text style and the evaluation
     * set button style.
     */
    @Nullable
    @Override
    public Map<String, Callable<BaseStyle>> getCallables() {
        Map<String, Callable<BaseStyle>> callables = new HashMap<>();
        callables.put(
                "app_SettingsScreen",
                () -> ThemeDefaults.defaultTextStyle()
        );

        callables.put(
                "eval_SetButton",
                () -> createSetButtonStyle()
        );

        return callables;
    }

    /**
     * White text on the bk_eval_set_button color, with the filled flag on and the FontCache
     * regular typeface.
     */
    ButtonStyle createSetButtonStyle() {
        int bkFilledColor = UiUtils.getColor(R.color.bk_eval_set_button);
        ButtonStyle style = new ButtonStyle(
                UiUtils.getColor(R.color.white),
                bkFilledColor);
        style.setAttribute(ButtonStyle.bkFilledKey, true);
        style.setAttribute(TextStyle.textTypefaceKey, FontCache.getRegularTypeface());
        return style;
    }

    /**
     * Base style using the main content text color and white.
     */
    @Override
    public BaseStyle getConfig() {
       return new BaseStyle(UiUtils.getColor(R.color.text_main_content), Color.WHITE);
    }
}
