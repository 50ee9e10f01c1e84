/*
 * Shows a titled, horizontally scrolling row of AI insight cards, with a placeholder diagnostic
 * card, an analysis animation card, a wallet balance bar and a run button. The button checks the
 * network and then works on a pool thread: it rebuilds the request and sends the user to the main
 * activity when the wallet balance is zero or less. Otherwise it shows the animation card and asks
 * InsightManager to fetch, and onInsightsLoaded hides both extra cards and renders one card per
 * article. Cached insights for the persona reach the same callback one second after construction.
 * Once bindCardView has run, touches forwarded by the CardHolder are hit-tested against the row
 * and open the tapped article in a popup, using the articles the callback last stored.
 */
package selvolix.smartalytics.charging;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import br.tiagohm.markdownview.MarkdownView;
import selvolix.smartalytics.app2.AppState;
import selvolix.smartalytics.app2.RoundedRectDrawable;
import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.ui.builder.LayoutParamsFactory;
import selvolix.smartalytics.ui.builder.ViewFactory;
import selvolix.smartalytics.ui.builder.ViewProps;
import selvolix.smartalytics.cards2.ViewWrapper;
import selvolix.smartalytics.cards2.WalletBalanceCard;
import selvolix.smartalytics.theme3.AppTheme;
import selvolix.smartalytics.app.wallet.Wallet;
import selvolix.smartalytics.core.ActivityLauncher;
import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.core.ThreadHelper;
import selvolix.smartalytics.action.ActivityAction;
import selvolix.smartalytics.action.MessageAction;
import selvolix.smartalytics.action.OverlayAction;
import selvolix.smartalytics.convert.Formats;
import selvolix.smartalytics.convert.JsonMapper;
import selvolix.smartalytics.device.DisplayInfo;
import selvolix.smartalytics.core.function.Consumer;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.tracking.Analytics2;
import selvolix.smartalytics.eval.model.net.AiInsightReqData;
import selvolix.smartalytics.eval.model.net.InsightArticle;
import selvolix.smartalytics.evaluation.Dimens;
import selvolix.smartalytics.evaluation.StringRes2;
import selvolix.smartalytics.insights.InsightManager;
import selvolix.smartalytics.evaluation.view.EvalThemes;
import selvolix.smartalytics.tool.core.monitor.DeviceMonitorService;
import selvolix.smartalytics.ui.view.CardHolder;

import java.util.List;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

public class InsightCardsView extends ViewWrapper<ViewGroup> implements Consumer<MotionEvent> {

    /**
     * Null until bindCardView runs; accept reads its vertical scroll to place the card row on
     * screen.
     */
    CardHolder cardsView;
    EvalItemLayout diagnosticCard;
    ViewGroup cardContainer;
    HorizontalScrollView scroller;
    /**
     * Width of every rendered card and, together with half the gap, the stride accept divides by
     * to find the tapped card.
     */
    int cardWidth;
    int cardHeight;
    /**
     * The internalPadding argument; half of it is used as the margin between rendered cards.
     */
    int gap;
    int padding;
    String personaKey;
    AiInsightForm loader;
    /**
     * Replaced from the pool thread in fetchInsights and from the main thread in reloadPersona;
     * volatile makes each thread see the reference last written by the other.
     */
    volatile AiInsightReqData insightRequest;
    WalletBalanceCard actionBar;
    /**
     * Background of the run button; refreshAccentColor recolors its paint according to the wallet
     * balance.
     */
    RoundedRectDrawable accentPaint = new RoundedRectDrawable(AppTheme.getActionColor());
    View wrapper;
    /**
     * The last list passed to onInsightsLoaded, null before the first load; accept maps a tap
     * index into it.
     */
    List<InsightArticle> articles;
    AiAnalysisCard animationCard;

