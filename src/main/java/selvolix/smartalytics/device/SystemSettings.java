/*
 * Reads and writes settings about radios, airplane mode and screen brightness through the content
 * resolver. Below API 17 the key names come from Settings.System, and from API 17 on from
 * Settings.Global. Brightness reads and writes go through ObjectUtils.callOrDefaultLogged with a
 * fallback value, and they use the Session context rather than one passed in.
 */
package selvolix.smartalytics.device;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.core.logging.Logger2;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes system and global settings.
 */
public class SystemSettings {
    /**
     * Setting key names for the cellular and Wi-Fi radios, chosen by API level in the same way.
     */
    public static class RadioNames {
        public static String getCellRadio(){
            return (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
                    ? Settings.System.RADIO_CELL : Settings.Global.RADIO_CELL;        }

        public static String getWifiRadio(){
            return (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
                    ? Settings.System.RADIO_WIFI : Settings.Global.RADIO_WIFI; }
    }

    @NonNull
    public static List<String> getAirplaneModeRadios(Context context)
    {
        List<String> mr = new ArrayList<>();
        String rss = (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) ?
                Settings.System.AIRPLANE_MODE_RADIOS : Settings.Global.AIRPLANE_MODE_RADIOS;
        String airRadios = Settings.System.getString(context.getContentResolver(), rss);
        // A missing or empty setting gives an empty list; "cell,bluetooth,wifi" gives three
        // entries.
        if(airRadios != null && !airRadios.isEmpty()){
            String[] radios = airRadios.split(",");
            if(radios != null) for(String r : radios)mr.add(r);
        }
        return mr;
    }

    public static boolean isAirplaneModeOn(Context context)
    {
        String eventTableRef = (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) ?
                Settings.System.AIRPLANE_MODE_ON : Settings.Global.AIRPLANE_MODE_ON;
        // A missing setting reads as 0 and so counts as off.
        int value = Settings.System.getInt(context.getContentResolver(), eventTableRef, 0);
        return value != 0;
    }

    @Nullable
    public static Integer getScreenBrightness()
    {
        // A missing setting reads as 0, while the null fallback is what callOrDefaultLogged is
        // given for a failing call.
        return ObjectUtils.callOrDefaultLogged(() ->
                Settings.System.getInt(Session.getContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0)
                , null);
    }


    public static boolean setScreenBrightness(String value)
    {
        Logger2.logObjects(">dschgeval adjusting brightness to ", value);
        // The value is stored as a string; false is the fallback handed to callOrDefaultLogged.
        return ObjectUtils.callOrDefaultLogged(() -> Settings.System.putString(
                Session.getContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, value), false);
    }

}
