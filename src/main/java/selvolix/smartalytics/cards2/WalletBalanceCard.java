/*
 * Shows the coin wallet as one card row: a coin icon, a "total" label with the balance text, and a
 * persona icon. Tapping the row opens a markdown popup of the transaction log. Tapping the persona
 * icon broadcasts an overlay action for persona selection. After building the view, the
 * constructor starts updateBalance on the thread pool. That call applies any periodic grant using
 * a subscription name cached by refreshCachedKey, then writes the result into balanceText on the
 * main thread.
 */
package selvolix.smartalytics.cards2;

import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import selvolix.smartalytics.app2.IconRes;
import selvolix.smartalytics.app2.StringRes2;
import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.ui.builder.LayoutParamsFactory;
import selvolix.smartalytics.ui.builder.ViewFactory;
import selvolix.smartalytics.ui.builder.ViewProps;
import selvolix.smartalytics.theme3.AppTheme;
import selvolix.smartalytics.app.wallet.InAppStore;
import selvolix.smartalytics.app.wallet.Wallet;
import selvolix.smartalytics.app.wallet.subscription.InAppSubscription;
import selvolix.smartalytics.core.ActivityLauncher;
import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.core.ThreadHelper;
import selvolix.smartalytics.action.OverlayAction;
import selvolix.smartalytics.convert.Formats;
import selvolix.smartalytics.core.logging.Logger2;

import java.util.List;

public class WalletBalanceCard extends ViewWrapper<ViewGroup> {

    /**
     * Subscription name passed to Wallet.applyPeriodicGrant; null when no subscription was found
     * or after it was cleared.
     */
    String cachedKey;
    /**
     * Assigned inside the view construction below; updateBalance relies on it being set before
     * scheduleUpdate runs.
     */
    TextView balanceText;

    public WalletBalanceCard() {
        super();
        int marginLeft = AppTheme.getMarginLarge() * 4;
        // Example: a period of 24 grant intervals gives max 24; with 6 intervals left until the
        // next grant, origValue is 18. With marginLeft 160, value is 18 * 160 / 24 = 120. The
        // integer division needs max to be nonzero, otherwise it throws ArithmeticException. These
        // values only feed the logs.
        int max = ObjectUtils.round(Wallet.periodMillis / Wallet.grantIntervalMillis);
        int origValue = max - ObjectUtils.round(Wallet.getMillisUntilNextGrant() / Wallet.grantIntervalMillis);
        int value = (origValue * marginLeft) / max;
        Logger2.logObjects(">wlthld prog dims ", value, " / ", marginLeft,
                "\n values ", origValue, " / ", max);
        Drawable drawable = UiUtils.tintDrawable(UiUtils.getDrawable2(IconRes.ic_coin), AppTheme.getActionColor());
        Logger2.logObjects(">wlthld progress ", origValue, " / ", max, " drwWidth ", value);
        RelativeLayout.LayoutParams coinParams = LayoutParamsFactory.relativeLayoutParams(-2, -2);
        ViewFactory.applyProperty(coinParams, (RelativeLayout.LayoutParams params) -> {
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
        });
        ImageView coinIv = ViewFactory.imageView(
                ViewProps.withId(35874),
                coinParams,
                ViewProps.padding(AppTheme.getMarginSmall()),
                drawable
        );
        RelativeLayout.LayoutParams balanceParams = LayoutParamsFactory.relativeLayoutParams(-2, -2,
                AppTheme.getMarginTiny());
        ViewFactory.applyProperty(balanceParams, (RelativeLayout.LayoutParams params) -> {
            // Places the balance row right of the coin icon via its id 35874, which must match the
            // withId above.
            params.addRule(RelativeLayout.RIGHT_OF, 35874);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
        });
        RelativeLayout.LayoutParams personaParams = LayoutParamsFactory.relativeLayoutParams(-2, -2);
        ViewFactory.applyProperty(personaParams, (RelativeLayout.LayoutParams params) -> {
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
        });
        view = ViewFactory.relativeLayout(
                LayoutParamsFactory.linearLayoutParams(-1, -2),
                ViewProps.viewAction(v -> showTransactionsInfo()),
                coinIv,
                ViewFactory.horizontalLinearLayout(
                        ViewProps.withId(36132),
                        balanceParams,
                        ViewFactory.textView(
                                LayoutParamsFactory.marginLayoutParams(-2, -2),
                                UiUtils.getString2(StringRes2.wallet_coins_total),
                                AppTheme.getTextColor(),
                                AppTheme.getTitleTextSize(),
                                AppTheme.getRegularTypeface()),
                        (balanceText = ViewFactory.textView(AppTheme.getTextColor(),
                                AppTheme.getTitleTextSize(),
                                AppTheme.getRegularTypeface()))
                ),
                ViewFactory.imageView(
                        personaParams,
                        UiUtils.getTintedDrawable(IconRes.ic_persona_v, AppTheme.getActionColor()),
                        ViewProps.viewAction(v -> ActivityLauncher.broadcastAction(
                                new OverlayAction("ui_AiPersonasSelPopupHolder")))
                )
        );
        // Shrinks the coin drawing to 75% without changing the space the layout reserves for it.
        coinIv.setScaleX(0.75f);
        coinIv.setScaleY(0.75f);
        scheduleUpdate();
    }

    /**
     * When no key is cached it takes the first subscription's name, and any exception leaves the
     * key null. When a key is cached and isActiveSubscriber() is true, the key is cleared, so the
     * next call looks it up again.
     */
    private void refreshCachedKey() {
        if (cachedKey == null) {
            try {
                List subs = InAppStore.applyToStore(InAppStore::getSubscriptions);
                if (subs != null && !subs.isEmpty()) {
                    cachedKey = ((InAppSubscription) subs.get(0)).getName();
                }
            } catch (Throwable ignored) {
            }
        } else if (InAppStore.isActiveSubscriber()) {
            cachedKey = null;
        }
    }

    public void scheduleUpdate() {
        // Runs off the main thread so the store lookup and grant calculation do not block the UI.
        ThreadHelper.executeOnThreadPool(this::updateBalance);
    }

    /**
     * Joins intro, title and the wallet's transaction log into one markdown string for the popup
     * overlay.
     */
    public void showTransactionsInfo() {
        StringBuilder info = new StringBuilder(UiUtils.getString2(StringRes2.wallet_transactions_intro_md))
                .append(UiUtils.getString2(StringRes2.wallet_transactions_title_md))
                .append(Wallet.getTransactionLog());

        ActivityLauncher.broadcastAction(new OverlayAction("ui_MarkdownPopupHolder",
                UiUtils.getString2((StringRes2.wallet_transactions_popup_title)),
                info.toString()));
    }

    public void updateBalance() {
        try {
            refreshCachedKey();
            // Runs on the calling pool thread; only the view update below is moved to the main
            // thread.
            int grantedCoins = Wallet.applyPeriodicGrant(cachedKey);
            ThreadHelper.runOnMainThread(() -> {
                // Displays the returned coin count against the wallet maximum, for example "7/10".
                balanceText.setText(grantedCoins + "/" + Wallet.getMaxBalance());

                long nextGrantDur = Wallet.getMillisUntilNextGrant();
                long nextGrantEndtime = System.currentTimeMillis() + nextGrantDur;
                String template = UiUtils.getString2(StringRes2.next_coins_time_template);
                Formats.formatWithDefaultLocale(template, Wallet.formatTime(nextGrantEndtime));
            });
        } catch (Throwable throwable) {
            Logger2.logObjects(">wltHld upd balance threw ", throwable);
        }
    }
}