    public InsightCardsView(String persona, int cardContainerWidth, int internalPadding, int cardHeight) {
        personaKey = persona;
        this.cardWidth = cardContainerWidth;
        this.cardHeight = cardHeight;
        this.gap = internalPadding;
        // paddingB is 3% of the first screen pixel value. For 1080 it is 32, which gives a title
        // top margin of 40 and a bottom margin of 16.
        int paddingB = ((Integer) DisplayInfo.getScreenPixels().first) * 3 / 100;
        int titleSize = UiUtils.spToPx(12);
        int topMargin = paddingB * 5 / 4;
        int bottomMargin = paddingB / 2;
        this.padding = AppTheme.getMarginSmall();
        insightRequest = InsightManager.createRequest(persona);
        // The form holds the current request and gets reloadRequest as its way to rebuild it.
        loader = new AiInsightForm(insightRequest, this::reloadRequest);

        diagnosticCard = new EvalItemLayout(cardHeight
                ,UiUtils.getString2(StringRes2.ai_diagnostic)
                , UiUtils.getString2(StringRes2.ai_diagnostic_intro));
        diagnosticCard.getView().setOnClickListener(v -> {
            Analytics2.trackName("click_AI_empty_wall");
        });
        animationCard = new AiAnalysisCard(cardHeight, "ani_aicard.json");
        // Hidden until resetCards shows it for a running fetch; hiding it here calls
        // pauseAnimation, so nothing plays before a fetch starts.
        animationCard.setVisibility2(View.GONE);
        actionBar = new WalletBalanceCard();
        RelativeLayout.LayoutParams buttonParams = LayoutParamsFactory.relativeLayoutParams(MATCH_PARENT, WRAP_CONTENT, internalPadding * 2, 0);
        ViewFactory.apply(buttonParams, lp -> lp.addRule(RelativeLayout.CENTER_HORIZONTAL));
        // The scroller, the animation card and the diagnostic card sit in one RelativeLayout.
        // accept relies on this nesting: it adds that layout's top and the scroller's top to this
        // view's top to find the row on screen.
        view = ViewFactory.verticalLinearLayout(
                LayoutParamsFactory.layoutParams(MATCH_PARENT, WRAP_CONTENT)
                , ViewProps.linearGravity(Gravity.CENTER_HORIZONTAL)
                , ViewProps.padding(UiUtils.getDimensionPixelSize2(Dimens.margin_medium))
                ,ViewFactory.textView(
                        LayoutParamsFactory.linearLayoutParams(MATCH_PARENT, WRAP_CONTENT, titleSize, topMargin, titleSize, bottomMargin)
                        ,ViewProps.textGravity(Gravity.LEFT)
                        , UiUtils.getString2(StringRes2.ai_diagnostic)
                        , EvalThemes.createLargeTheme()
                )
                , ViewFactory.relativeLayout(
                        LayoutParamsFactory.marginLayoutParams(WRAP_CONTENT, WRAP_CONTENT)
                        ,scroller = ViewFactory.horizontalScrollView(
                                LayoutParamsFactory.layoutParams(WRAP_CONTENT, WRAP_CONTENT)
                                ,cardContainer = ViewFactory.horizontalLinearLayout(
                                        LayoutParamsFactory.layoutParams(WRAP_CONTENT, WRAP_CONTENT)
                                )
                        )
                        ,animationCard.getView()
                        ,diagnosticCard.getView()
                )
                ,actionBar.getView()
                ,ViewFactory.relativeLayout(
                        LayoutParamsFactory.marginLayoutParams(MATCH_PARENT, WRAP_CONTENT)
                        ,wrapper = ViewFactory.textView(
                                ViewProps.withId(734156)
                                ,buttonParams
                                ,ViewProps.padding(AppTheme.getMarginSmall())
                                ,ViewProps.viewAction(v -> {
                                    // The run button starts a fetch; refreshAccentColor grays it
                                    // out when the wallet balance is not positive.
                                    fetchInsights();
                                })
                                ,UiUtils.getString2(StringRes2.ai_diagnostic_run)
                                ,ViewProps.textColor(AppTheme.getSecondaryTextColor())
                                ,ViewProps.textSize(AppTheme.getBodyTextSize())
                                ,ViewProps.textGravity(Gravity.CENTER_HORIZONTAL)
                                ,AppTheme.getRegularTypeface()
                                ,ViewProps.background(accentPaint)
                        )
                )
        );
        // After one second, cached insights for the persona are loaded, which also replaces
        // insightRequest.
        ThreadHelper.postDelayed(() -> {
            reloadPersona(persona);
        }, 1000);
        refreshAccentColor();
    }

