/*
 * Builds and serves a catalogue of dashboard cards that show device readings: battery, memory,
 * storage, volume, screen, network, Wi-Fi, Bluetooth, GPS, version strings and per-core CPU
 * frequency. registerAllCards fills a title-to-permissions map and an insertion-ordered map from
 * card title to a provider function. Each provider builds a fresh DynamicItem for a given
 * CardStyle and wires in a value Callable, a renderer that sets the text and its color and returns
 * a 1/0 pass flag, and optional click handling. getCard and getAllCards create the registry on
 * first use. The register helpers write into those maps, so registerAllCards must have run first.
 * The nested CardRenderer subclasses turn particular raw readings into labels and colors, and the
 * remaining static factories build standalone title, icon, score, boost and phones tiles.
 */
package selvolix.smartalytics.cards;

import android.content.Intent;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.view.Display;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.safedk.android.utils.Logger;

import selvolix.smartalytics.evaluation.DrawableRes2;
import selvolix.smartalytics.evaluation.StringRes2;
import selvolix.smartalytics.insights.InsightManager;
import selvolix.smartalytics.evalclient.EvalApiClient;
import selvolix.smartalytics.evaluation.view.EvalThemes;
import selvolix.smartalytics.evaluation.items.EvalItem;
import selvolix.smartalytics.app.evaluation.render.CardRenderer;
import selvolix.smartalytics.devicetopic.TextCardRenderer;
import selvolix.smartalytics.core.ActivityLauncher;
import selvolix.smartalytics.core.IntentFactory;
import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.core.ThreadHelper;
import selvolix.smartalytics.action.ActivityAction;
import selvolix.smartalytics.convert.Formats;
import selvolix.smartalytics.convert.Function;
import selvolix.smartalytics.convert.MapLookupFunction;
import selvolix.smartalytics.convert.Pair;
import selvolix.smartalytics.convert.Parsers;
import selvolix.smartalytics.convert.RangeEntry;
import selvolix.smartalytics.convert.RangeLookupFunction;
import selvolix.smartalytics.core.memory.SizeUnits;
import selvolix.smartalytics.device.MemoryInfo;
import selvolix.smartalytics.device.StorageInfo;
import selvolix.smartalytics.core.function.Consumer;
import selvolix.smartalytics.tracking.Analytics2;
import selvolix.smartalytics.eval.activity.KpiHistoryActivity;
import selvolix.smartalytics.eval.model.EvaluationDescriptor;
import selvolix.smartalytics.eval.model.topic.BatteryTopic;
import selvolix.smartalytics.eval.model.topic.CommunicationTopic;
import selvolix.smartalytics.eval.model.topic.InternetTopic;
import selvolix.smartalytics.eval.model.topic.StorageTopic;
import selvolix.smartalytics.battery.AudioMeasurement;
import selvolix.smartalytics.battery.BatteryStats;
import selvolix.smartalytics.battery.BluetoothMonitor;
import selvolix.smartalytics.battery.DeviceInfo;
import selvolix.smartalytics.battery.DeviceInfo2;
import selvolix.smartalytics.battery.DisplayCollector;
import selvolix.smartalytics.battery.LocationProvider;
import selvolix.smartalytics.battery.SimSlotCollector;
import selvolix.smartalytics.battery.StorageMonitor;
import selvolix.smartalytics.battery.WifiMeasurement;
import selvolix.smartalytics.time.TimeFormatter;
import selvolix.smartalytics.tool.models.StatusCode;
import selvolix.smartalytics.app2.ViewFactory;
import selvolix.smartalytics.app2.AppState;
import selvolix.smartalytics.app2.items.model.BaseItem;
import selvolix.smartalytics.app2.items.model.DynamicItem;
import selvolix.smartalytics.app2.items.model.StaticItem;
import selvolix.smartalytics.grid.TileContainer;
import selvolix.smartalytics.card.render.AnimatedImageTextCard;
import selvolix.smartalytics.card.render.TitleCardRenderer;
import selvolix.smartalytics.theme3.CardStyle;
import selvolix.smartalytics.upkeep.activity.UpkeepActivity;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import static selvolix.smartalytics.core.ActivityLauncher.broadcastAction;
import static selvolix.smartalytics.core.ObjectUtils.callOrDefault;
import static selvolix.smartalytics.core.ObjectUtils.callOrDefaultLogged;
import static selvolix.smartalytics.core.ObjectUtils.newHashMap;
import static selvolix.smartalytics.core.logging.Logger2.logObjects;
import static selvolix.smartalytics.app2.UiUtils.getDrawable2;
import static selvolix.smartalytics.app2.UiUtils.getString2;
import static selvolix.smartalytics.theme3.AppTheme.getActionColor;
import static selvolix.smartalytics.theme3.AppTheme.getFailColor;
import static selvolix.smartalytics.theme3.AppTheme.getOrangeColor;
import static selvolix.smartalytics.theme3.AppTheme.getPassColor;
import static selvolix.smartalytics.theme3.AppTheme.getSecondaryTextColor;
import static selvolix.smartalytics.theme3.AppTheme.getTextColor;
import static selvolix.smartalytics.theme3.AppTheme.getTintedDrawable;

public class KpiCards
{
    /**
     * Maps each card title to a function that builds a new card for a CardStyle. It is a
     * LinkedHashMap, so getAllCards returns providers in registration order. Registering a title
     * again replaces its provider but keeps its original position. The field is null until
     * registerAllCards runs, and getCard and getAllCards use that null to trigger the build.
     */
    private static Map<String, Function<CardStyle, BaseItem>> cardRegistry;
    /**
     * Android permissions a card needs, keyed by the same titles as cardRegistry. Providers read
     * it each time they build a card, and titles missing from it get no permissions set.
     */
    private static Map<String, String[]> cardPermissions;

    /**
     * Used share of StorageMonitor internal space, as a percentage: (total - free) * 100 / total.
     * For example, 10000 MB free of 32000 MB gives 22000 * 100 / 32000 = 68.75. Any throwable,
     * including unboxing a null parse, is logged and turned into a null result.
     */
    static Double storageLoadPercent()
    {
        try
        {
            double startValue = Parsers.toDouble(StorageMonitor.getFreeInternalMb());
            double endValue = Parsers.toDouble(StorageMonitor.getTotalInternalMb());
            // If the total parses to 0, double division gives NaN or infinity instead of throwing,
            // so that value is returned and the catch is not reached.
            return (endValue - startValue) * 100 / endValue;
        }
        catch (Throwable t)
        {
            logObjects("@rmcrdmdl stload threw ", t);
        }

        return null;
    }

