/*
 * Builds the card column that the app's card screens are laid out in. The constructor first
 * derives the layout sizes from the given width and height. It then builds a vertical column whose
 * top child is a banner row with a settings icon, a looping pro animation and centred text. Items
 * are added below through addItem, which sizes each host view to fill the width between edge
 * margins and records it with its item in cards. A review card can be inserted at a chosen
 * position, and many methods are aliases that forward to the refresh, visibility, title, item and
 * activity helpers.
 */
package selvolix.smartalytics.cards2;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;

import selvolix.smartalytics.activities.IAPActivity;
import selvolix.smartalytics.activities.SettingsActivity;
import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.ui.builder.LayoutParamsFactory;
import selvolix.smartalytics.ui.builder.ViewFactory;
import selvolix.smartalytics.ui.builder.ViewProps;
import selvolix.smartalytics.grid.TileContainer;
import selvolix.smartalytics.ui.evaluation.EvalCards;
import selvolix.smartalytics.app2.items.model.BaseItem;
import selvolix.smartalytics.theme3.AppTheme;
import selvolix.smartalytics.app.wallet.InAppStore;
import selvolix.smartalytics.core.ActivityLauncher;
import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.action.ActivityAction;
import selvolix.smartalytics.convert.Pair;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.tracking.Analytics2;
import selvolix.smartalytics.evaluation.view.EvalThemes;
import selvolix.smartalytics.ui.view.CardHolder;

import io.selvolix.zinny.R;

import java.util.List;
import java.util.Vector;

public class CardListBase extends ViewWrapper<CardHolder> {

    protected int width;
    protected int height;
    protected ViewGroup content;
    /**
     * The same column as content, under the names the screens use.
     */
    protected ViewGroup cardContainer, container;
    protected View header;

    public int edgeMargin;
    protected int halfMargin;

    public int innerWidth;
    public int cardGap;
    public int rowGap;
    public int cardHeight;
    public int topSpacing;
    public int bottomSpacing;

    public int textStartX;
    public int titleMargin;
    public int smallMargin;

    public int insightWidth;
    public int insightMargin;

    protected int chartWidth;
    protected int chartStep;

    public int screenWidth, screenHeight;
    public int cardWidth, cardSpacing, margin, inset;
    public int buttonWidth, buttonHeight;
    public int panelWidth, panelHeight;
    public int leftMargin, sideMargin, topPadding, bottomPadding;
    public int containerWidth, cardSize, horizontalSpacing, verticalSpacing;

    /**
     * Holds each item with the host it was placed in, in the order addItem succeeded for them.
     */
    List<Pair<BaseItem, TileContainer>> cards;

    /**
     * computeSizes must run before buildView because the header reads width and the margins; both
     * are called from this constructor, so subclass overrides of them run before the subclass's
     * own field initializers.
     */
    public CardListBase(int width, int height) {
        this.width = width;
        this.height = height;
        cards = new Vector<>();
        computeSizes();
        buildView();
    }

