package selvolix.smartalytics.permissions;

import androidx.annotation.NonNull;

/**
 * Allows to implement handlers that can optionally provide permissions
 * that must be granted before the handler can actually function.
 **/
public interface PermissionProvider {
    /** return {} for no required permissions. May not be {@code null}! */
    @NonNull
    String[] getPermissions();
}