    /**
     * Rebuilds both maps from scratch and registers every card in a fixed order, which is the
     * order getAllCards later returns. Several values are sampled once here and frozen into
     * closures: the battery capacity used for the Remaining energy bands, the core count that
     * decides how many CPU cards exist, and the speed-test evaluation item.
     */
    public static void registerAllCards()
    {
        // newHashMap takes alternating key and value arguments. Providers look titles up in this
        // map when they build a card, so a title here must match its registerXxx title exactly to
        // take effect.
        cardPermissions = newHashMap("Operator name", new String[]{"android.permission.READ_PHONE_STATE", "android.permission.ACCESS_FINE_LOCATION"}
                , "Internet service setting", new String[]{"android.permission.READ_PHONE_STATE"}
                , "Cellular signal", new String[]{"android.permission.READ_PHONE_STATE", "android.permission.ACCESS_FINE_LOCATION"}
                , "Radio settings", new String[]{"android.permission.READ_PHONE_STATE"}
                , "Radio type", new String[]{"android.permission.READ_PHONE_STATE"}
                , "Roaming", new String[]{"android.permission.READ_PHONE_STATE"}
                , "Sim status", new String[]{"android.permission.READ_PHONE_STATE"}
                , "Signal level", new String[]{"android.permission.ACCESS_COARSE_LOCATION"}
                , "Wifi radio band", new String[]{"android.permission.ACCESS_COARSE_LOCATION"}
                , "Wifi speed", new String[]{"android.permission.ACCESS_COARSE_LOCATION"}
                , "Wifi name", new String[]{"android.permission.ACCESS_COARSE_LOCATION"}
        );

        // Created after cardPermissions and before any register call, because every register
        // helper writes straight into this map.
        cardRegistry = new LinkedHashMap<>();
        // registerKpiCard arguments in order: key, icon, subtitle, value source, display
        // formatter, color function, pass-flag function and click handler. Here the bands fall
        // below 12 h, from 12 to 36 h, and above 36 h. A value above 12 passes, and a click opens
        // KpiHistoryActivity with the card key as the extra.
        registerKpiCard("Battery autonomy"
                , getDrawable2(DrawableRes2.ic_battery_autonomy_v)
                , getString2(StringRes2.battery_autonomy)

                , () -> BatteryStatsCache.getInstance().getBatteryAutonomy()
                , (Double value) ->
                {
                    // If formatting throws, for example on a null value, the card shows the
                    // unavailable string instead of failing.
                    return callOrDefault(
                            () -> Formats.formatDecimals(value, 1) + " h"
                            , getString2(StringRes2.unavailable));
                }

                , new RangeLookupFunction<>(
                        new RangeEntry<>(null, 12.0, getFailColor())
                        , new RangeEntry<>(12.0, 36.0, getOrangeColor())
                        , new RangeEntry<>(36.0, null, getPassColor()))

                , value -> value > 12 ? 1 : 0
                , v -> KpiCards.startActivitySafely(IntentFactory.activityIntent(KpiHistoryActivity.class)
                        .putExtra("cardKeyExtra", "Battery autonomy")));

        // No click handler is given, and because getClickEventName returns an event for "Current",
        // registerKpiCard leaves this card's refreshing flag unset.
        registerKpiCard("Current", getDrawable2(DrawableRes2.ic_battery_drain_v)
                , getString2(StringRes2.battery_current)


                , () ->
                {

                    // The raw text is parsed strictly, so a non-numeric reading throws out of the
                    // value Callable. Handling that is left to DynamicItem.
                    double cv = Double.parseDouble(BatteryStats.getInstance().getCurrentText());

                    // Readings larger than 4000 in magnitude are scaled by 1/1000 so they match
                    // the milliamp label and bands. For example, -850000 becomes -850, which lands
                    // in the orange band between -1100 and -500 and still passes, since -850 >
                    // -1100.
                    if (Math.abs(cv) > 4000)
                    {
                        cv /= 1000;
                    }

                    return cv;
                }

                , (Double value) -> Formats.formatDecimals(value, 0) + " " + getString2(StringRes2.unit_milliamp)
                , new RangeLookupFunction<>(
                        new RangeEntry<>(null, -1100.0, getFailColor())
                        , new RangeEntry<>(-1100.0, -500.0, getOrangeColor())
                        , new RangeEntry<>(-500.0, null, getPassColor()))
                , value -> value > -1100 ? 1 : 0
                , null
        );

        // A checked card: the raw health text goes straight to BatteryHealthRenderer, which sets
        // the text and color itself.
        registerCheckedCard("Battery health", getDrawable2(DrawableRes2.ic_battery_health_v)
                , getString2(StringRes2.battery_health)
                , () -> BatteryStats.getInstance().getHealthText()
                , new BatteryHealthRenderer()
        );

        // Capacity is read once at registration. Any failure to read or convert it yields 0.
        int batCapacity = callOrDefaultLogged(
                () -> ObjectUtils.toInteger(Parsers.toDouble(BatteryStats.getInstance().getBatteryCapacity()).doubleValue()), 0);

        // One fifth of the capacity sets the Remaining energy bands. For example, 4000 gives bl =
        // 800, so the bands fall below 800, from 800 to 1600, and from 1600 up, and the card
        // passes above 800. With a capacity of 0 every band bound is 0, and any positive value
        // passes.
        int bl = batCapacity / 5;
        logObjects(">rmcrdmdl batCapacity ", batCapacity);

        registerKpiCard("Remaining energy"
                , getDrawable2(DrawableRes2.ic_battery_remaining_v)
                , getString2(StringRes2.available_capacity)
                , BatteryTopic::batteryCapacityLeft

                , (Integer value) -> Formats.format("%d %s", value, getString2(StringRes2.unit_milliamp_hour))
                , new RangeLookupFunction<>(
                        new RangeEntry<>(null, bl, getFailColor())
                        , new RangeEntry<>(bl, 2 * bl, getOrangeColor())
                        , new RangeEntry<>(2 * bl, null, getPassColor()))

                , value -> value > bl ? 1 : 0
                , v -> KpiCards.startActivitySafely(IntentFactory.activityIntent(KpiHistoryActivity.class)
                                                                 .putExtra("cardKeyExtra", "Remaining energy"))
        );

        // The explicit RangeEntry<Integer, Integer> types keep the bounds as Integer, matching the
        // Integer the formatter expects.
        registerKpiCard("Battery Level"
                , getDrawable2(DrawableRes2.ic_battery_level_v)
                , getString2(StringRes2.battery_level)
                , () -> BatteryStats.getInstance().getLevelText()

                , (Integer value) -> value + "%"
                , new RangeLookupFunction<>(
                        new RangeEntry<Integer, Integer>(null, 20, getFailColor())
                        , new RangeEntry<Integer, Integer>(20, 40, getOrangeColor())
                        , new RangeEntry<Integer, Integer>(40, null, getPassColor()))
                , value -> value > 20 ? 1 : 0
                , (View v) -> KpiCards.startActivitySafely(IntentFactory.activityIntent(KpiHistoryActivity.class)
                                                                        .putExtra("cardKeyExtra", "Battery Level"))

        );

        // Unlike most cards, high values are bad here: below 45 is pass, 45 to 50 is orange, 50
        // and above is fail. The pass flag uses 55, so a value of 52 shows the fail color but
        // still counts as passing.
        registerKpiCard("Battery temperature"
                , getDrawable2(DrawableRes2.ic_battery_temperature_v)
                , getString2(StringRes2.battery_temperature)
                , () -> Parsers.toDouble(BatteryStats.getInstance().getTemperatureText())

                , (Double value) -> TimeFormatter.formatTemperature(value != null ? value.floatValue() : 0)
                , new RangeLookupFunction<>(
                        new RangeEntry<>(null, 45d, getPassColor())
                        , new RangeEntry<>(45d, 50d, getOrangeColor())
                        , new RangeEntry<>(50d, null, getFailColor()))
                , value -> value < 55 ? 1 : 0
                , (View v) -> KpiCards.startActivitySafely(IntentFactory.activityIntent(KpiHistoryActivity.class)
                                                                        .putExtra("cardKeyExtra", "Battery temperature"))
        );

        // Four bands, with fail color at both ends. The pass flag only accepts 3.46 to 4.4
        // inclusive, so 4.6 is pass-colored but flagged 0.
        registerKpiCard("Battery voltage"
                , getDrawable2(DrawableRes2.ic_battery_voltage_v)
                , getString2(StringRes2.voltage)
                , () -> Parsers.toDouble(BatteryStats.getInstance().getVoltageText())

                , (Double value) -> Formats.format("%.3f " + getString2(StringRes2.unit_volt), value)
                , new RangeLookupFunction<>(
                        new RangeEntry<>(null, 3.1, getFailColor())
                        , new RangeEntry<>(3.1, 3.45, getOrangeColor())
                        , new RangeEntry<>(3.46, 5.0, getPassColor())
                        , new RangeEntry<>(5.0, null, getFailColor()))
                , value -> value >= 3.46 && value <= 4.4 ? 1 : 0
                , (View v) -> KpiCards.startActivitySafely(IntentFactory.activityIntent(KpiHistoryActivity.class)
                                                                        .putExtra("cardKeyExtra", "Battery voltage"))
        );

        // This title reads getBatteryRemainingCapacity, and the next card reads
        // getBatteryMaxCapacity. Both use plain text color and always pass. A null value shows an
        // empty string.
        registerKpiCard("Battery max available capacity"
                , getDrawable2(DrawableRes2.ic_battery_remaining_mah_v)
                , getString2(StringRes2.battery_remaining_capacity_mah)
                , () -> BatteryStatsCache.getInstance().getBatteryRemainingCapacity()

                , (Double value) -> value != null ? Formats.formatRounded(value, 0) + " " + getString2(StringRes2.unit_milliamp) : ""
                , value -> getTextColor()
                , value -> 1
                , null
        );
        registerKpiCard("Battery remaining capacity"
                , getDrawable2(DrawableRes2.ic_battery_remaining_percent_v)
                , getString2(StringRes2.battery_remaining_capacity_percent)
                , () -> BatteryStatsCache.getInstance().getBatteryMaxCapacity()

                , (Double value) -> value != null ? Formats.formatRounded(value * 100, 1) + " " + getString2(StringRes2.unit_percent) : ""
                , value -> getTextColor()
                , value -> 1
                , null
        );

        // Free memory is converted to gigabytes by SizeUnits and shown with two decimals. Bands
        // fall below 0.5, from 0.5 to 1.5, and above 1.5 GB, and the card passes above 0.5.
        registerKpiCard("Free memory"
                , getDrawable2(DrawableRes2.ic_memory_free_v)
                , getString2(StringRes2.free_memory)
                , () -> SizeUnits.toGigabytes(MemoryInfo.getFreeMemory())

                , (Double value) -> Formats.formatDecimals(value, 2) + " " + getString2(StringRes2.unit_gigabyte)
                , new RangeLookupFunction<>(
                        new RangeEntry<>(null, 0.5d, getFailColor())
                        , new RangeEntry<>(0.5d, 1.5d, getOrangeColor())
                        , new RangeEntry<>(1.5d, null, getPassColor()))
                , value -> value > 0.5 ? 1 : 0
                , (View v) -> KpiCards.startActivitySafely(IntentFactory.activityIntent(KpiHistoryActivity.class)
                                                                        .putExtra("cardKeyExtra", "Free memory"))
        );

        // Load is a percentage where high is bad: pass below 70, orange from 70 to 80, fail from
        // 80. The pass flag uses 79, so 79.5 is orange and flagged 0.
        registerKpiCard("Memory load"
                , getDrawable2(DrawableRes2.ic_memory_load_v)
                , getString2(StringRes2.memory_load)
                , () -> MemoryInfo.getUsedMemoryPercent()

                , (Double value) -> Formats.formatDecimals(value, 0) + " %"
                , new RangeLookupFunction<>(
                        new RangeEntry<>(null, 70d, getPassColor())
                        , new RangeEntry<>(70d, 80d, getOrangeColor())
                        , new RangeEntry<>(80d, null, getFailColor()))
                , value -> value < 79 ? 1 : 0
                , (View v) -> KpiCards.startActivitySafely(IntentFactory.activityIntent(KpiHistoryActivity.class)
                                                                        .putExtra("cardKeyExtra", "Memory load"))
        );

        registerKpiCard("Free storage"
                , getDrawable2(DrawableRes2.ic_storage_free_v)
                , getString2(StringRes2.free_storage)
                , () -> (StorageInfo.getAvailableBytes() >> 20) / 1024D

                , (Double value) -> Formats.formatDecimals(value, 2) + " " + getString2(StringRes2.unit_gigabyte)
                , new RangeLookupFunction<>(
                        new RangeEntry<>(null, 2d, getFailColor())
                        , new RangeEntry<>(2d, 5d, getOrangeColor())
                        , new RangeEntry<>(5d, null, getPassColor()))
                , value -> value > 2.5 ? 1 : 0
                , (View v) -> KpiCards.startActivitySafely(IntentFactory.activityIntent(KpiHistoryActivity.class)
                                                                        .putExtra("cardKeyExtra", "Free storage"))
        );

        // StorageTopic.storageLoad is parsed to a Double, and "%.0f %%" prints it rounded with a
        // literal percent sign.
        registerKpiCard("Storage load"
                , getDrawable2(DrawableRes2.ic_storage_load_v)
                , getString2(StringRes2.storage_load)
                , () -> Parsers.toDouble(StorageTopic.storageLoad())

                , (Double value) -> Formats.format("%.0f %%", value)
                , new RangeLookupFunction<>(
                        new RangeEntry<>(null, 80d, getPassColor())
                        , new RangeEntry<>(80d, 90d, getOrangeColor())
                        , new RangeEntry<>(90d, null, getFailColor()))
                , value -> value < 90 ? 1 : 0
                , (View v) -> KpiCards.startActivitySafely(IntentFactory.activityIntent(KpiHistoryActivity.class)
                                                                        .putExtra("cardKeyExtra", "Storage load"))
        );

        // Reads the same StorageMonitor free-internal figure as storageLoadPercent and divides MB
        // by 1024 to show GB.
        registerKpiCard("Sd card free space"
                , getDrawable2(DrawableRes2.ic_sd_card_free_v)
                , getString2(StringRes2.sd_card_free)
                , () -> Parsers.toDouble(StorageMonitor.getFreeInternalMb()) / 1024d

                , (Double value) -> Formats.formatDecimals(value, 2) + " " + getString2(StringRes2.unit_gigabyte)
                , new RangeLookupFunction<>(
                        new RangeEntry<>(null, 2d, getFailColor())
                        , new RangeEntry<>(2d, 5d, getOrangeColor())
                        , new RangeEntry<>(5d, null, getPassColor()))
                , value -> value > 2.5 ? 1 : 0
                , null
        );

        // The value comes from storageLoadPercent, the used share of StorageMonitor space. It is
        // null when that read fails.
        registerKpiCard("Sd card load"
                , getDrawable2(DrawableRes2.ic_sd_card_load_v)
                , getString2(StringRes2.sd_card_load)
                , KpiCards::storageLoadPercent

                , (Double value) -> Formats.format("%.0f %%", value)
                , new RangeLookupFunction<>(
                        new RangeEntry<>(null, 80d, getPassColor())
                        , new RangeEntry<>(80d, 90d, getOrangeColor())
                        , new RangeEntry<>(90d, null, getFailColor()))
                , value -> value < 90 ? 1 : 0
                , null
        );

        // Volume cards use bands where both too low and too high are flagged: orange below 20,
        // pass from 20 to 70, fail from 70. Ring volume passes below 71, so a silent ring still
        // passes.
        registerKpiCard("Ring volume"
                , getDrawable2(DrawableRes2.ic_volume_ring_v)
                , getString2(StringRes2.ring_volume)
                , () -> Parsers.toDouble(AudioMeasurement.getInstance().getVolumePercent(AudioManager.STREAM_RING))

                , (Double value) -> Formats.format("%.0f %%", value)
                , new RangeLookupFunction<>(
                        new RangeEntry<>(null, 20d, getOrangeColor())
                        , new RangeEntry<>(20d, 70d, getPassColor())
                        , new RangeEntry<>(70d, null, getFailColor()))
                , value -> value < 71 ? 1 : 0
                , (View v) -> KpiCards.startActivitySafely(IntentFactory.activityIntent(KpiHistoryActivity.class)
                                                                        .putExtra("cardKeyExtra", "Ring volume"))
        );

        // Same bands and pass rule as ring volume, for the music stream. There is no click
        // handler, and getClickEventName assigns this card an event, so it is not marked
        // refreshing.
        registerKpiCard("Media volume"
                , getDrawable2(DrawableRes2.ic_volume_media_v)
                , getString2(StringRes2.media_volume)
                , () -> Parsers.toDouble(AudioMeasurement.getInstance().getVolumePercent(AudioManager.STREAM_MUSIC))

                , (Double value) -> Formats.format("%.0f %%", value)
                , new RangeLookupFunction<>(
                        new RangeEntry<>(null, 20d, getOrangeColor())
                        , new RangeEntry<>(20d, 70d, getPassColor())
                        , new RangeEntry<>(70d, null, getFailColor()))
                , value -> value < 71 ? 1 : 0
                , null
        );

        // Voice call stream, with the same bands and pass rule as the other volume cards.
        registerKpiCard("Conversation volume"
                , getDrawable2(DrawableRes2.ic_volume_call_v)
                , getString2(StringRes2.call_volume)
                , () -> Parsers.toDouble(AudioMeasurement.getInstance().getVolumePercent(AudioManager.STREAM_VOICE_CALL))

                , (Double value) -> Formats.format("%.0f %%", value)
                , new RangeLookupFunction<>(
                        new RangeEntry<>(null, 20d, getOrangeColor())
                        , new RangeEntry<>(20d, 70d, getPassColor())
                        , new RangeEntry<>(70d, null, getFailColor()))
                , value -> value < 71 ? 1 : 0
                , null
        );

        // Unlike the other volume cards, the alarm card fails at both ends: it passes only from 21
        // to 71 inclusive.
        registerKpiCard("Alarm ring volume"
                , getDrawable2(DrawableRes2.ic_volume_alarm_v)
                , getString2(StringRes2.alarm_volume)
                , () -> Parsers.toDouble(AudioMeasurement.getInstance().getVolumePercent(AudioManager.STREAM_ALARM))

                , (Double value) -> Formats.format("%.0f %%", value)
                , new RangeLookupFunction<>(
                        new RangeEntry<>(null, 20d, getOrangeColor())
                        , new RangeEntry<>(20d, 70d, getPassColor())
                        , new RangeEntry<>(70d, null, getFailColor()))
                , value -> value >= 21 && value <= 71 ? 1 : 0
                , null
        );

        // The brightness is read for a null Display and shown without decimals. The colors go
        // orange below 15, pass from 15 to 60, orange from 60 to 75 and fail from 75, and the card
        // passes below 76.
        registerKpiCard("Screen brightness"
                , getDrawable2(DrawableRes2.ic_brightness_v)
                , getString2(StringRes2.screen_brightness)
                , () -> Parsers.toDouble(DisplayCollector.getInstance().brightness((Display) null))
                , (Double value) -> Formats.formatDecimals(value, 0)
                , new RangeLookupFunction<>(
                        new RangeEntry<>(null, 15d, getOrangeColor())
                        , new RangeEntry<>(15d, 60d, getPassColor())
                        , new RangeEntry<>(60d, 75d, getOrangeColor())
                        , new RangeEntry<>(75d, null, getFailColor()))
                , value -> value < 76 ? 1 : 0
                , (View v) -> KpiCards.startActivitySafely(IntentFactory.activityIntent(KpiHistoryActivity.class)
                                                                        .putExtra("cardKeyExtra", "Screen brightness"))
        );

        // Renders the detected connection name. CurrentConnectionRenderer colors it by generation.
        registerCheckedCard("Current connection", getDrawable2(DrawableRes2.ic_internet_conn)
                , getString2(StringRes2.current_connection)
                , InternetTopic::detectConnection
                , new CurrentConnectionRenderer()
        );

        // The airplane reading is compared as the string YES. The map colors NO with the pass
        // color and YES with the fail color, and the card always passes.
        registerKpiCard("Airplane mode"
                , getDrawable2(DrawableRes2.ic_airplane_mode_v)
                , getString2(StringRes2.airplane_mode)
                , () -> SimSlotCollector.getInstance().getAirplaneMode((SimSlotCollector.SimSlot) null)
                , (String value) -> getString2("YES".equals(value) ? StringRes2.yes : StringRes2.no)
                , new MapLookupFunction<>(
                        newHashMap("NO", getPassColor(), "YES", getFailColor())
                        , getTextColor()
                )
                , value -> 1
                , null
        );
        // Needs phone-state and fine-location permissions, taken from cardPermissions at build
        // time. A click is tracked under the event from getClickEventName.
        registerCheckedCard("Operator name", getDrawable2(DrawableRes2.ic_carrier_v)
                , getString2(StringRes2.mobile_carrier)
                , InternetTopic::getCarrierName
                , new OperatorNameRenderer()
        );
        // The sampler's parameters are expected to be a Pair whose second element holds the
        // provider name. IspRenderer reads that element.
        registerCheckedCard("Internet Provider", getDrawable2(DrawableRes2.ic_isp_v)
                , getString2(StringRes2.isp)
                , () -> SamplingManager.getInstance().getParameters()
                , new IspRenderer()
        );
        // The sampled value is read under a StatusCode key. The inline renderer below turns it
        // into an enabled or disabled label.
        registerCheckedCard("Internet service setting", getDrawable2(DrawableRes2.ic_cell_data_status_v)
                , getString2(StringRes2.cell_data_setting)
                , () -> SamplingManager.getInstance().getSampleValue(StatusCode.CODE_506.getCode())
                , new CardRenderer()
                    {
                        @Override
                        public Integer render(TileContainer container, DynamicItem item)
                        {
                            // A null raw value makes toString throw, which the wrapper turns into
                            // null. That null is then treated the same as the string NO.
                            String str = callOrDefaultLogged(() -> readRaw(item).toString(), null);
                            TextView tvValue = findTextView(container);
                            boolean disabled = str == null || "NO".equals(str);
                            tvValue.setText(getString2(disabled ? StringRes2.disabled : StringRes2.enabled));
                            tvValue.setTextColor(disabled ? getFailColor() : getPassColor());
                            // Returns 1 only for a value that is present and not NO, which matches
                            // the label shown.
                            return disabled ? 0 : 1;
                        }
                    }
        );

        // An evaluated card is always refreshing and opens the KPI history on click. The sampled
        // signal value goes to CellularSignalRenderer.
        registerEvaluatedCard("Cellular signal", getDrawable2(DrawableRes2.ic_cell_signal_v)
                , getString2(StringRes2.signal_level)
                , () -> SamplingManager.getInstance().getSampleValue(StatusCode.CODE_504.getCode())
                , new CellularSignalRenderer()
        );

        // The sampled radio setting code is turned into a label and a color by
        // RadioSettingsRenderer.
        registerCheckedCard("Radio settings", getDrawable2(DrawableRes2.ic_cellular_radio_setting_v)
                , getString2(StringRes2.cell_settings)
                , () -> SamplingManager.getInstance().getSampleValue(StatusCode.CODE_510.getCode())
                , new RadioSettingsRenderer()
        );
        // The sampled network type is converted to a code at read time, so RadioTypeRenderer
        // receives an Integer.
        registerCheckedCard("Radio type", getDrawable2(DrawableRes2.ic_radio_type_v)
                , getString2(StringRes2.cell_radio_type)
                , () -> SimSlotCollector.getInstance().getRatCode(SamplingManager.getInstance().getSampleValue(StatusCode.CODE_502.getCode()))
                , new RadioTypeRenderer()
        );
        // Traffic in bytes is shifted right by 10 and then divided by 1024 for megabytes. For
        // example, 3145728 gives 3072, then 3.0 MB. It is always pass-colored and always passes.
        registerKpiCard("Traffic", getDrawable2(DrawableRes2.ic_traffic_v)
                , getString2(StringRes2.traffic)
                , InternetTopic::getTotalMobileTraffic
                , (Long value) -> Formats.formatDecimals((value.longValue() >> 10) / 1024.0, 1) + " MB"
                , value -> getPassColor()
                , value -> 1
                , v -> KpiCards.startActivitySafely(IntentFactory.activityIntent(KpiHistoryActivity.class)
                                                                .putExtra("cardKeyExtra", "Traffic"))
        );
        // The sampled roaming value is expected as 1 or 0. RoamingRenderer shows any other value
        // as N/A.
        registerCheckedCard("Roaming", getDrawable2(DrawableRes2.ic_roaming_v)
                , getString2(StringRes2.roaming)
                , () -> SamplingManager.getInstance().getSampleValue(StatusCode.CODE_541.getCode())
                , new RoamingRenderer()
        );
        // The value source is the static method reference SamplingManager::getSampleRate.
        // SimStatusRenderer reads its result as an Integer.
        registerCheckedCard("Sim status", getDrawable2(DrawableRes2.ic_sim_status_v)
                , getString2(StringRes2.sim_status)
                , SamplingManager::getSampleRate
                , new SimStatusRenderer()
        );
        // The raw frequency text goes to WifiBandRenderer, which colors it by its nearer band.
        registerCheckedCard("Wifi radio band", getDrawable2(DrawableRes2.ic_wifi_radio_band_v)
                , getString2(StringRes2.wifi_freq_band)
                , () -> WifiMeasurement.getInstance().getFrequency()
                , new WifiBandRenderer()
        );
        // The RSSI value is rated by WifiSignalRenderer. As an evaluated card it always opens the
        // history screen on click.
        registerEvaluatedCard("Signal level", getDrawable2(DrawableRes2.ic_wifi_signal_v)
                , getString2(StringRes2.wifi_signal)
                , () -> WifiMeasurement.getInstance().getRssi2()
                , new WifiSignalRenderer()
        );
        // The link speed string is parsed strictly. Bands fall below 150, from 150 to 300, and
        // from 300 up, and the card passes above 150.
        registerKpiCard("Wifi speed"
                , getDrawable2(DrawableRes2.ic_wifi_speed_v)
                , getString2(StringRes2.wifi_speed)

                , () -> Integer.parseInt(WifiMeasurement.getInstance().getLinkSpeed())
                , (Integer value) -> value + getString2(StringRes2.unit_mbps)
                , new RangeLookupFunction<>(
                        new RangeEntry<>(null, 150, getFailColor())
                        , new RangeEntry<>(150, 300, getOrangeColor())
                        , new RangeEntry<>(300, null, getPassColor()))
                , value -> value > 150 ? 1 : 0
                , (View v) -> KpiCards.startActivitySafely(IntentFactory.activityIntent(KpiHistoryActivity.class)
                                                                        .putExtra("cardKeyExtra", "Wifi speed"))
        );
        // The renderer and the value source are given on one line. WifiNameRenderer hides unknown
        // network names.
        registerCheckedCard("Wifi name", getDrawable2(DrawableRes2.ic_wifi_ssid_v)
                , getString2(StringRes2.wifi_ssid)
                , () -> WifiMeasurement.getInstance().getSsid(), new WifiNameRenderer()
        );
        // A simple card has no formatter, renderer or permissions, and no click handler here. Any
        // failure reading the standard shows an empty string.
        registerSimpleCard("Wifi Type", getDrawable2(DrawableRes2.ic_wifi_type_v)
                , getString2(StringRes2.wifi_type)
                , () -> callOrDefault(() -> WifiMeasurement.getInstance().getWifiStandard(), "")
                , null
        );
        // Wi-Fi enabled state is compared against YES in WifiOnRenderer.
        registerCheckedCard("Wifi on", getDrawable2(DrawableRes2.ic_wifi_status_v)
                , getString2(StringRes2.wifi_status)
                , () -> WifiMeasurement.getInstance().isWifiEnabled()
                , new WifiOnRenderer()
        );

        // The subtitle is a literal string, not a resource. Adapter state 1 maps to yes and pass
        // color, 2 to the fail color, and the text is yes only for 1.
        registerKpiCard("Bluetooth status"
                , getDrawable2(DrawableRes2.ic_bluetooth)
                , "Bluetooth status"
                , () -> BluetoothMonitor.getInstance().getAdapterState()
                , (String value) -> getString2("1".equals(value) ? StringRes2.yes : StringRes2.no)
                , new MapLookupFunction<>(
                        newHashMap("1", getPassColor(), "2", getFailColor())
                        , getTextColor()
                )
                , value -> 1
                , null
        );

        // Audio-device presence is compared against YES for both the label and the color map.
        registerKpiCard("Bluetooth connected"
                , getDrawable2(DrawableRes2.ic_bluetooth)
                , "Bluetooth connected"
                , () -> BluetoothMonitor.getInstance().hasAudioDevice()
                , (String value) -> getString2("YES".equals(value) ? StringRes2.yes : StringRes2.no)
                , new MapLookupFunction<>(
                        newHashMap("YES", getPassColor(), "NO", getFailColor())
                        , getTextColor()
                )
                , value -> 1
                , null
        );
        // A missing last device or a failure getting its name shows an empty string. The formatter
        // is the shared EvalStringHook instance.
        registerKpiCard("Bluetooth device names"
                , getDrawable2(DrawableRes2.ic_bluetooth)
                , "Bluetooth devices"
                , () -> callOrDefault(() -> BluetoothMonitor.getInstance().getLastDevice().getName(), ""), EvalStringHook.INSTANCE
                , value -> getTextColor()
                , value -> 1
                , null
        );

        // GPS state ON shows yes in pass color and OFF shows no in fail color. The card always
        // passes.
        registerKpiCard("GPS status"
                , getDrawable2(DrawableRes2.ic_gps)
                , "GPS Status"
                , () -> LocationProvider.getInstance().getGpsState(null)
                , (String value) -> getString2("ON".equals(value) ? StringRes2.yes : StringRes2.no)
                , new MapLookupFunction<>(
                        newHashMap("ON", getPassColor(), "OFF", getFailColor())
                        , getTextColor()
                )
                , value -> 1
                , null
        );

        // The GPS cards that follow all use plain text color, always pass, have no click handler,
        // and each takes its formatter from a shared INSTANCE.
        registerKpiCard("GPS satellites"
                , getDrawable2(DrawableRes2.ic_gps)
                , "GPS satellites"
                , () -> CommunicationTopic.getSatCount(), ParamStringTransform.INSTANCE
                , value -> getTextColor()
                , value -> 1
                , null
        );

        registerKpiCard("GPS time"
                , getDrawable2(DrawableRes2.ic_gps)
                , "GPS Time"
                , () -> CommunicationTopic.getGpsTime(), GpsTimeFunction.INSTANCE
                , value -> getTextColor()
                , value -> 1
                , null
        );

        // The key has a trailing space, so lookups through getCard must use the same string.
        registerKpiCard("Location provider "
                , getDrawable2(DrawableRes2.ic_gps)
                , "Location provider"
                , () -> CommunicationTopic.getGpsProvider(), StringPassThrough.INSTANCE
                , value -> getTextColor()
                , value -> 1
                , null
        );

        registerKpiCard("GPS location"
                , getDrawable2(DrawableRes2.ic_gps)
                , "GPS location"
                , () -> CommunicationTopic.getGpsLocation(), ItemKeyRegistrarHelper.INSTANCE
                , value -> getTextColor()
                , value -> 1
                , null
        );

        registerKpiCard("GPS accuracy"
                , getDrawable2(DrawableRes2.ic_gps)
                , "GPS Accuracy"
                , () -> CommunicationTopic.getGpsAccuracy(), GpsAccuracyFunction.INSTANCE
                , value -> getTextColor()
                , value -> 1
                , null
        );

        registerKpiCard("GPS speed"
                , getDrawable2(DrawableRes2.ic_gps)
                , "GPS Speed"
                , () -> CommunicationTopic.getGpsSpeed(), GpsSpeedFunction.INSTANCE
                , value -> getTextColor()
                , value -> 1
                , null
        );

        // The speed-test card is built from an evaluation item looked up by numeric id. If none is
        // found, the card is skipped and a log line is written instead.
        EvalItem evalItem = EvaluationRegistry.findCard(10608);

        if (evalItem != null)
        {
            registerSimpleCard("Internet Speed Test"
                    , evalItem.getIcon()
                    , evalItem.getText()
                    , () -> callOrDefault(() -> "1".equals(EvalResultCache.getCachedResult(evalItem.getDescriptor().toString()).getResultStatus())
                                    ? getString2(StringRes2.eval_status_passed)
                                    : getString2(StringRes2.eval_status_failed)
                            , getString2(StringRes2.not_tested))

                    , (View v) ->
                            {
                                // A click submits only this card's evaluation descriptor.
                                EvalManager.submitEvals(new EvaluationDescriptor[]{evalItem.getDescriptor()});
                            }
            );
        }
        else
        {
            logObjects(">rmcrdmdl failed init internet speed");
        }

        // The version cards use the keys shitver, radioVer, kerver and spookSpyLevel.
        // getClickEventName maps all four to click_kpi_card_other, so they get a tracked click
        // instead of refreshing.
        registerCheckedCard("shitver"
                , getDrawable2(DrawableRes2.ic_mobile_phone_v)
                , getString2(StringRes2.android_version)
                , () -> DeviceInfo2.getAndroidVersion()
                , new AndroidVersionRenderer()
        );
        registerCheckedCard("radioVer"
                , getDrawable2(DrawableRes2.ic_mobile_phone_v)
                , getString2(StringRes2.baseband_version)
                , () -> Build.getRadioVersion()
                , new RadioVersionRenderer()
        );
        registerCheckedCard("kerver"
                , getDrawable2(DrawableRes2.ic_mobile_phone_v)
                , getString2(StringRes2.kernel_version)
                , () -> DeviceInfo2.getOsVersion()
                , new KernelVersionRenderer()
        );
        registerCheckedCard("spookSpyLevel"
                , getDrawable2(DrawableRes2.ic_mobile_phone_v)
                , getString2(StringRes2.security_patch_date)
                , () -> DeviceInfo2.getSecurityPatch()
                , new SecurityPatchRenderer()
        );


        // A failed or non-numeric core count yields 0, and then no CPU cards are registered.
        int cpuCores = callOrDefaultLogged(
                () -> Integer.parseInt(DeviceInfo.getCoreCount()), 0);

        for (int i = 0; i < cpuCores; i++)
        {
            // Keys count from 0 while the visible label counts from 1. Core index 0 is keyed Cpu
            // core freq 0 and labelled with 1.
            final String freqInsightKey = "Cpu core freq " + i;
            registerSimpleCard(freqInsightKey
                    , getDrawable2(DrawableRes2.ic_cpu_load)
                    , Formats.format(getString2(StringRes2.cpu_core_frequency_template), "" + (i + 1))
                    , new CpuFrequencyReader(freqInsightKey, i)
                    , null
            );
        }
    }