    /**
     * All sizes use integer arithmetic and are truncated; for a 1080 x 1920 screen edgeMargin is
     * 32, innerWidth 1048, rowGap 32, cardHeight 237, topSpacing and bottomSpacing 240, chartWidth
     * 656 and chartStep 93.
     */
    protected void computeSizes() {

        edgeMargin = width * 3 / 100;
        ObjectUtils.floor(edgeMargin * 0.5);
        halfMargin = edgeMargin / 2;
        innerWidth = width - edgeMargin;

        cardGap = edgeMargin;
        rowGap = width / 33;
        cardHeight = width * 11 / 50;

        topSpacing = height / 8;
        bottomSpacing = height / 8;

        int smallSpacing = height / 24;

        textStartX = edgeMargin + UiUtils.spToPx(12f);

        titleMargin = edgeMargin * 5 / 4;
        smallMargin = edgeMargin / 2;

        insightWidth = innerWidth * 9 / 10;
        insightMargin = innerWidth / 15;

        chartWidth = width * 2 / 3 - edgeMargin * 2;
        chartStep = chartWidth / 7;

        int hG = width / 17;

        // The fields below repeat the sizes computed above under other names, so they change
        // whenever those sizes do.
        screenWidth = width;
        screenHeight = height;
        cardWidth = innerWidth - edgeMargin;
        cardSpacing = cardGap;
        margin = edgeMargin;
        inset = cardGap;
        // Sized like the topic screen's buttons: two thirds of the width less two margins, five
        // times as wide as tall.
        buttonWidth = chartWidth;
        // With chartWidth 656 this gives a 656 x 131 button.
        buttonHeight = buttonWidth / 5;
        panelWidth = insightWidth;
        // panelHeight takes insightMargin, one fifteenth of innerWidth, e.g. 69 for 1048.
        panelHeight = insightMargin;

        leftMargin = sideMargin = edgeMargin;
        topPadding = titleMargin;
        bottomPadding = smallMargin;
        containerWidth = innerWidth;
        cardSize = cardHeight;
        horizontalSpacing = verticalSpacing = cardGap;

    }

    /**
     * Builds the banner row: the settings icon on the left opens settings, the animation on the
     * right broadcasts an action for IAPActivity, and RIGHT_OF and LEFT_OF rules on their ids keep
     * the text between them.
     */
    public View createHeader() {

        Drawable drawable = UiUtils.getDrawable2(R.drawable.top_banner);

        double ratio = drawable.getIntrinsicWidth() * 1.0 / drawable.getIntrinsicHeight();

        int bannerHeight = ObjectUtils.round(width / ratio);

        int buttonH = UiUtils.spToPx(40f);
        // The animation box is half again as wide as it is tall, e.g. 180 x 120 px when 40sp comes
        // to 120 px.
        int buttonW = buttonH * 3 / 2;
        int pad = UiUtils.dpToPx(30f);

        LinearLayout.LayoutParams rowParams = LayoutParamsFactory.linearLayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                edgeMargin,
                0);
        ViewFactory.configure(rowParams, rp -> {
        });

        // 5671 is the id of the settings icon, 4523 the id of the pro animation;
        // the banner text is placed between the two
        RelativeLayout.LayoutParams settingsParams = LayoutParamsFactory.relativeLayoutParams(
                pad, pad, edgeMargin, halfMargin, edgeMargin, 0);
        ViewFactory.configure(settingsParams, rp -> {
            rp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            rp.addRule(RelativeLayout.CENTER_VERTICAL);
        });

        View settingsView = ViewFactory.imageView(
                ViewProps.withId(5671),
                settingsParams,
                AppTheme.getTintedDrawable(R.drawable.ic_settings),
                ViewProps.viewAction( this::openSettings )
        );

