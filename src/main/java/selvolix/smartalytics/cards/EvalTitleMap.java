/*
 * Maps evaluation test ids to title string resource ids, building the map lazily. titleResFor
 * calls initTitles on each lookup, and initTitles fills the map only while it is still null.
 */
package selvolix.smartalytics.cards;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.evaluation.StringRes2;

import java.util.HashMap;
import java.util.Map;

public class EvalTitleMap {

    /**
     * Null until initTitles runs; after that it holds 19 entries, including the read and write
     * speed ids that EvalResultHandler's split converters produce.
     */
    private static Map<Integer, Integer> titleByTestId;

    static void initTitles() {
        if (titleByTestId == null) {
            titleByTestId = new HashMap<>();
            titleByTestId.put(10509, StringRes2.ram_load_eval);
            titleByTestId.put(10511, StringRes2.ram_read_speed_eval);
            titleByTestId.put(10510, StringRes2.ram_write_speed_eval);
            titleByTestId.put(10506, StringRes2.storage_load_eval);
            titleByTestId.put(10508, StringRes2.storage_read_speed_eval);
            titleByTestId.put(10507, StringRes2.storage_write_speed_eval);
            titleByTestId.put(10521, StringRes2.sd_card_present);
            titleByTestId.put(10522, StringRes2.sd_card_load);
            titleByTestId.put(10605, StringRes2.cell_traffic_eval);
            titleByTestId.put(10602, StringRes2.wifi);
            titleByTestId.put(10531, StringRes2.screen_lock_eval_title);
            titleByTestId.put(10505, StringRes2.weekly_reboots_eval);
            titleByTestId.put(10104, StringRes2.ghost_touch_eval_title);
            titleByTestId.put(10305, StringRes2.fingerprint_eval_title);
            titleByTestId.put(10561, StringRes2.nfc_eval_title);
            titleByTestId.put(10551, StringRes2.usb_host_eval_title);
            titleByTestId.put(10302, StringRes2.prox_sensor_title);
            titleByTestId.put(10411, StringRes2.wireless_charging_eval_title);
            titleByTestId.put(10204, StringRes2.headphones_eval_title);
        }
    }

    @Nullable
    @StringRes
    public static Integer titleResFor(int testId) {
        initTitles();
        // The lookup goes through ObjectUtils.callOrDefaultLogged with null as the default; an id
        // with no entry, such as the sd card speed ids 10525 and 10524, also yields null.
        return (Integer) ObjectUtils.callOrDefaultLogged(() -> titleByTestId.get(testId), null);
    }
}