    /**
     * A title-only static tile with the card-title theme. The background is cleared so no tile
     * fill is drawn.
     */
    public static BaseItem createTitledCard(String title, int tileHeight)
    {
        StaticItem card = new StaticItem<>(tileHeight, null, null, title, null);
        card.setTheme(EvalThemes.createCardTitleTheme());
        card.setBackground((Drawable) null);

        return card;
    }

    /**
     * Passes an AnimatedImageTextCard renderer to StaticItem. createStyledIconCard uses the
     * constructor without one.
     */
    public static BaseItem createIconCard(String title
            , String subtitle
            , Drawable icon
            , Drawable iconSelected
            , Drawable background
            , int width
            , int tileHeight
            , Consumer<View> onClick)
    {
        BaseItem card = new StaticItem<>(tileHeight, icon, iconSelected, title, subtitle, new AnimatedImageTextCard(), onClick);

        card.setBackground(background);
        card.setWidth(width);

        return card;
    }

    public static BaseItem createStyledIconCard(String title
            , String subtitle
            , Drawable icon
            , Drawable iconSelected
            , Drawable background
            , int width
            , int tileHeight
            , Consumer<View> onClick)
    {
        BaseItem card = new StaticItem<>(tileHeight, icon, iconSelected, title, subtitle, onClick);

        card.setBackground(background);
        card.setWidth(width);

        return card;
    }

