/*
 * Builds the display topic. The constructor registers the brightness detail card, display
 * evaluations, titles, event ids and header icon, and createFeatureCards offers two tool cards
 * that open activities. initStats reads the default display once and fills a ten-row specs grid,
 * two rows of which come from the helpers that list display modes and video codecs.
 * setupHeaderUpdater replaces the header refresh so that stats are filled only while expGroup is
 * null.
 */
package selvolix.smartalytics.eval.model.topic;

import android.graphics.Point;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.view.Display;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.app2.items.model.BaseItem;
import selvolix.smartalytics.theme3.AppTheme;
import selvolix.smartalytics.theme3.CardStyle;
import selvolix.smartalytics.app.wallet.InAppStore;
import selvolix.smartalytics.core.ActivityLauncher;
import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.convert.Formats;
import selvolix.smartalytics.convert.Pair;
import selvolix.smartalytics.device.DisplayInfo;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.evaluation.DrawableRes2;
import selvolix.smartalytics.evaluation.StringRes2;
import selvolix.smartalytics.cards.EvaluationRegistry;
import selvolix.smartalytics.cards.KpiCards;
import selvolix.smartalytics.ui.view.CompositeView;
import selvolix.smartalytics.upkeep.activity.PixelTwinkleActivity;
import selvolix.smartalytics.upkeep.activity.TouchShieldActivity;

import java.util.List;

public class ScreenTopic extends DeviceTopic {
  public ScreenTopic(CardStyle theme) {
    super(theme);
    aiInsightSubject = "display";
    initDetailCards("Screen brightness");
    setupEvals(EvaluationRegistry.displayCategory().items);
    statsTitleStrId = StringRes2.specs;
    nameStrId = StringRes2.topic_screen;
    eventId = "view_ps_display";
    runEvalsEventId = "click_run_dsp_test_set";
    headerDrwId = DrawableRes2.ic_topic_display;
  }

  @Nullable
  @Override
  public List<BaseItem> createFeatureCards(int cardW, int cardH) {
    // The first card starts PixelTwinkleActivity. In the second, active subscribers trigger the
    // store purchase-query broadcast with any failure ignored, while everyone else is sent to
    // TouchShieldActivity.
    return ObjectUtils.newArrayList(new BaseItem[]{
      KpiCards.createStyledIconCard(UiUtils.getString2(StringRes2.pixel_fix_card_title),
        UiUtils.getString2(StringRes2.pixel_fix_card_info),
        AppTheme.getTintedDrawable(DrawableRes2.ic_screen_fix_v), null, AppTheme.getCardDrawable(), cardW, cardH,
        v -> dispatchStartActivity(PixelTwinkleActivity.class)),
      KpiCards.createIconCard(UiUtils.getString2(StringRes2.fake_touch_title),
          UiUtils.getString2(StringRes2.fake_touch_description),
          AppTheme.getTintedDrawable(DrawableRes2.ic_touch_shield_v), null, AppTheme.getCardDrawable(), cardW, cardH,
          v -> {
            if(InAppStore.isActiveSubscriber()) {
              try {
                ActivityLauncher.broadcastAction(InAppStore.applyToStore(s -> s.queryPurchase("")));
              } catch (Throwable e) { }
            }
            else {
              dispatchStartActivity(TouchShieldActivity.class);
            }
          })
    });
  }

  /**
   * Joins every supported display mode as height X width @ rate plus the hertz unit, separated by
   * commas. A failure while listing returns whatever text was built so far, which may be empty.
   */
  public String formatDisplayModes() {
    StringBuilder buf = new StringBuilder();
    try {
    for (Display.Mode mode : DisplayInfo.getSupportedModes2()) {
      if(buf.length() > 0) buf.append(", ");
      buf.append(mode.getPhysicalHeight()).append(" X ").append(mode.getPhysicalWidth())
          .append(" @ ").append(mode.getRefreshRate()).append(UiUtils.getString2(StringRes2.unit_hertz));
    }
    } catch (Throwable e) { }
    return buf.toString();
  }

