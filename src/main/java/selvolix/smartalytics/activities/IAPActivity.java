/*
 * Shows the Pro subscription screen: the current plan, a grid of purchasable subscription cards,
 * purchase history and Pro feature rows, and sends taps into the in-app store. onCreate builds the
 * fixed parts once. onResume asks the store to restore purchases, then 800 ms later refreshes
 * history, the current plan and the grid, in that order, because the grid reads the currentSku
 * that updateCurrentPlan sets. Leaving by back press, the close button or the exit interceptor
 * first goes through shouldShowPromo, so while the promo is due, an exit attempt shows a limited
 * offer card instead of leaving. Promo state lives in ProSubscriptionStore and also decides which
 * SKUs the grid hides.
 */
package selvolix.smartalytics.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.safedk.android.utils.Logger;

import selvolix.smartalytics.core.ActivityLauncher;
import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.core.ThreadHelper;
import selvolix.smartalytics.action.MessageAction;
import selvolix.smartalytics.tracking.Analytics2;
import selvolix.smartalytics.convert.Formats;
import selvolix.smartalytics.core.function.Consumer;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.device.ThrowingRunnable;
import selvolix.smartalytics.app.ProSubscriptionStore;
import selvolix.smartalytics.app2.FontCache;
import selvolix.smartalytics.app2.Navigation;
import selvolix.smartalytics.app2.RoundedRectDrawable;
import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.cards2.FeatureRow;
import selvolix.smartalytics.cards2.LimitedOfferCard;
import selvolix.smartalytics.cards2.Overlay;
import selvolix.smartalytics.app.wallet.InAppStore;
import selvolix.smartalytics.app.wallet.subscription.InAppSubscription;
import selvolix.smartalytics.theme3.AppTheme;
import selvolix.smartalytics.theme3.TextStyle;
import selvolix.smartalytics.ui.builder.LayoutParamsFactory;
import selvolix.smartalytics.ui.builder.ViewFactory;
import selvolix.smartalytics.ui.builder.ViewProps;
import selvolix.smartalytics.ui.activity.BaseActivity;