    /**
     * Resizes and recolors the object findByName returns for eval_scoreCardModel, instead of
     * building a new card. The cast fails if that name resolves to something other than a
     * BaseItem.
     */
    public static BaseItem loadScoreCard(final int width, final int height)
    {
        BaseItem card = (BaseItem) AppState.menuFactory.findByName("eval_scoreCardModel");
        card.setWidth(width);
        card.setHeight(height);
        card.setBackground(new ColorDrawable(getPassColor()));
        return card;
    }

    /**
     * Builds a separate BaseItem of the given size that reuses the updater of the
     * eval_scoreCardModel object.
     */
    public static BaseItem createScoreCard(final int w, final int h)
    {
        return new BaseItem<>(w, h, ((BaseItem) AppState.menuFactory.findByName("eval_scoreCardModel")).getUpdater(), null);
    }

    /**
     * A boost tile whose click broadcasts an action to open UpkeepActivity.
     */
    public static BaseItem createBoostCard(int w, int h, Drawable background)
    {
        String title = getString2(StringRes2.feature_boost);

        return createStyledIconCard(title
                , getString2(StringRes2.card_boost_text)
                , getTintedDrawable(DrawableRes2.ic_phone_boost_v)
                , null
                , background
                , w
                , h
                , view ->
                {
                    ActivityAction launchBoost = new ActivityAction(UpkeepActivity.class);
                    // setBackStack(false) is set on the action before it is broadcast.
                    launchBoost.setBackStack(false);
                    broadcastAction(launchBoost);
                }
        );
    }


