/*
 * Binds a device topic to a screen made of a header, a boost button, a two-column detail grid, a
 * feature row and an eval list. render builds all of these once, records each card with its host
 * in detailCardViews and each eval card in evalCards, and sets ready at the end. accept reruns
 * every recorded card's updater. While ready and hasDetailCards hold, it reposts itself after
 * Timings.timeoutMillis until clearReady stops it. updateCard, updateAllCards and setCardProgress
 * reach the eval cards that render registered through evalCards.
 */
package selvolix.smartalytics.devicetopic;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.core.ThreadHelper;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.eval.model.EvaluationDescriptor;
import selvolix.smartalytics.eval.model.topic.DeviceTopic;
import selvolix.smartalytics.app.flow.Timings;
import selvolix.smartalytics.cards.EvalManager;
import selvolix.smartalytics.app.flow.InAppStoreProceedCard;
import selvolix.smartalytics.evaluation.CallableEvaluation;
import selvolix.smartalytics.charging.EvalResultHolder;
import selvolix.smartalytics.evaluation.items.EvalItem;
import selvolix.smartalytics.cards2.ViewWrapper;
import selvolix.smartalytics.grid.TileContainer;
import selvolix.smartalytics.app2.items.model.BaseItem;
import selvolix.smartalytics.app2.items.model.DynamicItem;
import selvolix.smartalytics.theme3.AppTheme;
import selvolix.smartalytics.theme3.CardStyle;
import selvolix.smartalytics.theme3.TextStyle;
import selvolix.smartalytics.theme3.ThemeRegistry;
import selvolix.smartalytics.ui.builder.LayoutParamsFactory;
import selvolix.smartalytics.ui.builder.ViewFactory;
import selvolix.smartalytics.ui.builder.ViewProps;
import selvolix.smartalytics.ui.view.FullyRoundedButton;
import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.evaluation.Dimens;
import selvolix.smartalytics.app.Drawables;
import selvolix.smartalytics.app.wallet.InAppStore;
import selvolix.smartalytics.evaluation.view.DataListener;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DeviceTopicPresenter implements DataListener<DeviceTopic, DeviceTopicPresenter.DeviceTopicView> {

  /**
   * Set by render when the topic has detail cards; together with ready it decides whether accept
   * reposts itself.
   */
  protected boolean hasDetailCards;
  /**
   * Volatile, so a write from clearReady or setReady is seen by a delayed accept run on another
   * thread.
   */
  protected volatile boolean ready;

  DeviceTopic topic;
  DeviceTopicView view;

  /**
   * Result holders keyed by the eval descriptor's toString(); updateCard and setCardProgress look
   * them up by that string.
   */
  Map<String, EvalResultHolder> evalCards;
  /**
   * Every card render builds, paired with the host that accept hands back to the card's updater;
   * eval cards are stored here with their result holder as host.
   */
  Map<BaseItem, TileContainer> detailCardViews;

  public DeviceTopicPresenter(DeviceTopicView view, DeviceTopic topic) {
    this.view = view;
    this.topic = topic;
    detailCardViews = new HashMap<>();
    evalCards = new HashMap<>();
  }

  public void clearReady() {
    ready = false; // stops the periodic refresh rescheduled by accept()
  }

  /**
   * Collects the distinct tags of all detail cards. The set drops duplicates, so the array follows
   * HashSet order rather than card order, and it is empty when there are no detail cards.
   */
  public String[] getDetailKeys() {
    Set<String> tagSet = new HashSet<>();
    if(topic.detailCards != null && topic.detailCards.size() > 0) {
      for(BaseItem card : topic.detailCards) {
        ObjectUtils.addAllToCollection(tagSet, card.getTags());
      }
    }
    String[] arr = tagSet.toArray(new String[tagSet.size()]);
    return arr;
  }

  public void render() {
    if (topic.nameStrId != 0) {
      view.getNameView().setText(topic.nameStrId);
    }
    // Containers are emptied before refilling so a repeated render does not stack duplicate views.
    view.getHeaderContainer().removeAllViews();
    View header = topic.createHeaderView(view.getContext(), view.getCardWidth());
    view.getHeaderContainer().addView(header);

    if (topic.boostCallback != null) {
      view.getBoostButton().setOnClickListener(view -> topic.boostCallback.run());
    } else {
      view.getBoostButton().setVisibility(View.GONE);
    }

    view.getDetailGrid().removeAllViews();
    // The card width value serves below as the padding and top margin around cards.
    int dp8 = view.getCardWidth();

    List<BaseItem> detailCards = topic.detailCards;
    if (detailCards != null && detailCards.size() > 0) {
      hasDetailCards = true;
      int i = 0; // overall topic cards count, regardless of type
      int j = 0; // number of headings found, used for iap card
      // Cell i sits at row i/2, column i%2, and headings take a whole row. For example, a heading
      // reached at i = 1 moves to row 1, col 0 with i = 2, fills row 1, leaves i = 4, and the card
      // lands at row 2, col 0.
      for (BaseItem card : detailCards) {
        // A null card is skipped without advancing i, so it takes no grid cell.
        if(card == null) continue;
        // the grid holds two cards per row
        int row = i / 2, col = i % 2;
        // Headings are looked up by the grid counter i, not by the card's position in the list.
        String heading = (String) topic.getDetailHeadings().get(i);
        if (heading != null) {
          if(col != 0) { // a card already occupies the left column: continue on the next row
            row ++;
            i++;
            col = 0;
          }

          // For subscribers, each heading after the first gets a full-width store card before it.
          // For example, the second heading at i = 4 puts the store card on row 2, the heading on
          // row 3, and leaves i = 8.
          if (j > 0 && InAppStore.isActiveSubscriber()) { // (skip) first (but show after)
            // The store card is at least 100 tall, even when the theme's height is smaller.
            int cardheight = Math.max(100, topic.cardTheme.getIntAttribute(CardStyle.cardHeightKey).intValue());
            GridLayout.LayoutParams lp = LayoutParamsFactory.gridLayoutParams(row, col, 1, 2,
                GridLayout.CENTER, GridLayout.LEFT);

            view.getDetailGrid().addView(
                InAppStoreProceedCard.create(view.getAccentColor(), cardheight).findHost().getView(), lp);
            row++;
            i += 2;
            col = 0;
          }

          view.getDetailGrid().addView(ViewFactory.textView(heading, AppTheme.getTextColor(),
              ViewProps.textSize(16f), ViewProps.padding(UiUtils.getDimensionPixelSize2(Dimens.margin_small)),
              AppTheme.getRegularTypeface()),
              LayoutParamsFactory.gridLayoutParams(row, col, 1, 2, GridLayout.CENTER, GridLayout.LEFT)
          );
          i += 2;
          j++;
        }
        TileContainer host = card.findHost();
        detailCardViews.put(card, host);
        // Right and bottom padding space neighbouring cards apart in the grid.
        RelativeLayout container = ViewFactory.relativeLayout(ViewProps.padding(0, 0, dp8, dp8), host.getView());
        view.getDetailGrid().addView(container, LayoutParamsFactory.gridLayoutParams(i / 2, i % 2,
            1, 1, GridLayout.CENTER, GridLayout.CENTER));

        i++;
      }
    } else {
      // With no detail cards, the view's details-empty label is hidden.
      view.getDetailsEmptyView().setVisibility(View.GONE);
    }

    // Feature cards are asked for 4/3 of view.getWidth(), using integer division; for example, 90
    // gives 120.
    List<BaseItem> featureCards = topic.createFeatureCards(view.getAccentColor(), view.getWidth() * 4 / 3);
    ViewGroup featureContainer = view.getFeatureContainer();
    if (featureContainer != null && featureCards != null) {
      for (BaseItem itm : featureCards) {
        // Each feature card is built and updated in its own try, so a throw is logged and skips
        // only that card.
        try {
          TileContainer tlcont = itm.findHost();
          itm.runUpdater(tlcont, itm);
          View tilev = tlcont.getView();
          featureContainer.addView(tilev, LayoutParamsFactory.marginLayoutParams(
              ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
              0, AppTheme.getMarginMedium(), 0, 0));
        } catch (Throwable T) {
          Logger2.logObjects("|>tpprs feat threw ", T);
        }
      }
    }

    view.getEvalList().removeAllViews();
    if(topic.evalItems != null) {
      for (EvalItem itm : topic.evalItems) {
        CardStyle style = new CardStyle((topic.cardTheme));
        style.setAttribute(CardStyle.cardWidthKey, view.getAccentColor());
        style.setAttribute(CardStyle.iconWidthRatioKey, 16f);
        TextStyle resultStyle = (TextStyle) ThemeRegistry.getTheme("eval_cardDataBlackTheme");
        resultStyle.setAttribute(TextStyle.textSizeKey, 18f);
        style.setAttribute(CardStyle.cardDataGreenTextThemeKey, resultStyle);
        DynamicItem card = new DynamicItem(itm.getIcon(), itm.getText(), style,
            new CardRefreshTask(itm), new DefaultPolicy(), null);

        // paid is true when queryPurchase returns false; if the store call fails, the fallback
        // false leaves the card without a badge.
        Boolean paid = ObjectUtils.callOrDefaultLogged(()
            -> !InAppStore.applyToStore(store -> store.queryPurchase(itm.getDescriptor().evalClass, false)), false);
        if (paid) {
          card.setBadge(UiUtils.getDrawable2(Drawables.ic_paid_v));
        }

        EvalResultHolder resultHolder = new EvalResultHolder(card, itm.getDescriptor());
        // The descriptor's toString() is the key that updateCard and setCardProgress must pass;
        // the detailCardViews entry lets accept refresh this card too.
        evalCards.put(itm.getDescriptor().toString(), resultHolder);
        detailCardViews.put(card, resultHolder);
        View relativeContainer = ViewFactory.relativeLayout(  ViewProps.padding(0, dp8, 0, 0), resultHolder.getView());
        // Tapping a card submits only that card's own evaluation.
        relativeContainer.setOnClickListener(v_ -> EvalManager.submitEvals(new EvaluationDescriptor[] {itm.getDescriptor()}));
        view.getEvalList().addView(relativeContainer, LayoutParamsFactory.layoutParams(new int[] {
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
        }));
      }
      if(InAppStore.isActiveSubscriber()) {
        // This uses the same minimum height of 100 as the grid's store card.
        int cardheight = Math.max(100, topic.cardTheme.getIntAttribute(CardStyle.cardHeightKey).intValue());
        ViewGroup.MarginLayoutParams margins = LayoutParamsFactory.marginLayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, dp8, 0, 0);
        // insert after the first eval card, if there is one
        int childCount = view.getEvalList().getChildCount() == 0 ? 0 : 1;
        view.getEvalList().addView(
            InAppStoreProceedCard.create(view.getAccentColor(), cardheight).findHost().getView(), childCount, margins);
      }
    }

    // ready turns true only after every view exists, so accept's reposting never starts during a
    // partial render.
    ready = true;
  }

  @Override
  public void accept(DeviceTopic topic) {
    // The header is refreshed from the presenter's own topic; the argument is only forwarded to
    // the delayed rerun.
    this.topic.updateHeader();
    for (Map.Entry<BaseItem, TileContainer> detail : detailCardViews.entrySet()) {
      detail.getKey().runUpdater(detail.getValue(), detail.getKey());
    }
    // The chain repeats every Timings.timeoutMillis. After clearReady, an already posted run still
    // updates once and then does not repost.
    if (ready && hasDetailCards) {
      ThreadHelper.postDelayed(() -> accept(topic), Timings.timeoutMillis);
    }
  }

  public void setReady() {
    ready = true;
  }

  /**
   * key is both the evalCards lookup and the data passed to updateResult, so it must be a
   * descriptor string registered by render.
   */
  public void updateCard(@Nullable String key) {
    evalCards.get(key).updateResult(key);
  }

  /**
   * Every eval card receives the same data string.
   */
  public void updateAllCards(String data) {
    for (EvalResultHolder holder : evalCards.values()) {
      holder.updateResult(data);
    }
  }

  public void setCardProgress(String clazz, boolean running) {
    EvalResultHolder card = evalCards.get(clazz);
    // Logged for every call, even when the card does not animate.
    Logger2.logObjects(">tpprs ani progress ", running);

    // Only evaluations whose class is a CallableEvaluation subtype animate: 4 while running, -1
    // once stopped.
    if (CallableEvaluation.class.isAssignableFrom(card.descriptor.evalClass)) {
      card.animateResult(running ? 4 : -1);
    }
  }

  /**
   * render reads every member, so each must return a usable view or value before render runs.
   */
  public static interface DeviceTopicView {

    ViewGroup getFeatureContainer();
    FullyRoundedButton getBoostButton();
    TextView getNameView();
    GridLayout getDetailGrid();
    TextView getDetailsEmptyView();
    ViewGroup getEvalList();
    int getCardWidth();
    ViewGroup getHeaderContainer();

    int getContext();
    int getWidth();
    int getAccentColor();
  }

  /**
   * A topic screen in its own names; each topic view member is the screen's part of the same role.
   */
  public static interface Host extends DeviceTopicView {

    int getButtonWidth();
    int getContentWidth();
    int getIconSize();
    int getMargin();
    ViewGroup getSpeedContainer();
    ViewGroup getDetailsContainer();
    ViewGroup getBottomRow();
    GridLayout getGrid();
    TextView getDetailsLabel();
    TextView getStatusText();
    void onReadyChanged(boolean ready);

    /**
     * Ten of the eleven topic-view members default to a Host member; getBoostButton has no default
     * and must be implemented. getContext and getAccentColor both return getContentWidth.
     */
    default ViewGroup getFeatureContainer() { return getBottomRow(); }
    default TextView getNameView() { return getStatusText(); }
    default GridLayout getDetailGrid() { return getGrid(); }
    default TextView getDetailsEmptyView() { return getDetailsLabel(); }
    default ViewGroup getEvalList() { return getDetailsContainer(); }
    default int getCardWidth() { return getMargin(); }
    default ViewGroup getHeaderContainer() { return getSpeedContainer(); }
    default int getContext() { return getContentWidth(); }
    default int getWidth() { return getIconSize(); }
    default int getAccentColor() { return getContentWidth(); }
  }

  /** Shows the topic's current data: the same as {@link #accept}. */
  public void bind(DeviceTopic topic) {
    accept(topic);
  }
}
