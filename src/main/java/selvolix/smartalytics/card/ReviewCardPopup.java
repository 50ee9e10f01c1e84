/*
 * Builds a dismissible review card for the item feed and runs its two-step flow. createHolder lays
 * out a header row (icon, title, close button) above a thumbs-up/thumbs-down row, and wires each
 * control to a click method that captures the same container. A thumbs answer hides the answer row
 * and appends a follow-up row to the outer vertical layout: rate and share after thumbs up, send
 * feedback after thumbs down. Every final action ends in onCloseClicked, which sets the shared
 * EvalCards.reviewCardFlag, records an analytics event and hides the card.
 */
package selvolix.smartalytics.card;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.safedk.android.utils.Logger;

import selvolix.smartalytics.core.ActivityLauncher;
import selvolix.smartalytics.core.IntentFactory;
import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.core.ThreadHelper;
import selvolix.smartalytics.device.ThrowingRunnable;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.tracking.Analytics2;
import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.ui.builder.LayoutParamsFactory;
import selvolix.smartalytics.ui.builder.ViewFactory;
import selvolix.smartalytics.ui.builder.ViewProps;
import selvolix.smartalytics.ui.evaluation.EvalCards;
import selvolix.smartalytics.grid.TileContainer;
import selvolix.smartalytics.app2.items.model.BaseItem;
import selvolix.smartalytics.card.render.CardRenderer;
import selvolix.smartalytics.theme3.AppTheme;

import io.selvolix.zinny.R;

/**
 * Class for review the app.
 *
 */
public class ReviewCardPopup implements CardRenderer {

    /**
     * largeMargin and menuIconSize are filled by createHolder and read again by showRateAndShare
     * and showFeedbackForm, so those methods rely on createHolder having run on this instance
     * first.
     */
    int largeMargin;
    /**
     * leftInset, bottomInset and cardInset are converted from sp in createHolder and used only
     * there, as margins around the icon and the close button.
     */
    protected int leftInset;
    protected int bottomInset;
    int menuIconSize;
    protected int cardInset;