    /**
     * Called from the pool thread, so the view changes are posted to the main thread. Showing the
     * animation card starts its animation, and the old cards are removed while the fetch runs.
     */
    void resetCards() {
        ThreadHelper.runOnMainThread(() -> {
            diagnosticCard.setVisibility2(View.GONE);
            animationCard.setVisibility2(View.VISIBLE);
            cardContainer.removeAllViews();
        });
    }

    void refreshAccentColor() {
        // For example, a balance of 0 gives gray and any positive balance gives the theme's action
        // color.
        int color = Wallet.getBalance() > 0 ? AppTheme.getActionColor() : Color.GRAY;
        accentPaint.getPaint().setColor(color);
    }

    /**
     * Builds the request from personaKey, the persona passed to the constructor.
     */
    void reloadRequest(){
        insightRequest = InsightManager.createRequest(personaKey);
    }

    /**
     * Shows the no-internet message when offline; fetchInsights stops on a false result.
     */
    public boolean hasNetwork() {
        boolean hasNet = DeviceMonitorService.isNetworkAvailable();
        if(!hasNet) {
            showMessage(UiUtils.getString2(StringRes2.error_no_internet));
        }
        return hasNet;
    }

    /**
     * Hides both the diagnostic card and the animation card, leaving only the card row;
     * onInsightsLoaded calls it first.
     */
    void showLoading() {
        ThreadHelper.runOnMainThread(() -> {
            diagnosticCard.setVisibility2(View.GONE);
            animationCard.setVisibility2(View.GONE);
        });
    }

    void fetchInsights() {
        // The network check runs on the calling thread, before any work is queued.
        if(!hasNetwork())
            return;
        ThreadHelper.executeOnThreadPool(() -> {
            try {
                reloadRequest();
                // Falls back to 60 000 ms when getTimeoutMillis throws.
                int timeout = ObjectUtils.callOrDefaultLogged(() -> loader.getTimeoutMillis(), 1000 * 60);

                Runnable action = () -> {
                    actionBar.updateBalance();
                    refreshAccentColor();
                };
                // Scheduled before the balance check, so the balance bar and button color refresh
                // 1.5 s later whether or not the fetch goes ahead.
                ThreadHelper.postDelayed(action, 1500);
                // With no positive balance the main activity is opened instead and no request is
                // sent.
                if(Wallet.getBalance() <= 0) {
                    ActivityLauncher.broadcastAction(new ActivityAction(AppState.mainActivityClass));
                    return;
                }
                // The animation card is shown before the request so it plays until InsightManager
                // calls onInsightsLoaded.
                resetCards();
                InsightManager.fetchInsights(insightRequest, timeout, this::onInsightsLoaded);
            } catch (Throwable t) {
                // Any failure is logged and not rethrown out of the pool task.
                Logger2.logError(">ainshld proc input threw ", t);
            }
        });
    }

    /**
     * Serves as the callback for both the cached load and the live fetch. The list is stored
     * before the main-thread work is posted, so accept maps taps into the new articles right away.
     */
    void onInsightsLoaded(List<InsightArticle> articles, long timestamp) {
        this.articles = articles;
        ThreadHelper.runOnMainThread(() -> {
            showLoading();
            String dateTime = Formats.formatShortDateTime(timestamp);
            renderCards(articles, dateTime);
            // A null or empty list leaves the form's hint text as it was.
            if(this.articles == null || this.articles.isEmpty())
                return;
            // One article puts its description in the hint text, or "--/--" if reading the
            // description throws; two or more articles put the whole list there as JSON.
            if(this.articles.size() == 1) {
                String text = ObjectUtils.callOrDefaultLogged(() -> this.articles.get(0).getDescription()
                        , "--/--");
                loader.hintText.setText(text);
            }
            else {
                String json = JsonMapper.toJson(this.articles);
                loader.hintText.setText(json);
            }
        });
    }