        RelativeLayout.LayoutParams proParams = LayoutParamsFactory.relativeLayoutParams(buttonW, buttonH);
        ViewFactory.configure(proParams, rp -> rp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT));

        LottieAnimationView aniView = ViewFactory.lottieAnimationView(
                ViewProps.withId(4523),
                proParams,
                ViewProps.viewAction(clicked -> ActivityLauncher.broadcastAction(new ActivityAction(IAPActivity.class)))
        );

        RelativeLayout.LayoutParams textParams = LayoutParamsFactory.relativeLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                0, 0, UiUtils.getDimensionPixelSize(R.dimen.margin_small), 0);
        ViewFactory.configure(textParams, rp -> {
            rp.addRule(RelativeLayout.RIGHT_OF, 5671);
            rp.addRule(RelativeLayout.LEFT_OF, 4523);
            rp.addRule(RelativeLayout.CENTER_VERTICAL);
        });

        TextView tv = ViewFactory.textView(
                textParams,
                UiUtils.getString2(R.string.app_banner_text),
                ViewProps.textColor(AppTheme.getTextColor()),
                ViewProps.textSize(18f),
                AppTheme.getRegularTypeface(),
                ViewProps.textGravity(Gravity.CENTER)
        );

        View view = ViewFactory.verticalLinearLayout(
                LayoutParamsFactory.absLayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT),
                ViewFactory.relativeLayout(
                        rowParams,
                        settingsView,
                        aniView,
                        tv
                )
        );

        // Space taken beside the text is two large margins, one small margin and the animation
        // width; the text's max width is the rest of width, so long banner text wraps instead of
        // running into the icons.
        int padding = UiUtils.getDimensionPixelSize(R.dimen.margin_large) * 2 +
                UiUtils.getDimensionPixelSize(R.dimen.margin_small) +
                buttonW;

        tv.setMaxWidth(width - padding);

        // The animation asset name comes from the store lookup, with "ani_pro_feature.json" given
        // to the helper as its default.
        aniView.setAnimation(ObjectUtils.callOrDefaultLogged( () -> InAppStore.applyToStore( InAppStore::getStoreName ), "ani_pro_feature.json"));

        // Restarts from the first frame and loops without end, starting as soon as the header is
        // built.
        aniView.setRepeatMode(ValueAnimator.RESTART);
        aniView.setRepeatCount(ValueAnimator.INFINITE);
        aniView.playAnimation();

        return view;

    }

    /**
     * A quarter of the height, e.g. 480 px on a 1920 px screen.
     */
    public int getBottomPad() {
        return 2 * bottomSpacing;
    }

    /**
     * Hidden once the flag holds exactly Boolean.TRUE, set when the card is closed.
     */
    boolean isReviewCardHidden() {

        // A flag that was never set gives null, so the card counts as shown.
        return Boolean.TRUE.equals(EvalCards.reviewCardFlag.getValue());

    }

    // #############################################################################################

    protected void buildView() {

        // The header goes in first so it stays the top child; later addView calls append below it.
        header = createHeader();

        content = ViewFactory.verticalLinearLayout(
                LayoutParamsFactory.layoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT),
                header
        );
        // All three fields point to one ViewGroup, so adding to any of them adds to the same
        // column.
        cardContainer = container = content;

        // The wrapper's view holds content as its only child; this is the view screens place and
        // use as their scroll view.
        view = ViewFactory.customView(LayoutParamsFactory.layoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT),
                content);

    }

    public void openSettings(View view) {

        // Unlike openActivity, this keeps a back stack entry and sets finish to true.
        ActivityAction action = new ActivityAction(SettingsActivity.class);
        action.setBackStack(true);
        action.setFinish(true);
        ActivityLauncher.broadcastAction(action);
    }

    public void onRefresh() {
    }

    public void onVisibilityChanged(boolean visible) {
    }

    /**
     * Title inset by textStartX on both sides, with titleMargin above and smallMargin below, e.g.
     * 40 px above and 16 below for a 32 px edge margin.
     */
    TextView createTitle(String text) {

        return ViewFactory.textView(
                LayoutParamsFactory.marginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                        textStartX, titleMargin, textStartX, smallMargin),
                text,
                EvalThemes.createLargeTheme()
        );
    }

    @Nullable
    public TileContainer addItem( BaseItem aItem ) {

        // Stays null if findHost throws; otherwise it is returned even if a later step failed, so
        // a caller can get a host that was never added to content.
        TileContainer newHost = null;

        try {
            newHost = aItem.findHost();
            aItem.runUpdater(newHost, aItem);
            View host = newHost.getView();

            // When the helper yields null, the resize is skipped and the host keeps its own layout
            // params.
            ViewGroup.MarginLayoutParams layout = (ViewGroup.MarginLayoutParams) ObjectUtils.callOrDefaultLogged( () -> (ViewGroup.MarginLayoutParams) UiUtils.getLayoutParams(host), null);
            if (null != layout) {
                // Width plus both margins is the full width: innerWidth - edgeMargin + 2 *
                // edgeMargin = width, e.g. 1016 + 32 + 32 = 1080.
                layout.width = innerWidth - edgeMargin;
                layout.leftMargin = layout.rightMargin = edgeMargin;
                layout.bottomMargin = UiUtils.spToPx(11f);
            }

            content.addView(host);

            // Recorded only after addView succeeds, so a host that failed to attach is not listed
            // in cards.
            cards.add(new Pair<>(aItem, newHost));

        }
        catch (Throwable ex) {
            // Any failure, including from findHost or runUpdater, is logged and not rethrown.
            Logger2.logObjects("@bthld append threw ", ex);
        }

        return newHost;
    }

    void openActivity(Class<? extends Activity> aClass) {

        // Opens the activity without finishing the current one.
        ActivityAction action = new ActivityAction(aClass);
        action.setFinish(false);
        ActivityLauncher.broadcastAction(action);
    }

    /**
     * The topSpacing and bottomSpacing parameters set only the card's outer margins; the field
     * this.bottomSpacing is what modelCard receives.
     */
    TileContainer addReviewCard(ViewGroup vG, int index, int topSpacing, int bottomSpacing) {

        // Tracked on every call, before the card is built.
        Analytics2.trackName("app_act_display_survey_card");
        Drawable cardBk = AppTheme.getCardDrawable();

        if (cardBk == null) {
            Logger2.logObjects("|>bthld \n\n\n\n\n no card bk !!");
        }

        TileContainer reviewCard = EvalCards.modelCard( innerWidth, this.bottomSpacing, cardBk).findHost();

        // Out-of-range positions become -1, which appends; with 3 children, index 5 appends, while
        // index 3 inserts at the end as position 3.
        if (index < 0 || vG.getChildCount() < index)
            index = -1;

        try {
            vG.addView(
                    reviewCard.getView(),
                    index,
                    LayoutParamsFactory.marginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                            edgeMargin, topSpacing, edgeMargin, bottomSpacing));
        }
        catch (Throwable e) {
            // A failed insert is logged, but the card is still returned.
            Logger2.logObjects("|>bthld adding review card threw ", e);
        }

        return reviewCard;

    }
    /**
     * refresh and refreshStatus both forward to onRefresh, which is empty here and meant for
     * subclasses to override.
     */
    public void refresh() {
        onRefresh();
    }

    public void refreshStatus() {
        onRefresh();
    }

    /**
     * Forwards to onVisibilityChanged, which is empty here.
     */
    public void setActive(boolean active) {
        onVisibilityChanged(active);
    }

    /**
     * This overload returns a title text view from createTitle, not a banner row.
     */
    public View createHeader(String title) {
        return createTitle(title);
    }

    TextView createSectionTitle(String text) {
        return createTitle(text);
    }

    /**
     * addCard and createTile are both aliases of addItem and share its null result.
     */
    @Nullable
    public TileContainer addCard(BaseItem aItem) {
        return addItem(aItem);
    }

    @Nullable
    public TileContainer createTile(BaseItem aItem) {
        return addItem(aItem);
    }

    void startActivity(Class<? extends Activity> aClass) {
        openActivity(aClass);
    }

    /**
     * The review card shows until the user closes it.
     */
    boolean needsInsets() {
        // needsInsets and isInnerMaskEnabled give the same answer, and the insets and mask methods
        // below both add the review card.
        return !isReviewCardHidden();
    }

    boolean isInnerMaskEnabled() {
        return !isReviewCardHidden();
    }

    /**
     * Same as addReviewCard, with the same index handling.
     */
    TileContainer addInsets(ViewGroup vG, int index, int topSpacing, int bottomSpacing) {
        return addReviewCard(vG, index, topSpacing, bottomSpacing);
    }

    TileContainer applyInnerMask(ViewGroup vG, int index, int topSpacing, int bottomSpacing) {
        return addReviewCard(vG, index, topSpacing, bottomSpacing);
    }

    /**
     * The height InsightCardsView gives its cards on these screens.
     */
    public int getParentScreen() {
        return getBottomPad();
    }
}