    @Override
    public TileContainer createHolder(BaseItem item) {
        // card layout.
        largeMargin = UiUtils.getDimensionPixelSize(R.dimen.margin_large);
        UiUtils.getDimensionPixelSize(R.dimen.margin_tiny);
        int margin = UiUtils.getDimensionPixelSize(R.dimen.margin_medium);
        // The icon is a square about one fourteenth of the item width; for a width of 700 that is
        // 50 px.
        int imageWH = ObjectUtils.round(item.getWidth() / 14);
        // The close button scales from the icon and adds the medium margin, which its padding
        // later uses; with imageWH 50 and a 16 px margin, integer arithmetic gives 50 * 3 / 5 =
        // 30, plus 16 = 46 px.
        int closeButtonWH = (imageWH * 3 / 5) + margin;
        menuIconSize = UiUtils.getDimensionPixelSize(R.dimen.menu_image_size);

        cardInset = UiUtils.spToPx(8.0F);
        leftInset = UiUtils.spToPx(4.0F);
        bottomInset = UiUtils.spToPx(4.0F);


        // A height of -2 is the numeric value of WRAP_CONTENT, so the card's height follows its
        // content rather than a fixed number.
        TileContainer container = new TileContainer(item.getWidth(), -2);
        ViewGroup group = container.getContentView();

        // These fixed ids link the views together. The RelativeLayout rules below refer to closeId
        // and imageId, and showRateAndShare and showFeedbackForm look up header_ and note by the
        // same literal numbers, so a change here must be repeated there.
        int header_ = 11357;
        int closeId = 3681;
        int imageId = 3567;
        int note = 12489;

        RelativeLayout.LayoutParams imageParams = LayoutParamsFactory.relativeLayoutParams(
                imageWH, imageWH, cardInset, bottomInset, leftInset, bottomInset);
        ViewFactory.configure(imageParams, params -> params.addRule(RelativeLayout.ALIGN_PARENT_LEFT));

        RelativeLayout.LayoutParams closeParams = LayoutParamsFactory.relativeLayoutParams(
                closeButtonWH, closeButtonWH, leftInset, bottomInset, cardInset, bottomInset);
        ViewFactory.configure(closeParams, params -> {
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
        });

        // The title is placed between the icon and the close button through LEFT_OF and RIGHT_OF.
        // These rules resolve only because those siblings carry closeId and imageId inside the
        // same RelativeLayout.
        RelativeLayout.LayoutParams titleParams = LayoutParamsFactory.relativeLayoutParams(WRAP_CONTENT, MATCH_PARENT);
        ViewFactory.configure(titleParams, params -> {
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            params.addRule(RelativeLayout.LEFT_OF, closeId);
            params.addRule(RelativeLayout.RIGHT_OF, imageId);
        });

        // The outer vertical layout (id header_) holds the header row and the answer row (id
        // note). Follow-up rows are later appended to it, so they appear beneath what is already
        // there.
        group.addView(ViewFactory.verticalLinearLayout(new Object[]{
                ViewProps.withId(header_), LayoutParamsFactory.layoutParams(new int[]{MATCH_PARENT, WRAP_CONTENT}),

                ViewFactory.relativeLayout(new Object[]{
                        LayoutParamsFactory.layoutParams(new int[]{MATCH_PARENT, WRAP_CONTENT}),

                        ViewFactory.imageView(new Object[]{
                                ViewProps.withId(imageId), imageParams, ImageView.ScaleType.CENTER_INSIDE,
                                AppTheme.getTintedDrawable(R.drawable.ic_review_card_v)
                        }),

                        ViewFactory.imageView(new Object[]{
                                ViewProps.withId(closeId), closeParams, ViewProps.padding(margin, 0, 0, margin),
                                ImageView.ScaleType.CENTER_INSIDE, AppTheme.getTintedDrawable(R.drawable.ic_close_v),
                                ViewProps.viewAction(v -> {
                                    // The lambda captures this container, so the close acts on the
                                    // card that owns the button.
                                    onCloseClicked(container);
                                })
                        }),

                        ViewFactory.textView(
                                titleParams, ViewProps.textGravity(Gravity.CENTER_VERTICAL),
                                UiUtils.getString(R.string.review_popup_title),
                                ViewProps.textColor(AppTheme.getTextColor()), ViewProps.textSize(14F),
                                AppTheme.getRegularTypeface()
                        )
                }),


                ViewFactory.horizontalLinearLayout(ViewProps.withId(note),
                        LayoutParamsFactory.layoutParams(new int[]{MATCH_PARENT, WRAP_CONTENT}),
                        ViewProps.gravity(Gravity.CENTER),

                        ViewFactory.textView(
                                LayoutParamsFactory.marginLayoutParams(WRAP_CONTENT, WRAP_CONTENT, largeMargin),
                                "Yes, I like it",
                                ViewProps.textColor(AppTheme.getTextColor()),
                                ViewProps.textSize(16F),
                                AppTheme.getRegularTypeface(),
                                ViewProps.children(new Drawable[]{
                                        null,
                                        AppTheme.tintDrawable(UiUtils.getSizedDrawable(R.drawable.ic_thumbs_up_v, menuIconSize))
                                }),
                                ViewProps.viewAction(v -> {
                                    showRateAndShare(container);
                                })
                        ),

                        ViewFactory.textView(
                                LayoutParamsFactory.marginLayoutParams(WRAP_CONTENT, WRAP_CONTENT, largeMargin),
                                "No, I hate it",
                                ViewProps.textColor(AppTheme.getTextColor()),
                                ViewProps.textSize(16F),
                                AppTheme.getRegularTypeface(),
                                ViewProps.children(new Drawable[]{
                                        null,
                                        AppTheme.tintDrawable(UiUtils.getSizedDrawable(R.drawable.ic_thumbs_down_v, menuIconSize))
                                }),
                                ViewProps.viewAction(v -> showFeedbackForm(container))
                        )
                )
        }));


        Logger2.logDefault(">rvwcrd ui ", item.getBackground());
        applyBackground(container, item);
        return container;
    }

    /**
     * Does nothing, because all content and listeners are set once in createHolder; a reused
     * holder keeps whatever state its card already has.
     */
    @Override
    public void bindHolder(TileContainer container, BaseItem item) {
    }

    /**
     * Records the event, opens the email composer, then dismisses the card.
     */
    private void onSendFeedbackClicked(TileContainer container) {
        Analytics2.trackName("click_feedback");
        sendFeedbackEmail();
        onCloseClicked(container);
    }

    void onShareClicked(TileContainer container) {
        Analytics2.trackName("click_share_app");
        this.shareApp();
        onCloseClicked(container);
    }

    /**
     * Common end point of every path. It marks reviewCardFlag true, logs the close and hides the
     * container with GONE, so the card takes no space in its parent.
     */
    void onCloseClicked(TileContainer container) {
        EvalCards.reviewCardFlag.setValue(true);
        Analytics2.trackName("click_close_survey");
        container.setVisibility2(View.GONE);
    }