    /**
     * Replaces insightRequest for the given persona and feeds any cached insights into
     * onInsightsLoaded.
     */
    void reloadPersona(String persona) {
        insightRequest = InsightManager.createRequest(persona);
        InsightManager.loadCachedInsights(
                insightRequest, this::onInsightsLoaded);
    }

    void showMessage(String message) {
        ActivityLauncher.broadcastAction(new MessageAction(message));
    }

    void renderCards(List<InsightArticle> articleList, String dateString) {
        // The old cards are removed first, so each call shows only the given list.
        cardContainer.removeAllViews();
        UiUtils.getDimensionPixelSize2(Dimens.margin_large);
        // With a gap of 20, a row of several cards gets margin values 0 and 10 for each card,
        // while a single card gets 10 and 10. accept divides by cardWidth plus half the gap, so a
        // change to these margins must be matched there.
        int startMargin = 0;
        int endMargin = gap / 2;
        if(articleList.size() == 1) {
            startMargin = gap / 2;
            endMargin = startMargin;
        }
        for(InsightArticle item : articleList) {
            String title = item.getTitle();
            String text = item.getDescription();
            View card = buildCard(title, text, dateString);
            cardContainer.addView(card,
                    LayoutParamsFactory.marginLayoutParams(
                            cardWidth, cardHeight
                            , 0, startMargin, endMargin, 0)
            );
        }
    }