    @Nullable
    public static BaseItem getCard(String title, CardStyle cardStyle)
    {
        if (cardRegistry == null)
        {
            registerAllCards();
        }

        return callOrDefaultLogged(() -> cardRegistry.get(title).apply(cardStyle), null);
    }

    /**
     * Registers a provider whose card always refreshes and always opens KpiHistoryActivity on
     * click with the title as cardKeyExtra. The status renderer instance is shared by every card
     * the provider builds.
     */
    public static <D extends Comparable<D>> void registerEvaluatedCard(String title
            , Drawable icon
            , String subtitle
            , Callable rawValueFunction
            , CardRenderer statusFunction)
    {
        Function<CardStyle, BaseItem> cardProvider = style ->
        {
            // Permissions are looked up when a card is built, not when it is registered, so they
            // come from the cardPermissions map in place at build time.
            String[] permissions = cardPermissions.get(title);

            DynamicItem<D> card = new DynamicItem<>(icon
                    , subtitle
                    , style
                    , rawValueFunction
                    , statusFunction
                    , v -> KpiCards.startActivitySafely(IntentFactory.activityIntent(KpiHistoryActivity.class)
                                                                    .putExtra("cardKeyExtra", title)));

            // The key is the registry title. The history screen receives the same string, so
            // history and cards share one key.
            card.setKey(title);
            card.refreshing = true;

            if (permissions != null)
            {
                card.setPermissions(permissions);
            }

            return card;
        };

        cardRegistry.put(title, cardProvider);
    }

