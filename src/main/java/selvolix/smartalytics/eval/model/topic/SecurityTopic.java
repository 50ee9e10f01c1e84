/*
 * Builds the security topic: the constructor sets its four KPI subjects, evaluations, name, event
 * ids and header icon, and createHeaderView lays out a custom header. The header is a
 * RelativeLayout with the stats title pinned top-right, the icon filling the space to its left,
 * and the stats group spanning the full width beneath the icon.
 */
package selvolix.smartalytics.eval.model.topic;

import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import selvolix.smartalytics.ui.builder.LayoutParamsFactory;
import selvolix.smartalytics.ui.builder.ViewFactory;
import selvolix.smartalytics.ui.builder.ViewProps;
import selvolix.smartalytics.theme3.AppTheme;
import selvolix.smartalytics.theme3.CardStyle;
import selvolix.smartalytics.evaluation.DrawableRes2;
import selvolix.smartalytics.evaluation.StringRes2;
import selvolix.smartalytics.cards.EvaluationRegistry;
import selvolix.smartalytics.ui.view.CompositeView;

public class SecurityTopic extends DeviceTopic {
  public SecurityTopic(CardStyle theme) {
    super(theme);
    aiInsightSubject = "software info";
    String[] kpiSubjects = new String[] {"shitver", "radioVer", "kerver", "spookSpyLevel"};
    initDetailCards(kpiSubjects);
    setupEvals(EvaluationRegistry.internetCategory().items);
    nameStrId = StringRes2.topic_security;
    eventId = "view_ps_security";
    runEvalsEventId = "click_run_sec_test_set";
    headerDrwId = DrawableRes2.ic_topic_security;
  }

  @Override
  public View createHeaderView(int iconSize, int cardMargin) {
    col1Weight = .33f;
    col2Weight = .66f;
    // Icon height is the theme card height times 4/3 in integer math, so 90 gives 120 and 100
    // gives 133.
    int ivSize = cardTheme.getIntAttribute(CardStyle.cardHeightKey) * 4 / 3;
    RelativeLayout.LayoutParams headerLp = LayoutParamsFactory.relativeParams(
        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    // view ids: 13210 icon, 13212 stats title, 13214 stats group
    RelativeLayout.LayoutParams titleLp = LayoutParamsFactory.relativeParams(iconSize, RelativeLayout.LayoutParams.WRAP_CONTENT);
    ViewFactory.configure(titleLp, lp -> {
      lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
      lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    });
    TextView statsTitleV = ViewFactory.textView(new Object[] {ViewProps.id(13212), titleLp, ViewProps.textSize(16f),
        AppTheme.getTextColor(), regularFont});
    RelativeLayout.LayoutParams iconLp = LayoutParamsFactory.relativeParamsWithMargins(
        RelativeLayout.LayoutParams.WRAP_CONTENT, ivSize, 0, 0, cardMargin, 0);
    ViewFactory.configure(iconLp, lp -> {
      lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
      // LEFT_OF the title id makes the icon stretch from the parent's left edge up to the title,
      // whose width is fixed to iconSize.
      lp.addRule(RelativeLayout.LEFT_OF, 13212);
      lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    });
    CompositeView iconV = ViewFactory.compositeView(new Object[] {ViewProps.id(13210), iconLp});
    RelativeLayout.LayoutParams statsLp = LayoutParamsFactory.relativeParamsWithMargin(
        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT, 0, cardMargin);
    ViewFactory.configure(statsLp, lp -> {
      // Anchoring the stats group BELOW the icon id places it under the icon row, with the
      // cardMargin passed as its second margin value.
      lp.addRule(RelativeLayout.BELOW, 13210);
      lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    });
    LinearLayout statsGrp = ViewFactory.verticalLinearLayout(new Object[] {ViewProps.id(13214), statsLp,
        ViewProps.background(AppTheme.getCardDrawable())});
    RelativeLayout headerV = ViewFactory.relativeLayout(new Object[] {headerLp, statsTitleV, iconV, statsGrp});
    statsGrp.setGravity(Gravity.CENTER_HORIZONTAL);
    // Hands the three child views to the header updater before updateHeader is called, then
    // returns the assembled layout.
    setupHeaderUpdater(iconV, statsTitleV, statsGrp);
    updateHeader();
    return headerV;
  }

  /**
   * Overrides initStats with an empty body, so this topic adds no stats rows of its own.
   */
  @Override
  public void initStats() {
  }

}
