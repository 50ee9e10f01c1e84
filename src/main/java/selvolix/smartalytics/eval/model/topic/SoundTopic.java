/*
 * Builds the sound topic: the constructor registers four volume KPI subjects, audio evaluations,
 * name, event ids and header icon, and createFeatureCards offers a speaker-cleaning card that
 * opens AudioSplasherActivity. initStats lists the devices returned by AudioDevices as grid rows,
 * starting with an Audio devices heading row. Each row is labelled by getTypeName, with a
 * multi-line block of product name, id, channel counts and sample rates as its value.
 */
package selvolix.smartalytics.eval.model.topic;

import android.media.AudioDeviceInfo;
import android.media.AudioManager;

import androidx.annotation.Nullable;

import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.app2.items.model.BaseItem;
import selvolix.smartalytics.theme3.AppTheme;
import selvolix.smartalytics.theme3.CardStyle;
import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.convert.Formats;
import selvolix.smartalytics.device.AudioDevices;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.evaluation.DrawableRes2;
import selvolix.smartalytics.evaluation.StringRes2;
import selvolix.smartalytics.cards.EvaluationRegistry;
import selvolix.smartalytics.cards.KpiCards;
import selvolix.smartalytics.upkeep.activity.AudioSplasherActivity;

import java.util.ArrayList;
import java.util.List;

public class SoundTopic extends DeviceTopic {
  public SoundTopic(CardStyle theme) {
    super(theme);
    aiInsightSubject = "sound";
    String[] kpiSubjects = new String[] {"Ring volume", "Media volume", "Conversation volume", "Alarm ring volume"};
    initDetailCards(kpiSubjects);
    setupEvals(EvaluationRegistry.audioCategory().items);
    nameStrId = StringRes2.topic_sound;
    eventId = "view_ps_sound";
    runEvalsEventId = "click_run_snd_test_set";
    headerDrwId = DrawableRes2.ic_topic_sound;
  }

  @Nullable
  @Override
  public List<BaseItem> createFeatureCards(int cardW, int cardH) {
    return ObjectUtils.newArrayList(new BaseItem[]{ KpiCards.createStyledIconCard(UiUtils.getString2(StringRes2.speaker_clean_title),
        UiUtils.getString2(StringRes2.speaker_clean_card_info),  AppTheme.getTintedDrawable(DrawableRes2.ic_speaker_cleaner_v),
        null, AppTheme.getCardDrawable(), cardW, cardH,
        v -> dispatchStartActivity(AudioSplasherActivity.class)) });
  }

  /**
   * Maps AudioDeviceInfo type constants to short labels. Any other type falls back to ? followed
   * by its number, so type 99 gives ?99.
   */
  String getTypeName(int type) {
    switch (type) {
      case AudioDeviceInfo.TYPE_BUILTIN_MIC: return "built in mic";
      case AudioDeviceInfo.TYPE_BUILTIN_SPEAKER: return "speaker";
      case AudioDeviceInfo.TYPE_FM_TUNER: return "fm tuner";
      case AudioDeviceInfo.TYPE_TV_TUNER: return "tv tuner";
      case AudioDeviceInfo.TYPE_TELEPHONY: return "telephony";
      case AudioDeviceInfo.TYPE_AUX_LINE: return "aux line";
      case AudioDeviceInfo.TYPE_DOCK: return "dock";
      case AudioDeviceInfo.TYPE_USB_DEVICE: return "USB device";
      case AudioDeviceInfo.TYPE_USB_HEADSET: return "USB headset";
      case AudioDeviceInfo.TYPE_USB_ACCESSORY: return "USB acc";
      case AudioDeviceInfo.TYPE_BLUETOOTH_A2DP: return "bluetooth A2DP";
      case AudioDeviceInfo.TYPE_BLUETOOTH_SCO: return "bluetooth sco";
      case AudioDeviceInfo.TYPE_BUILTIN_EARPIECE: return "earpiece";
      case AudioDeviceInfo.TYPE_WIRED_HEADSET: return "wired headset";
      case AudioDeviceInfo.TYPE_WIRED_HEADPHONES: return "wired headphones";
      case AudioDeviceInfo.TYPE_LINE_ANALOG: return "analog line";
      case AudioDeviceInfo.TYPE_LINE_DIGITAL: return "digital line";
      case AudioDeviceInfo.TYPE_HEARING_AID: return "hearing aid";
      case AudioDeviceInfo.TYPE_BLE_SPEAKER: return "bluetooth speaker";
      case AudioDeviceInfo.TYPE_BLE_HEADSET: return "bluetooth headset";
      default: return "?"+type;
    }
  }

  @Override
  public void initStats() {
    List<AudioDeviceInfo> devs = AudioDevices.getAudioDevices(AudioManager.GET_DEVICES_ALL, 0x0FFFFFFF);
    List<String[]> lst = new ArrayList<>();
    StringBuilder buf = new StringBuilder();
    // A heading row with an empty value, so the grid has at least one row even when no device is
    // listed.
    lst.add(new String[] {"Audio devices", ""});
    for (AudioDeviceInfo itm : devs) {
      String[] grid_itm = new String[2];
      try {
        int type = itm.getType();
        // FM tuner and telephony devices are skipped. The continue inside the try simply moves on
        // to the next device.
        if (type == AudioDeviceInfo.TYPE_FM_TUNER || type == AudioDeviceInfo.TYPE_TELEPHONY) continue;
        grid_itm[0] = getTypeName(type);
        // One builder is reused across devices, so it is cleared before each one.
        buf.delete(0, buf.length());
        int id = itm.getId();
        Logger2.logObjects(">sndtp dev id ",id);
        // The value starts as product name, # and id, so a device named Speaker with id 3 gives
        // Speaker # 3. Channel and sample-rate lines follow only when those arrays are non-null
        // and non-empty.
        buf.append(itm.getProductName().toString()).append(" # ").append(id);
        int[] chans = itm.getChannelCounts();
        if (null!= chans && chans.length > 0) {
          buf.append("\nchannels: ").append(Formats.joinInts(chans, ", "));
        }
        int[] crates = itm.getSampleRates();
        if (null!= crates && crates.length > 0) {
          buf.append("\nsample rates: ").append(Formats.joinInts(crates, ", "));
        }
        grid_itm[1] = buf.toString();
        // A row is added only once its value is complete. A device that throws is logged and left
        // out.
        lst.add(grid_itm);
        Logger2.logObjects(">sndtp device ",grid_itm[0]," - ",grid_itm[1]);
      } catch (Throwable e) { Logger2.logObjects(">sndtp initStats threw ", e); }
    }
    // The target array already has the list's length, so toArray fills it in place and each row
    // becomes the grid_itm built for that device.
    statsGridContent = lst.toArray(new String[lst.size()][2]);
    Logger2.logObjects(">sndtp stats len ", statsGridContent.length);
  }

}