import io.selvolix.zinny.R;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class IAPActivity extends BaseActivity {

    /**
     * Localized plan names keyed by ISO 8601 billing periods ("P1M", "P1Y"). The map is static, so
     * the first onCreate fills it and later instances reuse it; updateCurrentPlan looks up the
     * current subscription's billing period here.
     */
    private static Map<String, String> planNames = new HashMap<>();
    ViewGroup historyGroup;
    TextView currentPlanText;
    GridLayout subsGroup;
    ViewGroup proFeaturesGroup;
    LimitedOfferCard offerHolder;
    /**
     * True when the launching intent carries the openedFromAdsConsent_Extra key, whatever its
     * value. It switches the back icon and makes updateCurrentPlan jump to the main activity once
     * a subscription is found.
     */
    private boolean openedFromAdsConsent;
    /**
     * Width given to each card of the two-column subscription grid, computed in onCreate from the
     * screen width.
     */
    private int columnWidth;
    private Paint whitePaint;
    /**
     * SKU of the first active subscription, set by updateCurrentPlan and null until then.
     * handleOpenLink compares each card against it to mark the purchased one, and
     * openSubscriptionSettings puts it into the store URL.
     */
    String currentSku;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (planNames.size() == 0) {
            planNames.put("P1M", UiUtils.getString2(R.string.monthly));
            planNames.put("P1Y", UiUtils.getString2(R.string.yearly));
        }

        setContentLayout(UiUtils.inflateView(R.layout.activity_iap));
        screenHelper.setSection("Toolbox");

        findViewById(R.id.root_group).setBackgroundColor(AppTheme.getScreenBkColor());

        openedFromAdsConsent = getIntent().hasExtra("openedFromAdsConsent_Extra");
        int topImageId = openedFromAdsConsent ? R.drawable.ic_arrow_left_white : R.drawable.ic_arrow_back_black_v;
        setTopBarTitle(getString(R.string.iap_subscriptions_available), topImageId, 0);
        // The back arrow goes through onCloseClicked, so the promo check also runs on this exit
        // path.
        topBar.getBackButton().setOnClickListener(this::onCloseClicked);

        currentPlanText = findViewById(R.id.current_plan_text);
        View groupView = findViewById(R.id.current_plan_group);
        groupView.setOnClickListener(this::openSubscriptionSettings);
        groupView.setBackground(AppTheme.getCardDrawable());
        historyGroup = findViewById(R.id.history_group);
        subsGroup = findViewById(R.id.subs_group);
        ViewGroup cardGroup = proFeaturesGroup = findViewById(R.id.pro_features_group);
        cardGroup.setBackgroundColor(AppTheme.getCardBkColor());
        int margin = UiUtils.getDimensionPixelSize2(R.dimen.margin_default);
        // Two columns share the width left after three margins (left, middle, right). For example,
        // a 1080 px screen with a 32 px margin gives (1080 - 96) / 2 = 492 px per column.
        columnWidth = (screenWidth - (margin * 3)) / 2;
        int stripeWidth = columnWidth / 8;
        whitePaint = new Paint();
        whitePaint.setColor(Color.WHITE);
        TextView view = findViewById(R.id.terms_button);
        // LinkMovementMethod is what lets the ClickableSpan set below receive taps on this
        // TextView.
        view.setMovementMethod(LinkMovementMethod.getInstance());
        try {
            String terms = UiUtils.getString2(R.string.iap_terms);
            String template = UiUtils.getString2(R.string.iap_instructions);
            String text = Formats.formatWithDefaultLocale(template, terms);
            SpannableString s = new SpannableString(text);
            // The terms text is placed into the instructions template and then located again, so
            // only that substring becomes clickable. If the formatted text does not contain it,
            // indexOf returns -1 and the text is shown without a link.
            int startIndex = text.indexOf(terms);
            if (startIndex >=0) {
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override public void onClick( @NonNull View view ) {
                        openTerms(view);
                    }
                };
                // The span covers exactly the terms substring; for example, start 20 and length 5
                // covers characters 20 to 24. EXCLUSIVE_EXCLUSIVE keeps the span from growing when
                // text is inserted at its edges.
                s.setSpan(clickableSpan, startIndex, startIndex + terms.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            view.setText(s);
        } catch (Throwable t) {
            Logger2.logObjects("@iap crt threw ", t );
        }
        // setupDesign runs through runSafely, so a styling failure is only logged and the rest of
        // onCreate still runs.
        ThreadHelper.runSafely((ThrowingRunnable) this::setupDesign, o -> Logger2.logObjects(o ));
        addProFeatures();
        // maybeShowPromo runs when the screen helper is about to exit; returning true keeps the
        // user here so the offer can be shown.
        screenHelper.setExitInterceptor( this::maybeShowPromo );
    }

    /**
     * The rows appear in proFeaturesGroup in the order of these calls.
     */
    void addProFeatures() {
        addInfoCard(R.string.iap_feature_chat_ai_title, R.string.iap_feature_chat_ai_description, R.drawable.ic_pro_feature_chat_ai_v);
        addInfoCard(R.string.iap_feature_more_coins_title, R.string.iap_feature_more_coins_description, R.drawable.ic_coin);
        addInfoCard(R.string.iap_feature_no_ads_title, R.string.iap_feature_no_ads_description, R.drawable.ic_pro_feature_no_ads_v);
        addInfoCard(R.string.iap_feature_premium_tests_title, R.string.iap_feature_premium_tests_description, R.drawable.ic_pro_feature_tests_v);
        addInfoCard(R.string.iap_comms_info_title, R.string.iap_comms_info_description, R.drawable.ic_pro_feature_comms);
        addInfoCard(R.string.fake_touch_title, R.string.fake_touch_description, R.drawable.ic_touch_shield_v);
    }

    private void setupDesign() {
        View root = findViewById(R.id.root_group);
        // Every TextView under the root gets the theme text color and bold typeface. The plan text
        // and the features title are then set again to the bold font from FontCache, which
        // overrides the theme typeface for those two.
        List<TextView> views = UiUtils.findChildrenOfType(root, TextView.class);
        TextStyle textStyle = new TextStyle(AppTheme.getTextColor(), 0,
                ObjectUtils.newHashMap(TextStyle.textTypefaceKey, AppTheme.getBoldTypeface()));
        textStyle.apply(views);
        Typeface typeface = FontCache.getBoldTypefaceOrLoad();
        currentPlanText.setTypeface(typeface);
        ((TextView)findViewById( R.id.features_title_text)).setTypeface(typeface);
    }

    void populateSubscriptionGrid()  {
        // Reads the current product list from the store on every call.
        List<InAppSubscription> subscriptions = InAppStore.applyToStore(InAppStore::getProducts);

        // The grid is rebuilt from scratch and fills left to right, wrapping when the column count
        // is reached. With two columns and three shown products the cells are (row 0, col 0,
        // LEFT), (0, 1, RIGHT) and (1, 0, LEFT).
        subsGroup.removeAllViews();
        int col = 0;
        int row = 0;
        boolean inTrialPeriod = ProSubscriptionStore.isInTrialPeriod();
        for (InAppSubscription sub : subscriptions) {
            String sku = sub.getSku();
            // Outside the trial, the promo yearly SKU is hidden. During the trial, once the promo
            // popup has been shown, the plain yearly SKU is hidden instead. Every other SKU is
            // shown.
            if ((! inTrialPeriod && "pro_yearly_wpromo_wo_trial".equals(sku))
                || ((inTrialPeriod && (ProSubscriptionStore.isPromoPopupDisplayed())
                     && "pro_yearly_wo_trial2".equals(sku)))) {
                Logger2.logObjects("@iap skipping ", sub );
                continue;
            }
            // Alignment is taken from the column before it is incremented, so even columns align
            // left and odd columns align right.
            GridLayout.Alignment alignment = col % 2 == 0 ? GridLayout.LEFT : GridLayout.RIGHT;
            GridLayout.LayoutParams params =
                selvolix.smartalytics.app2.ViewFactory.createGridLayoutParams( alignment, row, col++ );
            params.width = columnWidth;

            Logger2.logObjects(new Object[]{"@iap displaying ", sub.getJson() });

            View view = handleOpenLink(sub);
            subsGroup.addView(view, params);

            if (col >= subsGroup.getColumnCount()) {
                row++;
                col = 0;
            }
        }
    }

    /**
     * Returns true when the promo was shown, which tells the exit interceptor to cancel the exit.
     */
    boolean maybeShowPromo() {
        if (shouldShowPromo()) {
            Logger2.logObjects(new Object[]{"@iap !pr promo display"});
            showOfferHolder(sub ->
                    purchaseSku(sub.getSku()));
            return true;
        }
        return false;
    }

    boolean shouldShowPromo() {
        // The promo is due only while ProSubscriptionStore reports that the popup has not yet been
        // displayed.
        boolean display = ! ProSubscriptionStore.isPromoPopupDisplayed();
        if (display) {
            Logger2.logObjects( "@iap promo to be displayed");
        }
        // These two store calls run on every check, whether or not the promo is due.
        ProSubscriptionStore.recordFirstAccess();
        ProSubscriptionStore.applyPromoDetails();
        return display;
    }

    void updateCurrentPlan() {
        // Only the first subscription decides the plan text. With none, the plan reads as free and
        // currentSku keeps its previous value.
        List<InAppSubscription> subscriptions = InAppStore.applyToStore(InAppStore::getSubscriptions);
        Logger2.logObjects( "@iap plan sub count #", subscriptions.size() );
        String planDescription = UiUtils.getString2(R.string.iap_free);
        if (! subscriptions.isEmpty()) {
            InAppSubscription sub = subscriptions.get( 0 );
            currentSku = sub.getSku();
            // The billing period is mapped through planNames with an empty fallback; for example,
            // "P1Y" appends the yearly name to the Pro label.
            String planName = ObjectUtils.callOrDefaultLogged( () -> planNames.get( sub.getBillingPeriod() ), "");
            planDescription = UiUtils.getString2( R.string.iap_sub_pro ) + " " + planName;
            // When the screen was opened from the ads consent flow, an active subscription sends
            // the user straight on to the main activity.
            if (openedFromAdsConsent) {
                ActivityLauncher.startActivity(Navigation.getMainActivityClass());
            }
        }
        currentPlanText.setText( planDescription );
    }

    void populateHistory() {
        // Each subscription from the store gets one full-width (-1), wrap-height (-2) history row,
        // and these replace the previous rows.
        List<InAppSubscription> subscriptions = InAppStore.applyToStore(InAppStore::getSubscriptions);
        historyGroup.removeAllViews();
        for (InAppSubscription s : subscriptions) {
            View view = createHistoryItem(s);
            historyGroup.addView(view, selvolix.smartalytics.app2.ViewFactory.createLayoutParams(-1, -2));
        }
    }

    void showOfferHolder(Consumer<InAppSubscription> consumer) {
        // Each call clears the exit interceptor, so once the offer has been requested, later exits
        // are not intercepted by it.
        screenHelper.setExitInterceptor((Callable) null );
        Logger2.logObjects( "@iap dso - i");
        LimitedOfferCard holder = this.offerHolder;
        // The card is built only on the first call, and only if the store has a promo yearly
        // subscription; it is overlaid full screen. The popup is marked displayed whether or not a
        // card was created. The grid is then rebuilt because its SKU filter depends on that flag.
        // Later calls only make the existing card visible again.
        if (holder == null) {
            Logger2.logObjects( "@iap dso - create hld");
            InAppSubscription promoSubscription =
                ProSubscriptionStore.getPromoYearlySub();
            if (promoSubscription != null) {
                offerHolder = new LimitedOfferCard( promoSubscription, consumer );
                View view = offerHolder.getView();
                view.setVisibility(View.VISIBLE);
                addContentView( view, LayoutParamsFactory.layoutParams(-1, -1));
                ActivityLauncher.broadcastAction(new MessageAction("holder added "));
            }
            ProSubscriptionStore.markPromoPopupDisplayed();
            // rebuild the grid now that the promo state changed
            populateSubscriptionGrid();
        } else {
            holder.getView().setVisibility( View.VISIBLE );
        }
    }

    /**
     * Builds one subscription card. Monthly cards get an outlined action-colored buy button with a
     * 6 px stroke. Yearly cards get a filled green button with white text. Any other billing
     * period shows its raw code as both period and unit.
     */
    View handleOpenLink(InAppSubscription sub) {
        String key = sub.getBillingPeriod();
        int actionColor = AppTheme.getActionColor();
        int textColor = AppTheme.getTextColor();
        RoundedRectDrawable rectDrawable = new RoundedRectDrawable(actionColor);
        String period = key;
        String billingUnit = key;
        if ("P1M".equals( key )) {
            period = UiUtils.getString2(R.string.monthly);
            billingUnit = UiUtils.getString2(R.string.unit_month);
            rectDrawable.getPaint().setStyle( Paint.Style.STROKE );
            rectDrawable.getPaint().setStrokeWidth( 6.0f );
        } else if ("P1Y".equals( key )) {
            period = UiUtils.getString2(R.string.yearly);
            billingUnit = UiUtils.getString2(R.string.unit_year);
            int green2Color = AppTheme.getGreen2Color();

            rectDrawable.getPaint().setColor(AppTheme.getGreen2Color() );
            rectDrawable.getPaint().setStyle( Paint.Style.FILL_AND_STROKE);
            textColor = Color.WHITE;
        }

        // These views are captured from the builder call so they can be changed after the layout
        // is built.
        TextView countdownView;
        TextView accountView;
        TextView buyButton;
        LinearLayout layout = ViewFactory.verticalLinearLayout(
            ViewProps.linearGravity( Gravity.CENTER_HORIZONTAL ),
            ViewProps.padding(UiUtils.getDimensionPixelSize2(R.dimen.margin_medium)),
            ViewProps.background(AppTheme.getCardDrawable()),
            ViewFactory.textView(LayoutParamsFactory.linearLayoutParams(-2, -2), UiUtils.getString2(R.string.iap_sub_pro), ViewProps.textSize(16.0f), ViewProps.textColor(AppTheme.getTextColor()), AppTheme.getRegularTypeface()),
            ViewFactory.textView(LayoutParamsFactory.linearLayoutParams(-2, -2), period, ViewProps.textSize(14.0f), ViewProps.textColor(AppTheme.getTextColor()), AppTheme.getBoldTypeface()),
            countdownView = ViewFactory.textView(LayoutParamsFactory.linearLayoutParams(-2, -2), Formats.formatDuration(3600000L, true), ViewProps.textSize(16.0f), ViewProps.textColor(AppTheme.getFailColor()), AppTheme.getRegularTypeface()),
            ViewFactory.horizontalLinearLayout(
                LayoutParamsFactory.marginLayoutParams( -1, -2, 0, AppTheme.getMarginMedium(), 0, 0 ),
                ViewProps.linearGravity( Gravity.CENTER_HORIZONTAL),
                ViewFactory.imageView(LayoutParamsFactory.layoutParams( UiUtils.getDimensionPixelSize2( R.dimen.widget_status_icon_size ), UiUtils.getDimensionPixelSize2( R.dimen.widget_status_icon_size ) ), UiUtils.getDrawable3(R.drawable.ic_passed_v)),
                ViewFactory.textView(LayoutParamsFactory.marginLayoutParams( -2, -2, AppTheme.getMarginSmall(), 0, 0, 0 ), UiUtils.getString2( R.string.iap_pro_features_title), ViewProps.textSize(14.0f), ViewProps.textColor( AppTheme.getTextColor()), AppTheme.getBoldTypeface())),
            accountView = ViewFactory.textView(LayoutParamsFactory.marginLayoutParams( -2, -2, 0, AppTheme.getMarginSmall(), 0, 0), ViewProps.textGravity( Gravity.END ), ViewProps.textSize(14.0f), AppTheme.getTextColor(), AppTheme.getRegularTypeface()),
            ViewFactory.textView(LayoutParamsFactory.marginLayoutParams( -2, -2, 0, 4, 0, 0), sub.getPrice() + " /", ViewProps.textGravity( Gravity.END ) , ViewProps.textSize(20.0f), AppTheme.getTextColor(), AppTheme.getRegularTypeface()),
            ViewFactory.textView(LayoutParamsFactory.linearLayoutParams(-2, -2), ViewProps.textSize(14.0f), billingUnit, AppTheme.getTextColor(), AppTheme.getBoldTypeface()),
            buyButton = ViewFactory.textView(LayoutParamsFactory.marginLayoutParams( -1, -2, 0, UiUtils.getDimensionPixelSize2(R.dimen.margin_default), 0, 0),
                ViewProps.padding( AppTheme.getMarginSmall()),
                UiUtils.getString2(R.string.buy),
                ViewProps.textSize(19.0f),
                ViewProps.textColor(textColor),
                ViewProps.textGravity(Gravity.CENTER),
                AppTheme.getRegularTypeface(),
                ViewProps.background(rectDrawable)));

        // The account id is shown underlined when present. Otherwise the view is made INVISIBLE,
        // which hides it but keeps its layout space.
        String accountId = sub.getAccountId();
        if (accountId != null) {
            accountView.setText( accountId );
            UiUtils.underline( accountView );
        } else {
            accountView.setVisibility( View.INVISIBLE );
        }

        // A card counts as purchased only when currentSku is set and equals this SKU, so the grid
        // must be built after updateCurrentPlan.
        boolean purchased = currentSku != null && currentSku.equals(sub.getSku());
        // The subscription start time serves as the offer deadline. If it is still in the future
        // and the card is not purchased, the buy button's drawable is recolored to the fail color
        // and the countdown starts. Otherwise the countdown text is hidden.
        long deadline = sub.getStartTime();
        Logger2.logObjects("@iap !pr sub view ", sub, " deadline ", deadline);
        if (! purchased
            && deadline > System.currentTimeMillis()) {
            boolean promoPopupDisplayed = ProSubscriptionStore.isPromoPopupDisplayed();
            Logger2.logObjects("@iap !pr promo ", promoPopupDisplayed, " FPr ", accountId );

            rectDrawable.getPaint().setColor( AppTheme.getFailColor() );
            buyButton.setBackground(rectDrawable);
            updateCountdown(countdownView, deadline);
        } else {
            countdownView.setVisibility( View.INVISIBLE );
        }

        // A purchased card's button opens the store's subscription settings instead of starting a
        // purchase.
        if (purchased) {
            buyButton.setText(UiUtils.getString2( R.string.purchased ));
            buyButton.setOnClickListener(this::openSubscriptionSettings);
        } else {
            buyButton
                .setOnClickListener(view ->
                    purchaseSku(sub.getSku()));
        }
        return layout;
    }

    /**
     * The purchase launch runs through runSafely, so a store error is only logged. The analytics
     * event is sent either way, and it is named click_buy_yearly only for pro_yearly_wo_trial2.
     */
    void purchaseSku(String sku) {
        Logger2.logObjects(new Object[]{"@iap selected sub  ", sku});
        ThreadHelper.runSafely((ThrowingRunnable) ()-> InAppStore.get().launchPurchase(sku, this),
            error -> Logger2.logObjects(new Object[]{error}));
        Analytics2.trackName("pro_yearly_wo_trial2".equals(sku)
            ? "click_buy_yearly"
            : "click_buy_monthly");
    }

    @Override
    public void onBackPressed() {
        // Follows the same rule as onCloseClicked: while the promo is due, a back press opens the
        // offer instead of leaving.
        if (shouldShowPromo()) {
            Logger2.logObjects(new Object[]{"@iap !pr promo display"});
            showOfferHolder(sub ->
                purchaseSku(sub.getSku())
            );
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics2.trackName("view_subscription");
        // A restore is requested every time the screen resumes. The delayed refresh below runs 800
        // ms after the request is issued, not when the restore completes.
        ThreadHelper
            .runSafely( (ThrowingRunnable) ()->
                    InAppStore.get().restore(),
              error -> Logger2.logObjects( error ) );
        ThreadHelper
            .postDelayed( () -> {
                populateHistory();
                // updateCurrentPlan must run before populateSubscriptionGrid, because the grid
                // marks the purchased card by currentSku.
                updateCurrentPlan();
                populateSubscriptionGrid();
            }, 800L);
    }

    void openSubscriptionSettings(View view) {
        String format = "https://play.google.com/store/account/subscriptions?sku=%s&package=%s";
        // The Play Store subscription management URL is filled with currentSku and this app's
        // package name, then opened with ACTION_VIEW through the launcher wrapper.
        String url2 = String.format( format, currentSku, Session.getContext().getPackageName() );
        String url = url2;
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            Logger2.logObjects( "@IAP selected ", currentSku, " opening ", url );
            safedkLauncherStartActivity( intent );
        } catch (Throwable t) {
        }
    }

    void openTerms(View view) {
        Intent intent = new Intent( this, TermsActivity.class);
        // Sets the dsponly extra to true on the TermsActivity intent; pushActivity runs before the
        // activity is started.
        intent.putExtra( "dsponly", true );
        pushActivity();
        safedkActivityStartActivity(this, intent);
    }

    View createHistoryItem(InAppSubscription sub) {
        View itemView = UiUtils.inflateView(R.layout.item_subscription);
        StringBuilder stringBuilder = new StringBuilder();
        String orderId = sub.getOrderId();

        // The row name is the orderId, a newline, then the SKU; an empty orderId leaves just the
        // SKU.
        if (! orderId.isEmpty()) {
            stringBuilder
                .append(orderId)
                .append('\n');
        }

        stringBuilder.append(sub.getSku());

        ((TextView) itemView.findViewById(R.id.name_text))
            .setText(stringBuilder.toString());

        // purchaseTime is a boxed Long. Unboxing and formatting run inside the callable passed to
        // callOrDefaultLogged, with "?" as the default text.
        Long purchaseTime = sub.getPurchaseTime();
        String timeText = ObjectUtils.callOrDefaultLogged(() ->
            Formats.formatDotDate(new Date(purchaseTime.longValue())), "?");

        ((TextView) itemView.findViewById(R.id.price_text))
            .setText( timeText );

        itemView.setOnClickListener( view -> {
            // Tapping a row shows the purchase JSON in an overlay, with the subscription JSON
            // passed as the fallback.
            String purchaseJson = ObjectUtils.callOrDefaultLogged( ()-> sub.getPurchaseJson() , sub.getJson() );
            Overlay overlay = new Overlay();
            overlay.setTitle( UiUtils.getString2(R.string.purchase_details ) );
            overlay.addText( purchaseJson, Integer.valueOf(UiUtils.getDimensionPixelSize2(R.dimen.text_normal)), Integer.valueOf(AppTheme.getTextColor()) );
            showOverlay(overlay, null );
        });
        return itemView;
    }

    FeatureRow addInfoCard(int titleId, int descriptionId, int drawableId ) {
        FeatureRow card = new FeatureRow( titleId, descriptionId, drawableId );
        View cardView = card.getView();
        (proFeaturesGroup).addView(cardView);
        return card;
    }

    /**
     * Each call reschedules itself 900 ms later while the deadline is ahead. A deadline 2000 ms
     * away is shown at about 2000, 1100 and 200 ms remaining. The fourth call finds n <= 0 and
     * rebuilds the grid, which redraws the card with the countdown hidden.
     */
    void updateCountdown(TextView view, long deadline) {
        long n = deadline - System.currentTimeMillis();
        try {
            if (n > 0L) {
                view.setText(Formats.formatDuration(n, true));
                ThreadHelper.postDelayed(() -> updateCountdown(view, deadline), 900L);
            } else {
                populateSubscriptionGrid();
            }
        } catch (Throwable t) {
            Logger2.logObjects( "@iap update countdown threw ", t );
        }
    }

    /**
     * Handles the top bar back arrow: while the promo is due, it shows the offer instead of
     * finishing.
     */
    void onCloseClicked(View unusedView) {
        if (shouldShowPromo()) {
            Logger2.logObjects(new Object[]{"@iap !pr promo display"});
            showOfferHolder(sub ->
                purchaseSku(sub.getSku())
            );
        } else {
            finish();
        }
    }

    // SafeDK call wrapper: logs the call and ignores a null intent
    public static void safedkActivityStartActivity(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

    // SafeDK call wrapper: logs the call and ignores a null intent
    public static void safedkLauncherStartActivity(Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lfuturedecoded/smartalytics/c/f;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        ActivityLauncher.startActivity(intent);
    }
}
