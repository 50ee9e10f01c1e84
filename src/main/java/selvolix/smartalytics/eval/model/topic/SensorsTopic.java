/*
 * Builds the sensors topic: the constructor registers evaluations, titles, event ids and header
 * icon with no KPI subjects. createHeaderView builds the same title, icon and stats-group layout
 * as the security header, adding padding. initStats turns every sensor that SensorMonitor's
 * manager reports into one grid row, pairing a readable type name with a multi-line block of
 * vendor, range, resolution and power figures.
 */
package selvolix.smartalytics.eval.model.topic;

import android.hardware.Sensor;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.ui.builder.LayoutParamsFactory;
import selvolix.smartalytics.ui.builder.ViewFactory;
import selvolix.smartalytics.ui.builder.ViewProps;
import selvolix.smartalytics.theme3.AppTheme;
import selvolix.smartalytics.theme3.CardStyle;
import selvolix.smartalytics.convert.Formats;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.evaluation.Dimens;
import selvolix.smartalytics.evaluation.DrawableRes2;
import selvolix.smartalytics.evaluation.StringRes2;
import selvolix.smartalytics.cards.EvaluationRegistry;
import selvolix.smartalytics.battery.SensorMonitor;
import selvolix.smartalytics.ui.view.CompositeView;

import java.util.List;

public class SensorsTopic extends DeviceTopic {
  public SensorsTopic(CardStyle theme) {
    super(theme);
    aiInsightSubject = "sensors";
    initDetailCards();
    setupEvals(EvaluationRegistry.sensorsCategory().items);
    statsTitleStrId = StringRes2.specs;
    nameStrId = StringRes2.topic_sensors;
    eventId = "view_ps_sensors";
    runEvalsEventId = "click_run_sen_test_set";
    headerDrwId = DrawableRes2.ic_topic_sensors;
  }

  @Override
  public View createHeaderView(int iconSize, int cardMargin) {
    col1Weight = .33f;
    col2Weight = .66f;
    // Integer math: a card height of 100 gives an icon height of 133.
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
        ViewProps.textColor(AppTheme.getTextColor()), regularFont});
    RelativeLayout.LayoutParams iconLp = LayoutParamsFactory.relativeParamsWithMargins(
        RelativeLayout.LayoutParams.WRAP_CONTENT, ivSize, 0, 0, cardMargin, 0);
    ViewFactory.configure(iconLp, lp -> {
      lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
      lp.addRule(RelativeLayout.LEFT_OF, 13212);
      lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    });
    CompositeView iconV = ViewFactory.compositeView(new Object[] {ViewProps.id(13210), iconLp});
    RelativeLayout.LayoutParams statsLp = LayoutParamsFactory.relativeParamsWithMargin(
        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT, 0, cardMargin);
    ViewFactory.configure(statsLp, lp -> {
      lp.addRule(RelativeLayout.BELOW, 13210);
      lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    });
    // Besides the card background, the stats group is padded by a single margin_small dimension.
    LinearLayout statsGrp = ViewFactory.verticalLinearLayout(new Object[] {ViewProps.id(13214), statsLp,
        ViewProps.padding(new int[] {UiUtils.getDimension(Dimens.margin_small)}),
        ViewProps.background(AppTheme.getCardDrawable())});
    RelativeLayout headerV = ViewFactory.relativeLayout(new Object[] {headerLp, statsTitleV, iconV, statsGrp});
    statsGrp.setGravity(Gravity.CENTER_HORIZONTAL);
    // Hands the three child views to the header updater before updateHeader is called on them.
    setupHeaderUpdater(iconV, statsTitleV, statsGrp);
    updateHeader();
    return headerV;
  }

  @Override
  public void initStats() {
    // Set to 3, while the grid holds one row per sensor, so a short sensor list can have fewer
    // rows than this.
    alwaysVisibleStats = 3;
    // SensorMonitor's shared instance supplies the SensorManager, and TYPE_ALL requests every
    // sensor type.
    List<Sensor> sensors = SensorMonitor.getInstance().getSensorManager().getSensorList(Sensor.TYPE_ALL);
    // Rows are allocated up front from the list size, and i walks them in step with the loop, so
    // each row gets both cells.
    statsGridContent = new String[sensors.size()][2];
    int i = 0;
    for (Sensor s : sensors) {
      int type = s.getType();
      Logger2.logObjects(">sens ", i, " #", type, " == ", s.getStringType()," - ", s.getVendor());
      try {
        String str = s.getStringType();
        // Keeps the text after the last dot, swaps underscores for spaces and upper-cases the
        // result, so android.sensor.step_counter becomes STEP COUNTER. A type with no dot is used
        // whole, since lastIndexOf returns -1. A null type falls to the catch and shows ?.
        statsGridContent[i][0] = str.substring(str.lastIndexOf('.') + 1).replace("_", " ").toUpperCase();
      } catch (Throwable e) { statsGridContent[i][0] = "?"; }
      // Range is shown to two decimals, resolution with the default six, and power to three
      // decimals in mA, so a power of 0.25 prints 0.250 mA.
      statsGridContent[i][1] = Formats.formatWithDefaultLocale(
          new StringBuilder(UiUtils.getString2(StringRes2.sensor_manufacturer)).append(": %s\n")
            .append(UiUtils.getString2(StringRes2.sensor_range)).append(": %.2f\n")
            .append(UiUtils.getString2(StringRes2.sensor_resolution)).append(": %f\n")
            .append(UiUtils.getString2(StringRes2.sensor_consumption)).append(": %.3f mA").toString(),
          s.getVendor(),
          s.getMaximumRange(),
          s.getResolution(),
          s.getPower());
      ++i;
    }
  }
}
