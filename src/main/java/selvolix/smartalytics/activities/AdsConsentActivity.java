/*
 * Builds an ads consent screen in code: a title at the top, a subscriptions button pinned to the
 * bottom, a personalized-ads button just above it, and a scrollable description with an image
 * filling the space between them. The personalized-ads button leads to the theme picker, and ads
 * are initialized first for active subscribers. The subscriptions button opens the purchase
 * screen. Receivers registered in onCreate hide the personalized-ads button when no store instance
 * exists, refresh the device id once pro status is ready, and hand evaluation results to
 * createResultView. Pressing back also ends on the theme picker.
 */
package selvolix.smartalytics.activities;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.safedk.android.utils.Logger;

import selvolix.smartalytics.app.AppInitializer;
import selvolix.smartalytics.tracking.Analytics2;
import selvolix.smartalytics.actions.EventAction;
import selvolix.smartalytics.charging.SectionGroup;
import selvolix.smartalytics.evaluation.activity.EvaluationExtras;
import selvolix.smartalytics.app2.RoundedRectDrawable;
import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.ads.AdManager;
import selvolix.smartalytics.ui.builder.LayoutParamsFactory;
import selvolix.smartalytics.ui.builder.ViewFactory;
import selvolix.smartalytics.ui.builder.ViewProps;
import selvolix.smartalytics.theme3.AppTheme;
import selvolix.smartalytics.app.wallet.InAppStore;
import selvolix.smartalytics.ui.activity.BaseActivity;

import io.selvolix.zinny.R;