    /**
     * A card showing the available-phones title over a horizontal gradient. Its value comes from
     * valueFunction, and listener handles clicks.
     */
    public static BaseItem createPhonesCard(int width, int height, Callable valueFunction, Consumer<View> listener)
    {
        TitleCardRenderer renderer = new TitleCardRenderer(getString2(StringRes2.available_phones_title), getSecondaryTextColor(), getPassColor())
        {
            @Override
            public Drawable createBackground(int w, int h, int r)
            {
                Paint paint = new Paint();
                // The gradient uses the card's width and height captured from createPhonesCard,
                // while w, h and r only size the rounded rectangle.
                final int bh = height / 2;
                int[] colors = {getPassColor(), -16449356, getActionColor()};
                float[] offsets = {0, .6f, 1};
                // Three colors with stops at 0, 0.6 and 1 run from x=1 to width-1 at half height.
                // REPEAT tiles the gradient beyond those ends.
                paint.setShader(new LinearGradient(1, bh, width - 1, bh, colors, offsets, Shader.TileMode.REPEAT));
                return ViewFactory.createRoundRectDrawable(w, h, r, paint);
            }
        };

        BaseItem card = new BaseItem<>(width, height, renderer, listener);
        card.setValueFunction(valueFunction);
        card.setBackground(new ColorDrawable(getPassColor()));
        card.setWidth(width);

        return card;
    }

    /**
     * The lightest registration: only value, subtitle, style and click handler. No formatter,
     * permissions or refreshing flag is set.
     */
    public static void registerSimpleCard(String title, Drawable icon, String subtitle, Callable valueFunction, Consumer<View> consumer)
    {
        Function<CardStyle, BaseItem> provider = style ->
        {
            DynamicItem card = new DynamicItem<>(icon
                    , subtitle
                    , style
                    , valueFunction
                    , consumer);

            card.setKey(title);

            return card;
        };

        cardRegistry.put(title, provider);
    }

    /**
     * Returns the live values view of the registry in registration order, building the registry
     * first if needed. Calling registerAllCards again replaces the map, so a view obtained earlier
     * keeps reflecting the old one.
     */
    public static Collection<Function<CardStyle, BaseItem>> getAllCards()
    {
        if (cardRegistry == null)
        {
            registerAllCards();
        }

        return cardRegistry.values();
    }

    /**
     * The generic D is the type the value Callable is expected to return, and the formatter, color
     * and threshold functions all receive it. The casts depend on each lambda matching its source,
     * for example an Integer formatter for an Integer reading.
     */
    public static <D extends Comparable<D>> void registerKpiCard(String title
            , Drawable icon
            , String subtitle
            , Callable rawValueFunction
            , Function<D, String> valueFormatter
            , Function<D, Integer> colorFunction
            , Function<D, Integer> thresholdFunction
            , Consumer<View> selectConsumer)
    {
        // Built once per registration and shared by every card the provider creates. It pairs the
        // color function with the 0/1 pass flag.
        TextCardRenderer renderer = new TextCardRenderer<>(colorFunction, thresholdFunction);

        Function<CardStyle, BaseItem> cardProvider = style ->
        {
            String[] permissions = cardPermissions.get(title);

            DynamicItem card = new DynamicItem<>(icon
                    , subtitle
                    , style
                    , rawValueFunction
                    , renderer
                    , selectConsumer);

            card.setValueFormatter(valueFormatter);

            card.setKey(title);

            // Cards with an analytics event are not marked refreshing. Of the KPI cards, that
            // covers Current, the SD card pair, three volume cards, airplane mode and the two
            // capacity cards.
            if (getClickEventName(title) == null)
            {
                card.refreshing = true;
            }

            if (permissions != null)
            {
                card.setPermissions(permissions);
            }

            return card;
        };

        cardRegistry.put(title, cardProvider);
    }

    /**
     * A checked card has no click consumer in its constructor. Either it gets an
     * analytics-tracking click listener, or, if its title has no event, it is marked refreshing
     * instead. The renderer instance is shared across built cards.
     */
    public static <D extends Comparable<D>> void registerCheckedCard(String title
            , Drawable icon
            , String subtitle
            , Callable rawValueFunction
            , CardRenderer cardRenderer)
    {
        Function<CardStyle, BaseItem> provider = style ->
        {
            String[] permissions = cardPermissions.get(title);

            DynamicItem card = new DynamicItem<>(icon
                    , subtitle
                    , style
                    , rawValueFunction
                    , cardRenderer
                    , null);

            card.setKey(title);

            String event = getClickEventName(title);

            if (event != null)
            {
                // The event name is captured per built card, so a click only records the tracking
                // name and does nothing else.
                card.setClickListener(v -> Analytics2.trackName(event));
            }
            else
            {
                card.refreshing = true;
            }

            if (permissions != null)
            {
                card.setPermissions(permissions);
            }

            return card;
        };

        cardRegistry.put(title, provider);
    }

    /**
     * Returns the radio version string, or N/A if the call throws. A null version becomes the text
     * null because of the string concatenation.
     */
    public static String getModemVersion()
    {
        String version = "N/A";
        try
        {
            SimSlotCollector collector = SimSlotCollector.getInstance();
            version = "" + Build.getRadioVersion();
        }
        catch (Throwable t)
        {

        }

        return version;
    }

    // Analytics event tracked on card click; cards without one refresh themselves instead
    public static String getClickEventName(String title)
    {
        // Titles not listed fall through the switch and leave null. That null is what makes the
        // register helpers mark such cards refreshing.
        String eventName = null;
        switch (title)
        {
            case "Internet service setting":
            {
                eventName = "click_int_cell_int_status";
                break;
            }
            case "Radio settings":
            {
                eventName = "click_int_radio_setting";
                break;
            }
            case "Radio type":
            {
                eventName = "click_int_radio_type";
                break;
            }
            case "Roaming":
            {
                eventName = "click_int_roaming";
                break;
            }
            case "Sim status":
            {
                eventName = "click_int_sim_status";
                break;
            }
            case "Operator name":
            {
                eventName = "click_int_oper_name";
                break;
            }

            case "Wifi on":
            {
                eventName = "click_wifi_status";
                break;
            }

            case "Airplane mode":
            {
                eventName = "click_airplane";
                break;
            }

            case "Wifi name":
            {
                eventName = "click_wifi_name";
                break;
            }

            case "Wifi radio band":
            {
                eventName = "click_wifi_band";
                break;
            }

            case "Internet Provider":
            {
                eventName = "click_int_isp";
                break;
            }

            case "Current connection":
            {
                eventName = "click_int_current_conn";
                break;
            }

            case "Battery health":
            {
                eventName = "click_bat_health";
                break;
            }

            case "Sd card load":
            {
                eventName = "click_str_sd_free";
                break;
            }

            case "Sd card free space":
            {
                eventName = "click_str_sd_load";
                break;
            }


            case "Current":
            {
                eventName = "click_bat_consumption";
                break;
            }

            // The three non-ring volume cards share one event name. Ring volume has none, so it
            // refreshes instead.
            case "Media volume":
            case "Conversation volume":
            case "Alarm ring volume":
            {
                eventName = "click_vol_other";
                break;
            }

            case "shitver":
            case "radioVer":
            case "kerver":
            case "spookSpyLevel":
            case "Battery max available capacity":
            case "Battery remaining capacity":
            {
                eventName = "click_kpi_card_other";
                break;
            }
        }

        return eventName;
    }

    static String passThrough(String s)
    {
        return s;
    }

    /**
     * Colors the connection name by mobile generation and returns 0 for missing or 2G values.
     * Missing or N/A shows text color, 2G shows fail color, 3G shows orange but passes, and
     * anything else, for example LTE or WIFI, shows the pass color.
     */
    static class CurrentConnectionRenderer extends CardRenderer
    {
        @Override
        public Integer render(TileContainer tc, DynamicItem item)
        {
            String str = readValue(item);
            boolean good = true;
            int color = getTextColor();

            if (str != null && !"N/A".equals(str))
            {
                // The generation match is case-insensitive, so 3g and 3G are treated alike.
                String upper = str.toUpperCase();

                if (upper.contains("2G"))
                {
                    good = false;
                    color = getFailColor();
                }
                else if (upper.contains("3G"))
                {
                    color = getOrangeColor();
                }
                else
                {
                    color = getPassColor();
                }
            }
            else
            {
                good = false;
            }

            TextView tvValue = findTextView(tc);
            tvValue.setText(str);
            tvValue.setTextColor(color);
            storeValue(item, str);

            return good ? 1 : 0;
        }
    }

