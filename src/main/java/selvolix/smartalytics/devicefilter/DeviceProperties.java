/*
 * Builds, on the first call to initProperties, a static set of properties that describe the
 * current phone: screen, camera, battery, memory, storage, Android version, weight, performance
 * and model age. It also adds price and brand filters and two lookups that turn a rating score
 * into a colour or a label. Every getter returns null until initProperties has run, and setBrands
 * needs it too. Each property carries adapters keyed "backendTransf", "display" and "comparison",
 * and convertValue applies the "backendTransf" input adapter. A property whose reading throws
 * inside its try block is left out, so the lists can differ from device to device.
 */
package selvolix.smartalytics.devicefilter;

import android.os.Build;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.Display;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

import selvolix.smartalytics.app.StringResources;
import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.device.AndroidVersion;
import selvolix.smartalytics.device.CameraUtils;
import selvolix.smartalytics.device.DeviceInfoUtils;
import selvolix.smartalytics.device.DisplayInfo;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.convert.DoubleToLongConverter;
import selvolix.smartalytics.convert.Formats;
import selvolix.smartalytics.convert.Function;
import selvolix.smartalytics.convert.MapLookupFunction;
import selvolix.smartalytics.convert.Parsers;
import selvolix.smartalytics.convert.RangeEntry;
import selvolix.smartalytics.convert.RangeLookupFunction;
import selvolix.smartalytics.core.convert.time.TimeUtils;
import selvolix.smartalytics.market.model.device.DeviceProperty;
import selvolix.smartalytics.market.model.device.EnumDeviceProperty;
import selvolix.smartalytics.market.model.device.IntegerDeviceProperty;
import selvolix.smartalytics.market.model.device.IntegerPropertySplitTranslator;
import selvolix.smartalytics.market.model.device.MultipleValueEnumDeviceProperty;
import selvolix.smartalytics.market.model.net.sell.SellKeys;
import selvolix.smartalytics.battery.BatteryStats;
import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.ui.theme.Colors;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class DeviceProperties implements SellKeys {

    /**
     * One converter built with a null function and shared as the "backendTransf" input adapter by
     * most integer properties.
     */
    private static Function<Double, Long> backendConverter;
    /**
     * Assigned in createAndroidVersionProperty; it looks up a parsed release number in that
     * method's version map.
     */
    private static Function<Double, AndroidVersion> androidVersionConverter;
    /**
     * Properties measured on the device, in insertion order; they fill propertiesById and are
     * appended to filterProperties.
     */
    private static List<DeviceProperty<?>> properties;
    /**
     * Holds batteryCapacity (only when it was read), weight, phonePerformance and modelAge.
     */
    private static List<DeviceProperty<?>> scoredProperties_;
    private static Map<String, DeviceProperty<?>> propertiesById;
    /**
     * Order after init: minPrice, maxPrice, every entry of properties, then brand.
     */
    private static List<DeviceProperty<?>> filterProperties;
    /**
     * Holds batteryCapacity (only when it was read) and storage.
     */
    private static List<DeviceProperty<?>> capacityProperties;
    private static Map<String, Object> valueMap;
    private static RangeLookupFunction<Double, Integer> ratingColors;
    private static RangeLookupFunction<Double, String> ratingLabels;
    /**
     * Created in initProperties with no values; setBrands fills it later.
     */
    private static MultipleValueEnumDeviceProperty<String> brandProperty;

    @Nullable
    public static Double parseDoubleOrNull(final String value_) {
        // Gives null instead of throwing when the text does not parse, so
        // createAndroidVersionProperty can skip releases such as "4.4W".
        return ObjectUtils.callOrDefault(() -> Double.parseDouble(value_), null);
    }

    public static String getDeviceKey() {
        return DeviceInfoUtils.getBrandAndModel();
    }

    public static List<DeviceProperty<?>> getFilterProperties() {
        return filterProperties;
    }

    public static List<DeviceProperty<?>> getCapacityProperties() {
        return capacityProperties;
    }

    public static Map<String, Object> getValueMap() {
        return valueMap;
    }

    public static List<DeviceProperty<?>> getScoredProperties() {
        return scoredProperties_;
    }

    public static void initProperties() {
        // Only the first call does any work; after that properties is non-null and the call
        // returns at once.
        if (properties == null) {
            IntegerDeviceProperty prop_;
            long l;

            backendConverter = new DoubleToLongConverter(null);
            properties = new ArrayList<>();
            scoredProperties_ = new ArrayList<>();
            propertiesById = new HashMap<>();
            filterProperties = new ArrayList<>();
            capacityProperties = new ArrayList<>();
            valueMap = new HashMap<>();
            try {
                double size_ = DisplayInfo.getScreenSizeInches(DisplayInfo.getDefaultDisplay2());
                // Stores the size in hundredths of an inch, e.g. 6.12 becomes 612, so the 380..780
                // range with step 20 covers 3.8 to 7.8 inches.
                l = (long) Math.floor(size_ * 100D);
                Logger2.logDebug("&& disp size " + size_ + " " + l);

                prop_ = new IntegerDeviceProperty("screenSize", StringResources.devprop_screen_size, StringResources.unit_inch)
                        .setup(l, 380L, 780L, 20L);
                // In the same hundredths scale, 580 is 5.80 inches.
                prop_.setupValueTranslator(new IntegerPropertySplitTranslator(prop_, 0.5F, 580L, 20L, 20L));
                // Backend values arrive in inches and are scaled by 100 before becoming a long,
                // e.g. 6.1 becomes 610.
                prop_.setValueInputAdapter("backendTransf", new DoubleToLongConverter((aDouble_) -> {
                    Double v_ = (Double) aDouble_;
                    return v_ * 100D;
                }));
                // Divides by 100 and keeps one decimal, so 612 is shown as "6.1" followed by the
                // inch unit.
                prop_.setValueOutputAdapter("display", (val) -> ((String.format("%s%s",
                        Formats.formatDoubleFixed((double) val / 100D, 1), UiUtils.getString2(StringResources.unit_inch)))));
                // Undoes the hundredths scale for the backend, e.g. 612 is sent as "6.12".
                prop_.setValueOutputAdapter("backendTransf", (val_) -> (val_ / 100D) + "");
                prop_.setValueOutputAdapter("comparison", (val_) -> (Float.valueOf(val_)));
                properties.add(prop_);
            } catch (Throwable t_) {
                t_.printStackTrace();
            }


            try {
                Display d = DisplayInfo.getDefaultDisplay2();

                DisplayMetrics metrics = new DisplayMetrics();
                d.getMetrics(metrics);

                int height = metrics.heightPixels;
                int width = metrics.widthPixels;
                // Stores the total pixel count, e.g. 1080 × 2340 = 2,527,200, against a range of
                // 0.23 to 8.2 million.
                l = width * height;
                prop_ = new IntegerDeviceProperty("screenResolution", StringResources.devprop_screen_res,
                        StringResources.unit_million_px)
                        .setup(l, 230_000L, 8_200_000L, 100_000L);
                prop_.setupValueTranslator(new IntegerPropertySplitTranslator(prop_, 0.5F, 2_000_000L, 100_000L, 100_000L));
                prop_.setValueInputAdapter("backendTransf", backendConverter);
                final IntegerDeviceProperty resolutionProp_ = prop_;
                // Floors to tenths of a million: 2,527,200 / 100,000 = 25.272, floored to 25,
                // divided by 10 to 2.5, and shown as "2.5" plus the unit.
                prop_.setValueOutputAdapter("display", (val) -> (String.format("%s %s",
                        Formats.formatDoubleFixed(
                                Math.floor(val / 0_100_000.D) / 10.D,
                                1),
                        resolutionProp_.unit()
                )));
                properties.add(prop_);
            } catch (Throwable e) {
                Logger2.logObjects(new Object[]{">devprocat - ex in disp res init ", e.toString()});
            }

            try {
                // A failed megapixel read leaves camera out of properties.
                l = CameraUtils.getMegapixels();
                prop_ = new IntegerDeviceProperty("camera", StringResources.devprop_camera_res, StringResources.unit_megapixel)
                        .setup(l, 3L, 64L, 1L);
                prop_.setupValueTranslator(new IntegerPropertySplitTranslator(prop_, 0.5F, 12L, 1L, 1L));
                prop_.setValueInputAdapter("backendTransf", backendConverter);
                properties.add(prop_);
            } catch (Throwable t_) {
                Logger2.logObjects(new Object[]{">devprocat - ex in camera res init : ", t_.toString()});
            }


            Long lauf = null;
            try {
                // Uses the rounded average from the battery chart over the last eight days. When
                // that is zero or below, the current discharge rate string is parsed instead. Any
                // exception is swallowed: lauf stays null if the average call throws, or keeps the
                // non-positive average if parsing fails.
                lauf = (long) Math.round(BatteryStats.getAverageChartValue(TimeUtils.now() - DateUtils.DAY_IN_MILLIS * 8L));
                if (lauf <= 0L) {
                    String rate = BatteryStats.getInstance().getDischargeRateNow();
                    Logger2.logDebug("\n\n\n\n batlife " + rate);
                    lauf = (long) Parsers.parseInt(rate);
                }
            } catch (Throwable ex) {
            }
            // Unlike its neighbours, this property is added even when no reading worked, with lauf
            // possibly null.
            prop_ = new IntegerDeviceProperty("batteryLife", StringResources.devprop_battery_life, StringResources.unit_hour)
                .setup(lauf, 4L, 500L, 2L);
            prop_.setupValueTranslator(new IntegerPropertySplitTranslator(prop_, 0.5F, 24L, 2L, 2L));
            prop_.setValueInputAdapter("backendTransf", backendConverter);
            properties.add(prop_);

            try {
                // A failed read or parse leaves batteryCapacity out of all three lists it would
                // join.
                l = Parsers.parseInt(BatteryStats.getInstance().getBatteryCapacity());
                prop_ = new IntegerDeviceProperty("batteryCapacity", StringResources.devprop_battery_cap,
                        StringResources.unit_milliamp_hour)
                        .setup(l, 1000L, 6000L, 100L);
                prop_.setupValueTranslator(new IntegerPropertySplitTranslator(prop_, 0.5F, 3000L, 100L, 100L));
                prop_.setValueInputAdapter("backendTransf", backendConverter);
                properties.add(prop_);
                scoredProperties_.add(prop_);
                capacityProperties.add(prop_);
            } catch (Throwable t_) {
                t_.printStackTrace();
            }

            prop_ = new IntegerDeviceProperty("memory", StringResources.devprop_ram, StringResources.unit_gigabyte)
                    .setup((long) DeviceInfoUtils.getTotalRamGb(), 1L, 12L, 1L);
            prop_.setupValueTranslator(new IntegerPropertySplitTranslator(prop_, 0.5F, 3L, 1L, 1L));
            prop_.setValueInputAdapter("backendTransf", backendConverter);
            prop_.setValueOutputAdapter("comparison", (val) -> (Float.valueOf(val)));
            properties.add(prop_);

            EnumDeviceProperty<Long> storageProp = new EnumDeviceProperty<Long>("storage", StringResources.devprop_storage,
                    StringResources.unit_gigabyte);
            // Storage takes one of the fixed sizes from 8 GB to 2048 GB rather than a stepped
            // range.
            storageProp.setup((long) DeviceInfoUtils.getTotalStorageGb(),
                    ObjectUtils.newArrayList(new Long[]{8L, 16L, 32L, 64L, 128L, 256L, 512L, 1024L, 2048L}));
            storageProp.setValueInputAdapter("backendTransf", backendConverter);
            storageProp.setValueOutputAdapter("comparison", (Long val_) -> (Float.valueOf(val_)));
            properties.add(storageProp);
            capacityProperties.add(storageProp);

            EnumDeviceProperty<AndroidVersion> OS_prop = createAndroidVersionProperty();
            properties.add(OS_prop);

            prop_ = new IntegerDeviceProperty("weight", StringResources.devprop_weight, StringResources.unit_gram)
                    .setup(-1L, 100L, 300L, 1L);
            prop_.setValueInputAdapter("backendTransf", backendConverter);
            prop_.setValueOutputAdapter("comparison", (Long val_) -> (Float.valueOf(val_)));
            properties.add(prop_);
            scoredProperties_.add(prop_);

            prop_ = new IntegerDeviceProperty("phonePerformance", StringResources.devprop_performance, "")
                    .setup(null, 1_000L, 15_000L, 100L);
            prop_.setValueInputAdapter("backendTransf", backendConverter);
            prop_.setValueOutputAdapter("comparison", (Long val_) -> (Float.valueOf(val_)));
            properties.add(prop_);
            scoredProperties_.add(prop_);

            prop_ = new IntegerDeviceProperty("modelAge", StringResources.devprop_age, StringResources.unit_years)
                    .setup(1L, 0L, 7L, 1L);
            prop_.setupValueTranslator(new IntegerPropertySplitTranslator(prop_, 0.5F, 3L, 1L, 1L));
            prop_.setValueInputAdapter("backendTransf", backendConverter);
            // modelAge is the only property in this method marked reversed.
            prop_.setReversed(true);
            properties.add(prop_);
            scoredProperties_.add(prop_);

            // The two price properties go only into filterProperties, so getProperty cannot find
            // them by id.
            prop_ = new IntegerDeviceProperty("minPrice", StringResources.filterprop_min_price, StringResources.unit_none)
                    .setup(1000L, 1L, 10000L, 1L);
            prop_.setValueInputAdapter("backendTransf", backendConverter);
            filterProperties.add(prop_);

            prop_ = new IntegerDeviceProperty("maxPrice", StringResources.filterprop_max_price, StringResources.unit_none)
                    .setup(5000L, 1L, 10000L, 1L);
            prop_.setValueInputAdapter("backendTransf", backendConverter);
            filterProperties.add(prop_);


            // Built after every device property is added; a repeated id would keep the later
            // entry.
            for (DeviceProperty<?> prop : properties) {
                propertiesById.put(prop.getId(), prop);
            }
            // Added after the price filters, so the price filters come first in the filter list.
            filterProperties.addAll(properties);

            try {
                // BRANDS
                MultipleValueEnumDeviceProperty<String> brandProp_ = brandProperty =
                        new MultipleValueEnumDeviceProperty<>("brand", StringResources.filterprop_brand,
                                StringResources.unit_none);
                // The brand filter starts empty until setBrands supplies the names.
                filterProperties.add(brandProp_);
            } catch (Throwable t) {
                t.printStackTrace();
            }

            // Each range runs from one whole number to the next but one; scores are rounded to a whole
            // number before the lookup, so 15.4 is obsolete and 15.6 old.
            ratingColors = new RangeLookupFunction<>(
                    new RangeEntry<>(0D, 15D, Colors.getObsoleteColor()),
                    new RangeEntry<>(16d, 45d, Colors.getOldColor()),
                    new RangeEntry<>(46D, 75D, Colors.getDecentColor()),
                    new RangeEntry<>(76D, 100D,
                            Colors.getGreatColor())
            );
            // Uses the same ranges as ratingColors, so a score's label and colour always belong to
            // the same range.
            ratingLabels = new RangeLookupFunction<>(
                    new RangeEntry<>(0D, 15D, UiUtils.getString2(StringResources.compare_device_rating_obsolete)),
                    new RangeEntry<>(16d, 45d, UiUtils.getString2(StringResources.compare_device_rating_old)),
                    new RangeEntry<>(46D, 75D, UiUtils.getString2(StringResources.compare_device_rating_decent)),
                    new RangeEntry<>(76D, 100D, UiUtils.getString2(StringResources.compare_device_rating_great))
            );
        }
    }

    public static List<DeviceProperty<?>> getProperties() {
        return properties;
    }

    public static List<DeviceProperty<?>> getPropertyList() {

        return properties;
    }

    public static String getRatingLabel(double score_) {
        // Rounds before the lookup, so 45.4 gives 45, "old", and 45.5 gives 46, "decent".
        return ratingLabels.apply((double) Math.round(score_));
    }

    static EnumDeviceProperty<AndroidVersion> createAndroidVersionProperty() {
        // Holds the versions offered to the user, from KITKAT onward in enum order.
        List<AndroidVersion> prop_values_ = new ArrayList<>(32);
        Map<Double, AndroidVersion> list_ = new HashMap<>();
        Function<AndroidVersion, String> display_ = new Function<AndroidVersion, String>() {
            public String apply(AndroidVersion input_) {
                String r = input_.getRelease();
                // Adds ".0" only to releases with no dot, e.g. "10" becomes "10.0" and "4.4" stays
                // as it is.
                return (!r.contains(".")) ? r + ".0" : r;
            }
        };
        // list_ is still empty here; the loop below fills it.
        androidVersionConverter = new MapLookupFunction<>(list_, null);
        AndroidVersion newerVersions_[] = AndroidVersion.values();
        for (int i = AndroidVersion.KITKAT.ordinal(); i < newerVersions_.length; i++) {
            prop_values_.add(newerVersions_[i]);
            Double d = parseDoubleOrNull(newerVersions_[i].getRelease());
            if (d != null) {
                // Only releases that parse as numbers get a key, and when two releases parse to
                // the same number, the later constant wins.
                list_.put(d, newerVersions_[i]);
            }
        }
        // Takes the constant at index SDK_INT - 1, so API level 29 picks the 29th constant. If
        // that index is past the array's end, the call fails and the newest constant is used
        // instead.
        AndroidVersion defaultVersion = ObjectUtils.callOrDefaultLogged(() -> {
            return newerVersions_[Build.VERSION.SDK_INT - 1];
        }, newerVersions_[newerVersions_.length - 1]);
        Function<AndroidVersion, String> backend_ = new Function<AndroidVersion, String>() {
            public String apply(AndroidVersion v_) {
                String r = v_.getRelease();
                // The "4.4W" release is sent to the backend as plain "4.4"; every other release
                // passes through unchanged.
                return (r.equals("4.4W")) ? "4.4" : r;
            }
        };


        EnumDeviceProperty<AndroidVersion> r = new EnumDeviceProperty<>("androidVersion", StringResources.devprop_android_ver,
                StringResources.unit_none);
        r.setup(defaultVersion, prop_values_);
        r.setValueInputAdapter("backendTransf", androidVersionConverter);
        r.setValueOutputAdapter("backendTransf", backend_);
        // whole versions are shown with a trailing ".0"
        r.setValueOutputAdapter("display", display_);
        return r;
    }

    /**
     * A null list is ignored. This must run after initProperties, because brandProperty is only
     * assigned there; the empty Vector is passed as the first argument to setup.
     */
    public static void setBrands(List<String> names_) {
        if (names_ != null) {
            brandProperty.setup(new Vector<>(), names_);
        }
    }

    @Nullable
    public static <T extends DeviceProperty<?>> T getProperty(String propertyId_) {
        // The cast is unchecked, so asking for the wrong T fails with a ClassCastException where
        // the caller assigns the result. Price and brand ids give null.
        return (T) (propertiesById.get(propertyId_));
    }

    @Nullable
    public static <I, P> P convertValue(DeviceProperty<P> prop_, I value_) {
        P converted_ = null;
        try {
            // Any failure, such as a missing adapter or a value of the wrong type, makes the
            // result null instead of throwing.
            converted_ = (P) prop_.getValueInputAdapter("backendTransf").apply(value_);
        } catch (Throwable t) {
        }
        return converted_;
    }

    public static @ColorInt
    Integer getRatingBucket(double score_) {
        // Rounds the same way as getRatingLabel, so 15.4 maps to the obsolete colour and 15.6 to
        // the old one.
        return ratingColors.apply((double) Math.round(score_));
    }


}