public class AdsConsentActivity extends BaseActivity {
    /**
     * Both buttons are assigned inline while buildLayout creates the view tree; the Smid receiver
     * later hides the personalized-ads one.
     */
    TextView personalizedAdsButton;
    TextView subscriptionsButton;
    SectionGroup evaluationController;


    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);

        // When Smid generation finishes and InAppStore.get() returns null, the personalized-ads
        // button is hidden, leaving only the subscriptions path.
        registerReceiver2(new EventAction("evt_SmidGenerationFinished"),
                event -> {
                    if (InAppStore.get() == null) {
                        personalizedAdsButton.setVisibility(View.GONE);
                    }
                });

        // Refreshing the device id waits for the pro-status-initialized event instead of running
        // during onCreate.
        registerReceiver2(new EventAction("proStatusInitializedEvent"),
                event -> AppInitializer.refreshDeviceId());

        // Evaluation-finished broadcasts carry an EvaluationExtras object, which is handed to
        // createResultView.
        registerReceiver2(new EvaluationExtras("evalFinishedAct", null), this::createResultView);

        buildLayout();
    }

    /**
     * Layout params are prepared first because the relative rules link views by the ids set below:
     * 215346 for the title, 247568 for the subscriptions button and 236457 for the
     * personalized-ads button.
     */
    void buildLayout() {
        int margin = UiUtils.getDimensionPixelSize(R.dimen.margin_large);

        RelativeLayout.LayoutParams titleParams = LayoutParamsFactory.relativeLayoutParams(MATCH_PARENT, WRAP_CONTENT);
        ViewFactory.configure(titleParams,
                lp -> {
                    lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                });
        RelativeLayout.LayoutParams subscriptionsParams = LayoutParamsFactory.relativeLayoutParams(MATCH_PARENT, WRAP_CONTENT);
        ViewFactory.configure(subscriptionsParams,
                params -> {
                    params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                });
        // The bottom margin separates this button from the subscriptions button, which it sits
        // above through id 247568.
        RelativeLayout.LayoutParams personalizedAdsParams =
                LayoutParamsFactory.relativeLayoutParams(MATCH_PARENT, WRAP_CONTENT, 0, 0, 0, margin);
        ViewFactory.configure(personalizedAdsParams,
                params -> {
                    params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    params.addRule(RelativeLayout.ABOVE, 247568);
                });
        RelativeLayout.LayoutParams scrollParams = LayoutParamsFactory.relativeLayoutParams(MATCH_PARENT, WRAP_CONTENT, 0);
        // The scroll area sits below the title and above the personalized-ads button, so it takes
        // whatever height those views leave.
        ViewFactory.configure(scrollParams,
                lp -> {
                    lp.addRule(RelativeLayout.BELOW, 215346);
                    lp.addRule(RelativeLayout.ABOVE, 236457);
                });
        ScrollView scrollView;

        // Children are added in the order title, subscriptions button, personalized-ads button,
        // scroll view; the inline assignments keep references to both buttons and the scroll view.
        rootContainer = ViewFactory.relativeLayout(
                LayoutParamsFactory.layoutParams(MATCH_PARENT, MATCH_PARENT),
                ViewProps.backgroundColor(AppTheme.getScreenBkColor()),
                ViewProps.padding(UiUtils.getDimensionPixelSize(R.dimen.margin_large)),
                ViewFactory.textView(
                        ViewProps
                                .withId(215346),
                        titleParams,
                        UiUtils.getString(R.string.ads_consent_title),
                        AppTheme.getTextColor(),
                        ViewProps.textSize(22.0F),
                        AppTheme.getRegularTypeface(),
                        ViewProps.textGravity(Gravity.CENTER_HORIZONTAL)
                ),
                subscriptionsButton = ViewFactory.textView(
                        ViewProps
                                .withId(247568),
                        subscriptionsParams,
                        ViewProps.padding(0, UiUtils.getDimensionPixelSize(R.dimen.padding_button)),
                        ViewProps.viewAction(AdsConsentActivity.this::openPurchase),
                        UiUtils.getString(R.string.ads_consent_see_subscriptions).toUpperCase(),
                        AppTheme.getTextColor(),
                        ViewProps.textSize(18.0F),
                        AppTheme.getRegularTypeface(),
                        ViewProps.textGravity(Gravity.CENTER),
                        ViewProps.background(new RoundedRectDrawable(AppTheme.getActionColor()))
                ),
                personalizedAdsButton = ViewFactory.textView(
                        ViewProps
                                .withId(236457),
                        personalizedAdsParams,
                        ViewProps.padding(0, UiUtils.getDimensionPixelSize(R.dimen.padding_button)),
                        ViewProps.viewAction(AdsConsentActivity.this::onPersonalizedAdsClick),
                        UiUtils.getString(R.string.ads_consent_use_personalized_ads).toUpperCase(),
                        AppTheme.getTextColor(),
                        ViewProps.textSize(18.0F),
                        AppTheme.getRegularTypeface(),
                        ViewProps.textGravity(Gravity.CENTER),
                        ViewProps.background(new RoundedRectDrawable(AppTheme.getGreen2Color()))
                ),
                scrollView = ViewFactory.scrollView(
                        scrollParams,
                        ViewFactory.verticalLinearLayout(
                                LayoutParamsFactory.layoutParams(MATCH_PARENT, WRAP_CONTENT),
                                ViewProps.linearGravity(Gravity.CENTER),
                                ViewFactory.textView(
                                        LayoutParamsFactory
                                                .makeLinearLayoutParams(MATCH_PARENT, WRAP_CONTENT),
                                        UiUtils.getString(R.string.ads_consent_description),
                                        ViewProps.textColor(AppTheme.getTextColor()),
                                        ViewProps.textSize(16.0F),
                                        ViewProps.textGravity(Gravity.CENTER_HORIZONTAL),
                                        AppTheme.getBoldTypeface()
                                ),
                                ViewFactory.imageView(
                                        LayoutParamsFactory.marginLayoutParams(UiUtils.dpToPx(160.0F), UiUtils.dpToPx(160.0F), margin),
                                        UiUtils.tintDrawable(UiUtils.getDrawable(R.drawable.ic_pro_feature_no_ads_v), AppTheme.getTextColor())
                                )
                        ))
        );
        // Filling the viewport stretches the content to the scroll view's height when the
        // description is short, so the centred linear layout can centre its contents.
        scrollView.setFillViewport(true);
        setContentView(rootContainer);
        // The navigation bar is tinted with the same colour as the screen background.
        getWindow().setNavigationBarColor(AppTheme.getScreenBkColor());
    }

    /**
     * Ads are initialized and the click tracked only for active subscribers; every click then
     * moves on to the theme picker.
     */
    private void onPersonalizedAdsClick(View view) {
        if (InAppStore.isActiveSubscriber()) {
            AdManager.initialize();
            Analytics2.trackName("click_gdpr_wadds");
        }
        openThemePicker();
    }


    /**
     * The extra marks the purchase screen as opened from this consent screen; the launch goes
     * through safedkStartActivity, which skips a null intent, and the click is tracked afterwards.
     */
    private void openPurchase(View v) {
        Intent intent = new Intent(this, IAPActivity.class);
        intent.putExtra("openedFromAdsConsent_Extra", true);
        safedkStartActivity(this, intent);
        Analytics2.trackName("click_gdpr_paid");
    }

    void openThemePicker() {
        navigateTo(ThemePickerActivity.class, true);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        openThemePicker();
    }

    /**
     * Evaluation extras reach evaluationController only when one is set; while it is null the
     * event is ignored.
     */
    void createResultView(EvaluationExtras bundle) {
        if (evaluationController != null) {
            evaluationController.bindContent(bundle);
            throw null;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Tracked on every start, so returning from the purchase screen counts as another view.
        Analytics2.trackName("view_gdpr_consent");
    }

    // SafeDK call wrapper: logs the call and ignores a null intent
    public static void safedkStartActivity(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }
}