    void showRateAndShare(TileContainer container) {
        Analytics2.trackName("click_thumbs_up");

        ViewGroup group = container.getContentView();
        // Hiding the answer row first means its thumbs buttons cannot be tapped again. This keeps
        // a second follow-up row from being appended.
        group.findViewById(12489).setVisibility(View.GONE);
        ViewGroup last = (ViewGroup) group.findViewById(11357);

        // Both views are captured from assignments inside the builder call, so their icons can be
        // attached after construction.
        TextView rateApp;
        TextView shareApp;
        last.addView(ViewFactory.horizontalLinearLayout(
                ViewProps.withId(12455),
                LayoutParamsFactory.marginLayoutParams(MATCH_PARENT, WRAP_CONTENT, UiUtils.getDimensionPixelSize(R.dimen.margin_medium)),
                ViewProps.gravity(Gravity.CENTER),

                rateApp = ViewFactory.textView(
                        LayoutParamsFactory.marginLayoutParams(WRAP_CONTENT, WRAP_CONTENT, largeMargin),
                        "Rate the app",
                        ViewProps.textColor(Color.BLACK),
                        ViewProps.textSize(16F),
                        AppTheme.getRegularTypeface(),
                        ViewProps.viewAction(v -> {
                            onRateClicked(container);
                        })
                ),

                shareApp = ViewFactory.textView(
                        LayoutParamsFactory.marginLayoutParams(WRAP_CONTENT, WRAP_CONTENT, largeMargin),
                        "Share the app",
                        ViewProps.textColor(Color.BLACK),
                        ViewProps.textSize(16F),
                        AppTheme.getRegularTypeface(),
                        ViewProps.viewAction(v -> {
                            onShareClicked(container);
                        })
                )
        ));

        Drawable drawable = UiUtils.getDrawable(R.drawable.ic_rate_v);
        int imageSize = UiUtils.getDimensionPixelSize(R.dimen.menu_image_size);
        // TextView.setCompoundDrawables draws a drawable at its current bounds, so each icon is
        // sized to a menu_image_size square before going into the top slot above its text.
        drawable.setBounds(0, 0, imageSize, imageSize);
        rateApp.setCompoundDrawables(null, drawable, null, null);

        // The variable is reused for the share icon, which gets the same square bounds.
        drawable = UiUtils.getDrawable(R.drawable.ic_share_v);
        drawable.setBounds(0, 0, imageSize, imageSize);
        shareApp.setCompoundDrawables(null, drawable, null, null);
    }

    /**
     * Opens the store page, then dismisses the card as every other final action does.
     */
    void onRateClicked(TileContainer container) {
        Analytics2.trackName("click_rate_app");
        rateApp();
        onCloseClicked(container);
    }


    public void shareApp() {
        // A null intent from the factory is ignored by startActivitySafely, and the analytics
        // event is still recorded afterwards.
        startActivitySafely(IntentFactory.shareAppIntent());
        Analytics2.trackName("click_share_app");
    }

    public void rateApp() {
        // The running app's own package name selects which store listing the intent opens.
        String packageName = Session.getContext().getPackageName();
        Logger2.logObjects(">fuid opening play for ", packageName);
        startActivitySafely(IntentFactory.playStoreIntent(packageName));
        Analytics2.trackName("click_rate_app");
    }


    /**
     * Follows the same steps as showRateAndShare, but appends a single feedback row with the same
     * row id.
     */
    void showFeedbackForm(TileContainer container) {
        Analytics2.trackName("click_thumbs_down");

        ViewGroup group = container.getContentView();
        group.findViewById(12489).setVisibility(View.GONE);
        ViewGroup last = (ViewGroup) group.findViewById(11357);

        last.addView(ViewFactory.horizontalLinearLayout(
                ViewProps.withId(12455),
                LayoutParamsFactory.marginLayoutParams(MATCH_PARENT, WRAP_CONTENT, UiUtils.getDimensionPixelSize(R.dimen.margin_medium)),
                ViewProps.gravity(Gravity.CENTER),

                ViewFactory.textView(
                        LayoutParamsFactory.marginLayoutParams(WRAP_CONTENT, WRAP_CONTENT, largeMargin),
                        "Send us your feedback",
                        ViewProps.textColor(AppTheme.getTextColor()),
                        ViewProps.textSize(16F),
                        AppTheme.getRegularTypeface(),
                        ViewProps.children(new Drawable[]{
                                null,
                                UiUtils.getSizedDrawable(R.drawable.ic_feedback_v, menuIconSize)
                        }),
                        ViewProps.viewAction(v -> {
                            onSendFeedbackClicked(container);
                        })
                )
        ));
    }

    public void sendFeedbackEmail() {
        // The recipient address comes from the email_feedback string resource.
        Intent emailIntent = IntentFactory.sendToIntent(UiUtils.getString(R.string.email_feedback));
        // Starting the activity runs inside runSafely with a handler that logs any exception
        // instead of letting it propagate to the click listener.
        ThreadHelper.runSafely((ThrowingRunnable) () -> {
            startActivitySafely(emailIntent);
        }, ex -> Logger2.logObjects(ex));
    }

    public static void startActivitySafely(Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lfuturedecoded/smartalytics/c/f;->startActivity(Landroid/content/Intent;)V");
        // A null intent returns without launching anything; any other intent is handed to
        // ActivityLauncher.
        if (intent == null) return;
        ActivityLauncher.startActivity(intent);
    }


}