    /**
     * Only HEALTHY passes, with the pass color. COLD uses plain text color but still returns 0,
     * and every other health string is fail-colored.
     */
    static class BatteryHealthRenderer extends CardRenderer
    {
        @Override
        public Integer render(TileContainer tc, DynamicItem item)
        {
            boolean good = false;
            String health = readValue(item);
            int color = getFailColor();

            if ("HEALTHY".equals(health))
            {
                color = getPassColor();
                good = true;
            }
            else if ("COLD".equals(health))
            {
                color = getTextColor();
            }

            TextView tvValue = findTextView(tc);
            tvValue.setText(health);
            tvValue.setTextColor(color);

            return good ? 1 : 0;
        }
    }

    /**
     * Only the exact string N/A counts as missing and keeps text color. Any other name, including
     * null, is pass-colored and returns 1.
     */
    static class OperatorNameRenderer extends CardRenderer
    {
        @Override
        public Integer render(TileContainer tc, DynamicItem item)
        {
            String operatorName = readValue(item);
            boolean disabled = "N/A".equals(operatorName);
            TextView tvValue = findTextView(tc);
            tvValue.setText(operatorName);
            tvValue.setTextColor(disabled ? getTextColor() : getPassColor());
            storeValue(item, operatorName);

            return !disabled ? 1 : 0;
        }
    }

    /**
     * Converts the radio type code to a generation category. Category 1 shows 2G in fail color and
     * returns 0. Categories 2, 3 and 4 show 3G, 4G and 5G and return 1. A null code or any other
     * category shows N/A in text color.
     */
    static class RadioTypeRenderer extends CardRenderer
    {
        @Override
        public Integer render(TileContainer tc, DynamicItem item)
        {
            Integer radioTypeCode = readInteger(item);
            String value = "N/A";
            boolean enabled = false;
            int color = getTextColor();

            if (radioTypeCode != null)
            {
                int rc = SimSlotCollector.getRatCategory(radioTypeCode);

                if (rc == 1)
                {
                    color = getFailColor();
                    value = getString2(StringRes2.cell_2g);
                }
                else if (rc == 2)
                {
                    color = getOrangeColor();
                    value = getString2(StringRes2.cell_3g);
                    enabled = true;
                }
                else if (rc == 3)
                {
                    color = getPassColor();
                    value = getString2(StringRes2.cell_4g);
                    enabled = true;
                }
                else if (rc == 4)
                {
                    color = getPassColor();
                    value = getString2(StringRes2.cell_5g);
                    enabled = true;
                }
            }

            TextView tvValue = findTextView(tc);
            tvValue.setText(value);
            tvValue.setTextColor(color);
            storeValue(item, value);

            return enabled ? 1 : 0;
        }
    }

    /**
     * Labels the radio setting code through getNetworkTypeLabel, then colors it by the parsed
     * integer. The label is stored before the color is chosen.
     */
    static class RadioSettingsRenderer extends CardRenderer
    {
        @Override
        public Integer render(TileContainer tc, DynamicItem item)
        {
            String radioSetting = readValue(item);
            TextView tvValue = findTextView(tc);
            String status = SimSlotCollector.getInstance().getNetworkTypeLabel(radioSetting);
            tvValue.setText(status);
            storeValue(item, status);
            // The font is set to size 14 on every render, before the color.
            tvValue.setTextSize(14);
            // A non-numeric or null setting becomes -1, which later selects text color.
            Integer code = callOrDefault(() -> Integer.parseInt(radioSetting), -1);

            boolean matched;
            int color;

            // The return value is 1 whenever the code falls in either listed set, fail-colored or
            // orange. Codes outside both sets get the pass color but return 0.
            if (code == 1 || code == 5 || code == 6 || code == 7)
            {
                color = getFailColor();
                matched = true;
            }
            else if (code == 0 || code == 2 || code == 3 || code == 4 || code == 11 || code == 13)
            {
                color = getOrangeColor();
                matched = true;
            }
            else
            {
                // Negative codes, including the -1 parse fallback, use text color. Other unlisted
                // codes use the pass color.
                color = code < 0 ? getTextColor() : getPassColor();
                matched = false;
            }

            tvValue.setTextColor(color);
            return matched ? 1 : 0;
        }
    }

    /**
     * Rates a dBm value with thresholds that depend on the radio category, and always returns 0. A
     * value at or below the lowest threshold of its scale keeps N/A in text color.
     */
    static class CellularSignalRenderer extends CardRenderer
    {
        @Override
        public Integer render(TileContainer tc, DynamicItem item)
        {
            Integer val = readInteger(item);
            String status = "N/A";
            int color = getTextColor();

            if (val != null)
            {
                // The format produces text such as the rating word followed by the value and the
                // dBm unit in parentheses.
                String format = "%s (%d " + getString2(StringRes2.unit_decibel_milliwatt) + ")";

                String networkType = SamplingManager.getInstance().getSampleValue(StatusCode.CODE_502.getCode());
                // The generation is worked out from the current network type sample at render
                // time. A failed code lookup passes -1 to getRatCategory.
                int radio = SimSlotCollector.getRatCategory(callOrDefaultLogged(
                        () -> SimSlotCollector.getInstance().getRatCode(networkType), -1));

                // Categories 1 and 2 use the stricter scale: above -50, -70, -85 and -109.
                // Everything else uses -90, -105, -110 and -119. For example, -80 is average on
                // the first scale and excellent on the second.
                if (radio == 1 || radio == 2)
                {
                    if (val > -50)
                    {
                        status = Formats.formatText(format, getString2(StringRes2.excellent), val);
                        color = getPassColor();
                    }
                    else if (val > -70)
                    {
                        status = Formats.formatText(format, getString2(StringRes2.good), val);
                        color = getPassColor();
                    }
                    else if (val > -85)
                    {
                        status = Formats.formatText(format, getString2(StringRes2.average), val);
                        color = getOrangeColor();
                    }
                    else if (val > -109)
                    {
                        status = Formats.formatText(format, getString2(StringRes2.poor), val);
                        color = getFailColor();
                    }
                }
                else if (val > -90)
                {
                    status = Formats.formatText(format, getString2(StringRes2.excellent), val);
                    color = getPassColor();
                }
                else if (val > -105)
                {
                    status = Formats.formatText(format, getString2(StringRes2.good), val);
                    color = getPassColor();
                }
                else if (val > -110)
                {
                    status = Formats.formatText(format, getString2(StringRes2.average), val);
                    color = getOrangeColor();
                }
                else if (val > -119)
                {
                    status = Formats.formatText(format, getString2(StringRes2.poor), val);
                    color = getFailColor();
                }
            }

            TextView tvValue = findTextView(tc);
            tvValue.setText(status);
            storeValue(item, status);
            tvValue.setTextColor(color);

            return 0;
        }
    }

    /**
     * The raw value is cast to Pair. A failed cast or read gives null, which shows N/A and returns
     * 0. Otherwise the second element is shown, or an empty string if it is null, always in pass
     * color.
     */
    static class IspRenderer extends CardRenderer
    {
        @Override
        public Integer render(TileContainer tc, DynamicItem item)
        {
            Pair ispDetails = callOrDefaultLogged(() -> (Pair) readRaw(item), null);
            boolean available = false;
            String isp = "N/A";

            if (ispDetails != null)
            {
                available = true;
                Object ispName = ispDetails.second;
                isp = new StringBuilder().append(ispName == null ? "" : (String) ispName).toString();
            }

            TextView tvValue = findTextView(tc);
            tvValue.setTextColor(getPassColor());
            tvValue.setText(isp);
            storeValue(item, isp);

            return available ? 1 : 0;
        }
    }

    /**
     * A name equal to N/A, or one containing unknown ssid, shows N/A in text color and returns 0.
     * Only a real name is stored.
     */
    static class WifiNameRenderer extends CardRenderer
    {
        @Override
        public Integer render(TileContainer tc, DynamicItem item)
        {
            String wifiName = readValue(item);
            boolean available = !"N/A".equals(wifiName) && !wifiName.contains("unknown ssid");

            TextView tvValue = findTextView(tc);
            tvValue.setText(available ? wifiName : "N/A");
            tvValue.setTextColor(available ? getPassColor() : getTextColor());

            if (available)
            {
                storeValue(item, wifiName);
            }

            return available ? 1 : 0;
        }
    }

    /**
     * YES shows yes in pass color and returns 1. Anything else, including null, shows no in fail
     * color.
     */
    static class WifiOnRenderer extends CardRenderer
    {
        @Override
        public Integer render(TileContainer tc, DynamicItem item)
        {
            boolean enabled = "YES".equals(readValue(item));
            TextView tvValue = findTextView(tc);
            String status = getString2(enabled ? StringRes2.yes : StringRes2.no);
            tvValue.setText(status);
            tvValue.setTextColor(enabled ? getPassColor() : getFailColor());
            storeValue(item, status);

            return enabled ? 1 : 0;
        }
    }

