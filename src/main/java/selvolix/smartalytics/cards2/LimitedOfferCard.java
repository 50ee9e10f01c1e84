/*
 * Full-screen overlay offering a yearly subscription for a limited time. The constructor builds it
 * as one relative layout: a logo at the top, a close icon pinned top-right, and a card of texts
 * and an activate button along the bottom. A countdown loop, started at the end of the
 * constructor, rewrites countdownText until the time runs out or the overlay is hidden. The
 * activate button reports the click, passes the purchase to the listener and hides the overlay 1.5
 * seconds later.
 */
package selvolix.smartalytics.cards2;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import selvolix.smartalytics.core.ThreadHelper;
import selvolix.smartalytics.convert.Formats;
import selvolix.smartalytics.core.function.Consumer;
import selvolix.smartalytics.tracking.Analytics2;
import selvolix.smartalytics.app2.RoundedRectDrawable;
import selvolix.smartalytics.ui.builder.ViewProps;
import selvolix.smartalytics.theme3.AppTheme;
import selvolix.smartalytics.app.wallet.subscription.InAppSubscription;

import io.selvolix.zinny.R;

import static selvolix.smartalytics.app2.UiUtils.*;
import static selvolix.smartalytics.ui.builder.LayoutParamsFactory.*;
import static selvolix.smartalytics.ui.builder.ViewFactory.*;
import static selvolix.smartalytics.ui.builder.ViewProps.*;
import static selvolix.smartalytics.theme3.AppTheme.*;

public class LimitedOfferCard extends  Overlay {

    public LimitedOfferCard(InAppSubscription purchase, Consumer<InAppSubscription> purchaseListener ) {
        // Puts the close icon in the top-right corner; both rules are added to the params before
        // the icon view is built.
        RelativeLayout.LayoutParams closeParams = relativeLayoutParams(-2, -2);
        applyProperty(closeParams, p -> {
            p.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        });
        // Full width, wrapping its height, anchored to the bottom edge.
        RelativeLayout.LayoutParams bottomParams = relativeLayoutParams(-1, -2);
        applyProperty(bottomParams, p -> p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM));
        // Built outside the layout call so it can be underlined first, then placed between the
        // yearly label and the price line.
        TextView fullPriceText = textView(
                marginLayoutParams(-2, -2, getMarginMedium(), getMarginMedium(), getMarginMedium(), 0),
                textColor(Color.GRAY),
                purchase.getAccountId() + " / year",
                ViewProps.textSize(14f),
                textGravity(Gravity.BOTTOM),
                AppTheme.getRegularTypeface()
        );
        applyProperty(fullPriceText, t -> underline(t));
        // Only the close icon and the bottom card carry positioning rules; the logo keeps plain
        // full-width params.
        view = relativeLayout(
                layoutParams(-1, -1),
                padding(getDimensionPixelSize2(R.dimen.margin_large)),
                viewAction(v -> {}),
                backgroundColor(getCardBkColor()),
                imageView(layoutParams(-1, -2), ImageView.ScaleType.CENTER_INSIDE, getDrawable2(R.drawable.logo)),
                imageView(
                        closeParams,
                        ImageView.ScaleType.CENTER_INSIDE, getTintedDrawable(R.drawable.ic_close_v),
                        viewAction(v -> setVisibility2(View.GONE))
                ),
                verticalLinearLayout(
                        bottomParams,
                        linearGravity(Gravity.CENTER_HORIZONTAL),
                        background(getCardDrawable()),
                        textView(
                                marginLayoutParams(-2, -2, getDimensionPixelSize2(R.dimen.margin_default)),
                                textColor(getTextColor()),
                                "Limited time offer",
                                ViewProps.textSize(24f),
                                AppTheme.getRegularTypeface()
                        ),
                        this.countdownText = textView(
                                marginLayoutParams(-2, -2, 0, 0, 0, getDimensionPixelSize2(R.dimen.margin_default)),
                                textColor(getHighlightColor()),
                                ViewProps.textSize(22f),
                                AppTheme.getRegularTypeface()
                        ),
                        textView(
                                marginLayoutParams(-2, -2),
                                textColor(getTextColor()),
                                getString2(R.string.iap_sub_pro),
                                ViewProps.textSize(18f),
                                AppTheme.getRegularTypeface()
                        ),
                        textView(
                                marginLayoutParams(-2, -2, 0, 0, 0, getDimensionPixelSize2(R.dimen.margin_default)),
                                textColor(getTextColor()),
                                getString2(R.string.yearly),
                                ViewProps.textSize(16f),
                                AppTheme.getRegularTypeface()
                        ),
                        fullPriceText,
                        textView(
                                marginLayoutParams(-2, -2, 0, 0, 0, getDimensionPixelSize2(R.dimen.margin_default)),
                                textColor(getTextColor()),
                                purchase.getPrice() + " / year",
                                ViewProps.textSize(18f),
                                AppTheme.getRegularTypeface()
                        ),
                        this.activateButton = textView(
                                marginLayoutParams(-2, -2, getDimensionPixelSize2(R.dimen.margin_large), getDimensionPixelSize2(R.dimen.margin_default)),
                                padding(getMarginLarge(), getDimensionPixelSize2(R.dimen.margin_small)),
                                textColor(getWhiteColor()),
                                "Activate special offer",
                                ViewProps.textSize(20f),
                                AppTheme.getRegularTypeface(),
                                background(new RoundedRectDrawable(getGreen2Color())),
                                viewAction(v -> {
                                    // Order matters: the click is tracked, then the purchase goes
                                    // to the listener, then the overlay hides after 1500 ms, so
                                    // the listener runs while the offer is still on screen.
                                    Analytics2.trackName("click_buy_offer_scn");
                                    purchaseListener.accept(purchase);
                                    ThreadHelper.postDelayed(() -> setVisibility2(View.GONE), 1500);
                                })
                        )
                )
        );
        // The value from getStartTime is taken as the instant the offer ends.
        updateCountdown(purchase.getStartTime());
    }

    /**
     * Self-rescheduling loop. It stops as soon as the view is not VISIBLE, so closing or buying
     * ends it. Otherwise it shows the time left and posts itself again after 800 ms, or hides the
     * overlay when no time is left. Example: with 1,500 ms left it shows that duration, and about
     * 800 ms later shows roughly 700 ms. On the next pass it finds delta at or below zero and
     * hides.
     */
    public void updateCountdown(long expiryMillis) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        long delta = expiryMillis - System.currentTimeMillis();
        // Zero counts as expired, so the overlay hides at the expiry instant itself.
        if (delta > 0) {
            countdownText.setText(Formats.formatDuration(delta, true));
            ThreadHelper.postDelayed(() -> updateCountdown(expiryMillis), 800);
        } else {
            setVisibility2(View.GONE);
        }
    }

    /**
     * Both are assigned inline while the layout is built; countdownText must exist before
     * updateCountdown first runs.
     */
    View activateButton;
    TextView countdownText;
}
