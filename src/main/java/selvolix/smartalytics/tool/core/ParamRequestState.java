package selvolix.smartalytics.tool.core;

import selvolix.smartalytics.device.DeviceInfoUtils;
import selvolix.smartalytics.permissions.PermissionUtils;
import selvolix.smartalytics.core.prefs.PrefItem;

/**
 * ParamRequestState
 *
 * logic
 *
 * the system should only proceed in case one of the
 * conditions below is satisfied
 *
 * a. device is not having phone state module
 * b. device is having phone state permission granted
 * c. the permission has been flagged as requested
 *
 */
public class ParamRequestState extends PermissionUtils {

    /**
     * The key name is kept as is. Any stored value counts, see below.
     */
    private static final PrefItem<Boolean> paramRequestedFlag
            = new PrefItem<>("pk_phstprmreq", Boolean.class);

    public static void markParamRequested() {
        paramRequestedFlag.setValue(true);
    }

    /**
     * Checks for presence only, so a stored false still reads as requested.
     */
    public static boolean isParamRequested() {
        return
                paramRequestedFlag.getValue() != null;
    }

    /**
     * Devices without telephony pass without any permission check.
     */
    public static boolean canProceed() {
        return !DeviceInfoUtils.hasTelephony()
                || ParamRequestState.isParamRequested()
                || PermissionUtils.hasPhoneStatePermission();
    }

}
