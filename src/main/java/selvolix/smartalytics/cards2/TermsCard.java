/*
 * Full-screen terms overlay: a dimmed backdrop with a centred card holding instructions, an
 * underlined terms link, and decline and accept buttons. Accept reports the click, runs
 * acceptCallback and hides the overlay. Decline reports the click, runs declineCallback and swaps
 * the card's contents for the decline response, which leaves the overlay on screen with no
 * buttons. The link runs linkCallback, which exists only after setLinkCallback.
 */
package selvolix.smartalytics.cards2;

import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import selvolix.smartalytics.tracking.Analytics2;
import selvolix.smartalytics.app2.RoundedRectDrawable;
import selvolix.smartalytics.ui.events.EventTracker;
import selvolix.smartalytics.theme3.AppTheme;

import static selvolix.smartalytics.app2.DimenIds.margin_default;
import static selvolix.smartalytics.app2.DimenIds.margin_large;
import static selvolix.smartalytics.app2.DimenIds.margin_tiny;
import static selvolix.smartalytics.app2.StringRes2.accept;
import static selvolix.smartalytics.app2.StringRes2.decline;
import static selvolix.smartalytics.app2.StringRes2.terms_and_conditions;
import static selvolix.smartalytics.app2.StringRes2.terms_and_conditions_decline_response;
import static selvolix.smartalytics.app2.StringRes2.terms_and_conditions_instructions;
import static selvolix.smartalytics.app2.UiUtils.getDimensionPixelSize2;
import static selvolix.smartalytics.app2.UiUtils.getString2;
import static selvolix.smartalytics.ui.builder.LayoutParamsFactory.*;
import static selvolix.smartalytics.ui.builder.ViewFactory.*;
import static selvolix.smartalytics.ui.builder.ViewProps.*;
import static selvolix.smartalytics.theme3.AppTheme.getCardDrawable;

public class TermsCard extends Overlay {

    public TermsCard(@Nullable Runnable acceptCallback, @Nullable Runnable declineCallback) {
        // Either callback may be null; the click handlers check for null before running them.
        this.acceptCallback = acceptCallback;
        this.declineCallback = declineCallback;
        int margin = getDimensionPixelSize2(margin_default);
        int marginSmall = AppTheme.getMarginSmall();
        // Bottom padding is 7/5 of the small margin, multiplied first so integer division keeps
        // the fraction: 10 px gives 14 px.
        int paddingBottom = AppTheme.getMarginSmall() * 7 / 5;
        // The content card is centred vertically and horizontally in the full-screen root.
        RelativeLayout.LayoutParams contentParams = relativeLayoutParams(-1, -2, getDimensionPixelSize2(margin_large));
        applyProperty(contentParams, p -> p.addRule(RelativeLayout.CENTER_IN_PARENT));
        LinearLayout.LayoutParams declineParams = linearLayoutParams(-2, -2);
        // Each button has weight .4 and the spacer between them .2, so spare row width is shared
        // 2:1:2.
        applyProperty(declineParams, p -> p.weight = .4f);
        LinearLayout.LayoutParams acceptParams = linearLayoutParams(-2, -2);
        applyProperty(acceptParams, p -> p.weight = .4f);
        // The backdrop is black at alpha 0xBA (186 of 255), which dims whatever lies behind.
        view = relativeLayout(
                layoutParams(-1, -1),
                backgroundColor(0xBA000000),
                this.contentGroup = verticalLinearLayout(
                        contentParams,
                        padding(getDimensionPixelSize2(margin_large)),
                        background(getCardDrawable()),
                        textView(
                                linearLayoutParams(-1, -2),
                                getString2(terms_and_conditions_instructions),
                                textSize(18f),
                                AppTheme.getTextColor(),
                                AppTheme.getBoldTypeface()
                        ),
                        this.termsLinkText = textView(
                                linearLayoutParams(-2, -2),
                                linearGravity(Gravity.LEFT),
                                padding(getDimensionPixelSize2(margin_tiny)),
                                getString2(terms_and_conditions),
                                textColor(AppTheme.getTextColor()),
                                textSize(18f),
                                viewAction(this::onLinkClick),
                                AppTheme.getRegularTypeface()),
                        horizontalLinearLayout(
                                linearLayoutParams(-1, -2, 0, getDimensionPixelSize2(margin_large), 0, 0),
                                declineButton = textView(
                                        declineParams,
                                        padding(margin, marginSmall, margin, paddingBottom),
                                        getString2(decline).toUpperCase(),
                                        textColor(Color.WHITE),
                                        textSize(18f),
                                        textGravity(Gravity.CENTER),
                                        AppTheme.getRegularTypeface(),
                                        viewAction(this::onDeclineClick),
                                        background(new RoundedRectDrawable(AppTheme.getOrangeColor()))),
                                textView(weightedLayoutParams(.2f, 0, 0)),
                                acceptButton = textView(
                                        acceptParams,
                                        padding(margin, marginSmall, margin, paddingBottom),
                                        getString2(accept).toUpperCase(),
                                        textColor(Color.WHITE),
                                        textSize(18f),
                                        textGravity(Gravity.CENTER),
                                        AppTheme.getRegularTypeface(),
                                        viewAction(this::onAcceptClick),
                                        background(new RoundedRectDrawable(AppTheme.getPassColor())))
                        )
                )
        );
        // A click listener makes the root clickable, so taps on the dimmed area are consumed here
        // instead of reaching views behind it.
        this.view.setOnClickListener(v -> {});
        // OR keeps the existing paint flags and adds only the underline.
        termsLinkText.setPaintFlags(termsLinkText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

    /**
     * The tap is tracked even when no link callback is set.
     */
    void onLinkClick(View v) {
        Analytics2.trackName("click_TC_web_page");
        if (linkCallback != null) {
            linkCallback.run();
        }
    }

    /**
     * Both tracking calls and the callback run before the overlay is hidden.
     */
    public void onAcceptClick(View v) {
        Analytics2.trackName("click_tc_acc");
        EventTracker.trackEvent("ui_termsAcceptCallback", null);
        if (acceptCallback != null) {
            acceptCallback.run();
        }
        view.setVisibility(View.GONE);
    }

    /**
     * The callback runs first. Removing every child then also removes both buttons, so neither can
     * be pressed again on this card.
     */
    public void onDeclineClick(View ignored) {
        Analytics2.trackName("click_tc_refuse");
        if (declineCallback != null) {
            declineCallback.run();
        }
        contentGroup.removeAllViews();
        contentGroup.addView(textView(
                linearLayoutParams(-1, -2),
                getString2(terms_and_conditions_decline_response),
                textSize(18f),
                Integer.valueOf(AppTheme.getTextColor()),
                AppTheme.getBoldTypeface()));
    }

    protected ViewGroup contentGroup;
    protected Runnable acceptCallback, declineCallback;
    protected View acceptButton, declineButton;
    protected TextView termsLinkText;
    /**
     * Null until setLinkCallback is called, which may happen any time after construction.
     */
    protected Runnable linkCallback;

    public void setLinkCallback(Runnable linkCallback) {
        this.linkCallback = linkCallback;
    }
}