    /**
     * Lays out one card. The title header (id 723045) sits at the top, the markdown body sits
     * below it and stretches to the bottom, and the date strip (id 712964) is drawn over the body
     * in the bottom-right corner.
     */
    public View buildCard(String title, String markdownText, String dateString) {
        RelativeLayout.LayoutParams headerParams = LayoutParamsFactory.relativeLayoutParams(MATCH_PARENT, WRAP_CONTENT);
        ViewFactory.apply(headerParams, lp -> lp.addRule(RelativeLayout.ALIGN_PARENT_TOP));
        ViewGroup layout = ViewFactory.relativeLayout(
                ViewProps.padding(padding)
                ,ViewProps.background(AppTheme.getCardDrawable())
                ,ViewFactory.verticalLinearLayout(
                        ViewProps.withId(723045)
                        ,headerParams
                        ,ViewFactory.textView(
                                LayoutParamsFactory.marginLayoutParams(MATCH_PARENT, WRAP_CONTENT, 0,0,0, padding)
                                ,ViewProps.textGravity(Gravity.CENTER_HORIZONTAL)
                                ,title
                                , AppTheme.getRegularTypeface()
                                ,ViewProps.textColor(AppTheme.getTextColor())
                                ,ViewProps.textSize(16.0f)
                        )
                )
        );

        // The body is a MarkdownView styled with the theme's CSS; the BELOW rule on id 723045
        // keeps it under the title.
        MarkdownView md = new MarkdownView(Session.getContext());
        md.addStyleSheet(AppTheme.getCssStyle());
        md.loadMarkdown(markdownText);
        RelativeLayout.LayoutParams markdownParams = LayoutParamsFactory.relativeLayoutParams(MATCH_PARENT, WRAP_CONTENT);
        ViewFactory.apply(markdownParams, lp -> {
            lp.addRule(RelativeLayout.BELOW, 723045);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        });
        layout.addView(md, markdownParams);
        // A local gradient, separate from the accentPaint field, that fades from transparent to
        // the card color left to right. As the strip's first cell it is a sixth of the card wide
        // (50 px for a 300 px card) and blends the body into the solid date label.
        GradientDrawable accentPaint = new GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT
                ,new int[]{Color.TRANSPARENT, AppTheme.getCardBkColor()}
        );
        LinearLayout dateContainer = ViewFactory.horizontalLinearLayout(
                ViewProps.withId(712964)
                ,ViewFactory.textView(
                        LayoutParamsFactory.layoutParams(cardWidth / 6, MATCH_PARENT)
                        ,ViewProps.background(accentPaint)
                )
                ,ViewFactory.textView(
                        ViewProps.padding(0, 0, AppTheme.getMarginMedium(), 0)
                        ,ViewProps.backgroundColor(AppTheme.getCardBkColor())
                        ,dateString
                        ,AppTheme.getTextColor()
                        ,AppTheme.getSmallTextSize()
                        , AppTheme.getBoldTypeface()
                )
        );
        RelativeLayout.LayoutParams dateParams = LayoutParamsFactory.relativeLayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        ViewFactory.apply(dateParams, lp -> {
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        });
        layout.addView(dateContainer, dateParams);
        return layout;
    }

    // move events since the last touch down; a card opens only on a tap without dragging
    private int tapCount;

    /**
     * Hit-tests touches forwarded by the CardHolder. A touch counts only inside the vertical band
     * of the scroller, whose position is the scroller's top within this view plus this view's top,
     * minus the holder's scroll. If getScrollY throws, -1 is used.
     */
    @Override
    public void accept(MotionEvent event) {
        int action = event.getAction();
        float x = event.getX();
        float y = event.getY();
        int scrollY = ObjectUtils.callOrDefaultLogged(() -> cardsView.getScrollY(), -1);
        // For example, a scroller top of 800 and scrollY 300 give a band from 500 to 500 plus the
        // scroller height; the edges themselves are excluded.
        float lowerBound = view.getTop() + ((View) scroller.getParent()).getTop() + scroller.getTop() - scrollY;
        float upperBound = lowerBound + scroller.getHeight();
        if(action == MotionEvent.ACTION_DOWN) {
            // Each touch down clears the move count, including the 2 set by an earlier delayed
            // open.
            tapCount = 0;
            try {
                Logger2.logObjects("\t>ainshld y ", y, " cards vertical bounds: ", lowerBound, " - ", upperBound, " | scrollY: ", scrollY);
                if (y <= lowerBound || y >= upperBound)
                    return;
                // For example, cardWidth 300 and gap 20 make a 310 px stride; x 100 with scrollX
                // 500 gives 600 / 310, which floors to index 1, the second card.
                int scrollX = scroller.getScrollX();
                // index of the card under the touch point
                int index = ObjectUtils.floor((x + scrollX) / (cardWidth + (gap / 2)));
                // Taps past the last card are ignored.
                if (index < 0 || index >= articles.size())
                    return;
                InsightArticle article = articles.get(index);
                OverlayAction overlayAction = new OverlayAction("ui_MarkdownPopupHolder"
                        , article.getTitle(), article.getDescription());
                // The popup opens 400 ms later only if at most one move arrived since the down.
                // Setting tapCount to 2 cancels a second pending open: two downs within 400 ms
                // queue two runnables, the first opens the popup and the second sees 2 and
                // returns.
                ThreadHelper.postDelayed(() -> {
                    if (tapCount > 1)
                        return;
                    tapCount = 2;
                    ActivityLauncher.broadcastAction(overlayAction);
                    Analytics2.trackName("click_on_ai_card");
                }, 400);
            } catch (Throwable t) {
                Logger2.logError(">ainshld touch threw ", t);
            }
        }
        else if(event.getAction() == MotionEvent.ACTION_MOVE) {
            // Moves are counted after a down, so a drag of two or more moves within 400 ms cancels
            // the pending open.
            tapCount++;
        }
    }

    /**
     * Taps only work after this call, which registers this view as the holder's touch sink so that
     * accept receives its events.
     */
    public void bindCardView(CardHolder cards) {
        cardsView = cards;
        cards.setTouchEventSink(this);
    }
}