  /**
   * Formats with no decimals, so 440.3 gives 440 followed by the dpi unit.
   */
  String formatDensity(float dpi) {
    return Formats.formatDoubleFixed(dpi,0)+" "+UiUtils.getString2(StringRes2.unit_dpi);
  }

  /**
   * Lists each codec as its MIME types, a tab, its name, an oem mark for vendor codecs and a
   * bracket holding HW and/or enc. Entries are split by a comma and a blank line.
   */
  public String formatVideoCodecs() {
   StringBuilder buf = new StringBuilder();
    try {
      for(MediaCodecInfo info : new MediaCodecList(0).getCodecInfos()) {
        // The per-codec try keeps one failing codec from dropping the rest. The separator is
        // appended first, so a codec that fails still leaves its separator behind.
        try {
          if(buf.length() > 0) buf.append(",\n\n");
          // Optional codec queries go through callOrDefault with an empty or false default, and an
          // empty type list is simply left out of the entry.
          String types = ObjectUtils.callOrDefault( () -> Formats.join(info.getSupportedTypes(), ", "), "");
          if(!types.isEmpty()) buf.append(types);
          buf.append("\t").append(info.getName());
          boolean isVendor = ObjectUtils.callOrDefault(() -> info.isVendor(), false);
          if(isVendor) buf.append(" / oem ");
          buf.append(" [ ")
              .append( ObjectUtils.callOrDefault(() -> info.isHardwareAccelerated() ? " HW " : "", "") )
              .append( info.isEncoder() ? " enc" : "" ).append(" ]");
        } catch (Throwable e) {
          Logger2.logObjects(">scrtp format codec ", info, " threw ", e);
        }
      }
    } catch (Throwable e) { Logger2.logObjects(">scrtp format codecs threw ", e); }
    return buf.toString();
  }

  @Override
  public void initStats() {
    // The same Display instance feeds size, resolution and both densities, so all of them describe
    // one display.
    Display display = DisplayInfo.getDefaultDisplay2();
    Point resolution = DisplayInfo.getRealSize(display);
    Pair<Float, Float> densities = DisplayInfo.getDpi(display);
    // Set to 8 against the ten rows built below.
    alwaysVisibleStats = 8;
    statsGridContent = new String[][] {
      { UiUtils.getString2(StringRes2.screen_size), Formats.formatDoubleFixed(DisplayInfo.getScreenSizeInches(display), 2)+"\""},
      { UiUtils.getString2(StringRes2.screen_resolution), resolution.x +"x"+ resolution.y },
      { UiUtils.getString2(StringRes2.screen_density_h), formatDensity(densities.first)},
      { UiUtils.getString2(StringRes2.screen_density_v), formatDensity(densities.second)},
      { UiUtils.getString2(StringRes2.screen_refresh_rate), DisplayInfo.getRefreshRate2()+" "+UiUtils.getString2(StringRes2.unit_hertz)},
      { UiUtils.getString2(StringRes2.screen_wide_color_gamut), UiUtils.getString2(DisplayInfo.isWideColorGamut2() ? StringRes2.yes : StringRes2.no)},
      { UiUtils.getString2(StringRes2.screen_hdr), DisplayInfo.getHdrTypes()},
      { UiUtils.getString2(StringRes2.screen_luminance), DisplayInfo.getDesiredMaxLuminance2() +" "+UiUtils.getString2(StringRes2.unit_nits)},
      { UiUtils.getString2(StringRes2.screen_supported_modes), formatDisplayModes() },
      { UiUtils.getString2(StringRes2.hardware_codecs), formatVideoCodecs() },
    };
  }

  @Override
  protected void setupHeaderUpdater(CompositeView iconV, TextView statsTitleV, final ViewGroup statsGrp) {
    // Refreshes the description and icon graphics every time, but fills the stats group only when
    // expGroup is null.
    headerUpdater = () -> {
      updateDescription(statsTitleV);
      renderTopicGraphics(iconV);
      if(null == expGroup) fillInStats(statsGrp);
    };
  }
}
