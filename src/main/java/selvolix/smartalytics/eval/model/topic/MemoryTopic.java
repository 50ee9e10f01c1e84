/*
 * Builds the memory topic: the constructor registers its KPI subjects, memory evaluations, titles,
 * event ids and header icon, createFeatureCards offers a single boost card, and initStats fills a
 * six-row specs grid. The grid mixes ActivityManager readings in whole megabytes with a total RAM
 * figure rounded to whole gigabytes.
 */
package selvolix.smartalytics.eval.model.topic;

import android.app.ActivityManager;
import android.content.Context;

import androidx.annotation.Nullable;

import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.app2.items.model.BaseItem;
import selvolix.smartalytics.theme3.AppTheme;
import selvolix.smartalytics.theme3.CardStyle;
import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.convert.Formats;
import selvolix.smartalytics.core.memory.SizeUnits;
import selvolix.smartalytics.device.MemoryInfo;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.evaluation.DrawableRes2;
import selvolix.smartalytics.evaluation.StringRes2;
import selvolix.smartalytics.cards.EvaluationRegistry;
import selvolix.smartalytics.cards.KpiCards;

import java.util.List;

public class MemoryTopic extends DeviceTopic {
  public MemoryTopic(CardStyle theme) {
    super(theme);
    aiInsightSubject = "memory";
    String[] kpiSubjects = new String[]{ "Free memory", "Memory load" };
    initDetailCards(kpiSubjects);
    setupEvals(EvaluationRegistry.memoryCategory().items);
    statsTitleStrId = StringRes2.specs;
    nameStrId = StringRes2.topic_memory;
    eventId = "view_ps_memory";
    runEvalsEventId = "click_run_mem_test_set";
    headerDrwId = DrawableRes2.ic_topic_memory;
  }

  @Nullable
  @Override
  public List<BaseItem> createFeatureCards(int cardW, int cardH) {
    return ObjectUtils.newArrayList(new BaseItem[]{ KpiCards.createBoostCard(cardW, cardH, AppTheme.getCardDrawable()) });
  }

  @Override
  public void initStats() {
    // Each value starts empty and is appended to. If an ActivityManager call throws, the values
    // read before it stay and the rest show as blank in front of their unit.
    String mb_total = "", mb_thresh = "", mb_maxapt = "", mb_def = "", low = "";
    try {
      ActivityManager am = (ActivityManager) Session.getSystemService(Context.ACTIVITY_SERVICE);
      ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
      am.getMemoryInfo(mi);
      mb_total += SizeUnits.toWholeMegabytes(mi.totalMem);
      mb_thresh += SizeUnits.toWholeMegabytes(mi.threshold);
      mb_maxapt += am.getLargeMemoryClass();
      mb_def += am.getMemoryClass();
      low = UiUtils.getString2(am.isLowRamDevice() ? StringRes2.yes : StringRes2.no);
    } catch (Throwable e) { Logger2.logObjects(">memtp initStats threw ", e); }
    // Shifting the byte count right by 20 gives megabytes, and dividing by 1024 gives gigabytes
    // with a fraction. This reading is taken outside the try block above, so a failure there does
    // not affect it.
    double ram = (MemoryInfo.getTotalMemory() >> 20)/1024d;
    double rounded = Math.ceil(ram);
    // For example, 4.7 ceils to 5, which is odd and above 4, so 6 is shown. 3.2 ceils to 4. 2.5
    // ceils to 3 and stays 3, because the test is made on ram, not on rounded.
    if (ram > 4 && rounded % 2 == 1) rounded++; // round odd sizes above 4 GB up to the next even size
    Logger2.logObjects(">mmrtp rammb ", ram, " cram ", rounded);
    String s_mb = UiUtils.getString2(StringRes2.unit_megabyte);
    statsGridContent = new String[][] {
      { UiUtils.getString2(StringRes2.ram_total), Formats.formatDoubleFixed(rounded,0)+ UiUtils.getString2(StringRes2.unit_gigabyte)},
      { "Low RAM device", low},
      { "Total RAM", mb_total +" "+ s_mb},
      { "Low RAM threshold", mb_thresh +" "+ s_mb},
      { "RAM high limit per app ", mb_maxapt +" "+ s_mb},
      { "Default RAM limit per app ", mb_def +" "+ s_mb},
    };
  }
}
