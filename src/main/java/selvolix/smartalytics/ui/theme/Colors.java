package selvolix.smartalytics.ui.theme;

import selvolix.smartalytics.theme3.AppTheme;

/**
 * The colours of the device rating bands, from obsolete to great.
 */
public class Colors {

    public static int getObsoleteColor() {
        return AppTheme.getFailColor();
    }

    public static int getOldColor() {
        return AppTheme.getOrangeColor();
    }

    public static int getDecentColor() {
        return AppTheme.getActionColor();
    }

    public static int getGreatColor() {
        return AppTheme.getPassColor();
    }
}