    /**
     * Rates the RSSI in five bands: above -50, -60, -70, -80 and -100. The action color is kept
     * for a null value and for -100 or lower.
     */
    static class WifiSignalRenderer extends CardRenderer
    {
        @Override
        public Integer render(TileContainer tc, DynamicItem item)
        {
            Integer rssi = readInteger(item);
            int color = getActionColor();
            String status;

            // A null reading shows an empty string. Any other value starts as the plain number and
            // unit, which the rating below may replace.
            if (rssi == null)
            {
                status = "";
            }
            else
            {
                status = rssi + " " + getString2(StringRes2.unit_decibel_milliwatt);
            }

            if (rssi != null)
            {
                String format = "%s (%d " + getString2(StringRes2.unit_decibel_milliwatt) + ")";

                if (rssi > -50)
                {
                    status = Formats.formatText(format, getString2(StringRes2.excellent), rssi);
                    color = getPassColor();
                }
                else if (rssi > -60)
                {
                    status = Formats.formatText(format, getString2(StringRes2.good), rssi);
                    color = getPassColor();
                }
                else if (rssi > -70)
                {
                    status = Formats.formatText(format, getString2(StringRes2.average), rssi);
                    color = getOrangeColor();
                }
                else if (rssi > -80)
                {
                    status = Formats.formatText(format, getString2(StringRes2.poor), rssi);
                    color = getFailColor();
                }
                else if (rssi > -100)
                {
                    status = Formats.formatText(format, getString2(StringRes2.very_poor), rssi);
                    color = getFailColor();
                }
            }

            // The pass flag uses -80 inclusive, while the poor band covers values above -80. So
            // -75 shows poor in fail color but returns 1, and -80 itself is very poor yet still
            // returns 1.
            boolean enabled = rssi != null && rssi >= -80;

            TextView tvValue = findTextView(tc);
            tvValue.setText(status);
            tvValue.setTextColor(color);
            storeValue(item, status);

            return enabled ? 1 : 0;
        }
    }

    static class WifiBandRenderer extends CardRenderer
    {
        @Override
        public Integer render(TileContainer tc, DynamicItem item)
        {
            int color = getTextColor();
            String band = readValue(item);
            Double frequency = Parsers.toDouble(band);

            // closer to 5500 MHz than to 2600 MHz counts as the 5 GHz band
            if (frequency != null)
            {
                double distanceTo2Ghz = Math.abs(frequency - 2600.0);
                // For example, 2437 is 163 from 2600 and 3063 from 5500, so it is orange. 5180 is
                // 320 from 5500 and 2580 from 2600, so it is pass-colored. An unparsable band
                // keeps text color.
                color = Math.abs(frequency - 5500.0) < distanceTo2Ghz ? getPassColor() : getOrangeColor();
            }

            TextView tvValue = findTextView(tc);
            tvValue.setText(band == null ? "N/A" : band);
            tvValue.setTextColor(color);
            storeValue(item, band);

            // Always returns 0, so this card never counts as passing, whatever the band.
            return 0;
        }
    }

    /**
     * 1 shows enabled in pass color and returns 1. 0 shows disabled in fail color. Any other or
     * missing value shows N/A in text color.
     */
    static class RoamingRenderer extends CardRenderer
    {
        @Override
        public Integer render(TileContainer tc, DynamicItem item)
        {
            String val = callOrDefault(() -> readRaw(item).toString(), null);
            boolean enabled = false;
            String status = "N/A";
            int color = getTextColor();
            TextView tvValue = findTextView(tc);

            // A switch on a null String throws in Java, so null is mapped to an empty string,
            // which matches no case.
            switch (val == null ? "" : val)
            {
                case "1":
                {
                    enabled = true;
                    status = getString2(StringRes2.enabled);
                    color = getPassColor();
                    break;
                }

                case "0":
                {
                    enabled = false;
                    status = getString2(StringRes2.disabled);
                    color = getFailColor();
                    break;
                }
            }

            tvValue.setText(status);
            tvValue.setTextColor(color);
            storeValue(item, status);

            return enabled ? 1 : 0;
        }
    }

    /**
     * The state passes only when it is exactly 5. The label comes from
     * InternetTopic.formatSimStatus.
     */
    static class SimStatusRenderer extends CardRenderer
    {
        @Override
        public Integer render(TileContainer tc, DynamicItem item)
        {
            Integer simState = readInteger(item);
            // 5 is TelephonyManager.SIM_STATE_READY
            boolean ok = simState.intValue() == 5;
            int color = ok ? getPassColor() : getFailColor();

            TextView tvValue = findTextView(tc);
            tvValue.setTextColor(color);
            String status = InternetTopic.formatSimStatus(simState);
            tvValue.setText(status);
            storeValue(item, status);

            return ok ? 1 : 0;
        }
    }

    /**
     * Shows the device Android version, followed by a best-available version once one has been
     * fetched. The card is always text-colored and always passes.
     */
    static class AndroidVersionRenderer extends CardRenderer
    {
        /**
         * Shared by all instances and written from a background task. volatile makes the write
         * visible to the thread that renders.
         */
        static volatile String bestPatchDate;

        @Override
        public Integer render(TileContainer tc, DynamicItem item)
        {
            String baseValue = readValue(item);
            StringBuilder val = new StringBuilder(baseValue);

            if (bestPatchDate == null)
            {
                // The fetch is queued and render does not wait for it, so the first render shows
                // only the base value. While the field stays null, because the fetch is still
                // running or returned null, every render queues another fetch.
                ThreadHelper.executeSerial(() -> bestPatchDate = EvalApiClient.getOsVersion());
            }

            if (bestPatchDate != null)
            {
                val.append(" / ");
                val.append(getString2(StringRes2.best_available));
                val.append(" ");
                val.append(bestPatchDate);
            }

            TextView tvValue = findTextView(tc);
            String newValue = val.toString();
            tvValue.setText(newValue);
            storeValue(item, newValue);
            int valueColor = getTextColor();
            tvValue.setTextColor(valueColor);

            return 1;
        }
    }

    /**
     * Shows the security patch value, followed by the latest available patch once it has been
     * fetched, using the same fetch-on-render pattern as AndroidVersionRenderer.
     */
    static class SecurityPatchRenderer extends CardRenderer
    {
        /**
         * Separate from bestPatchDate in AndroidVersionRenderer, so the two fetches fill
         * independently.
         */
        static volatile String latestPatchDate;

        @Override
        public Integer render(TileContainer tc, DynamicItem item)
        {
            String baseValue = readValue(item);
            StringBuilder val = new StringBuilder(baseValue);

            if (latestPatchDate == null)
            {
                ThreadHelper.executeSerial(() -> latestPatchDate = EvalApiClient.getSecurityPatch());
            }

            if (latestPatchDate != null)
            {
                val.append(" / ");
                val.append(getString2(StringRes2.latest_available));
                val.append(" ");
                val.append(latestPatchDate);
            }

            TextView tvValue = findTextView(tc);
            String newValue = val.toString();
            storeValue(item, newValue);
            tvValue.setText(newValue);

            int valueColor = getTextColor();
            tvValue.setTextColor(valueColor);

            return 1;
        }
    }

    /**
     * Shows the raw radio version as stored text in plain text color, always returning 1.
     */
    static class RadioVersionRenderer extends CardRenderer
    {
        @Override
        public Integer render(TileContainer tc, DynamicItem item)
        {
            TextView tvValue = findTextView(tc);
            String value = readValue(item);
            storeValue(item, value);
            tvValue.setText(value);
            tvValue.setTextColor(getTextColor());

            return 1;
        }
    }

    /**
     * Shows the raw kernel version the same way, in text color, always passing.
     */
    static class KernelVersionRenderer extends CardRenderer
    {
        @Override
        public Integer render(TileContainer tc, DynamicItem item)
        {
            TextView tvValue = findTextView(tc);
            String value = readValue(item);
            storeValue(item, value);
            tvValue.setText(value);
            tvValue.setTextColor(getTextColor());

            return 1;
        }
    }

    /**
     * Value source for one per-core CPU card. label is the registry key and doubles as the
     * InsightManager cache key.
     */
    static class CpuFrequencyReader implements Callable<String>
    {
        String label;
        int coreIndex;

        public CpuFrequencyReader(String label, int coreIndex)
        {
            this.label = label;
            this.coreIndex = coreIndex;
        }

        @Override
        public String call() throws Exception
        {
            // The core frequency gets the megahertz unit appended. Any failure gives an empty
            // string, which is still cached and returned.
            String freq = callOrDefault(() ->
                    DeviceInfo.getCoreFrequency(coreIndex) + getString2(StringRes2.unit_megahertz), "");
            // Each call overwrites the cached entry for this label, so the cache holds the latest
            // read, including an empty string after a failure.
            InsightManager.putCache(label, freq);

            return freq;
        }
    }

    /**
     * Launch helper used by every history-card click. It writes a fixed diagnostic line through
     * the imported Logger and then launches through ActivityLauncher.
     */
    public static void startActivitySafely(Intent intent)
    {
        Logger.d("SafeDK-Special|SafeDK: Call> Lfuturedecoded/smartalytics/c/f;->startActivity(Landroid/content/Intent;)V");
        // A null intent returns without launching anything.
        if (intent == null)
        {
            return;
        }

        ActivityLauncher.startActivity(intent);
    }
}
