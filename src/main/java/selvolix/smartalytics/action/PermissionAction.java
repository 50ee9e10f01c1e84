/*
 * Carries a collection of permission names and a request code through an intent's extras for a
 * permission request.
 */
package selvolix.smartalytics.action;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import selvolix.smartalytics.core.ObjectUtils;

import java.util.Collection;

public class PermissionAction extends Action {

    protected int requestCode;
    protected Collection<String> permissions;

    /**
     * Only to be used for its reflection usage in Action.fromIntent()
     */
    public PermissionAction() {
        this(null);

        // Default request code for reflective creation; loadFromIntent falls back to the same
        // value when the extra is absent.
        requestCode = 31415;
    }

    public PermissionAction(Collection<String> permissionNames) {
        super(Action.BS_PERM_REQ_ACTION_NAME);
        this.permissions = permissionNames;
    }

    public String[] getPermissions() {
        // Never returns null: an unset collection yields an empty array.
        return permissions == null ? new String[]{} : permissions.toArray(new String[permissions.size()]);
    }

    public int getRequestCode() {
        return requestCode;
    }

    @Override
    protected void loadFromIntent(Intent intent) {

        this.permissions = ObjectUtils.newArrayList(intent.getStringArrayExtra("extraPermNames"));
        this.requestCode = intent.getIntExtra("extraPermReqCode", 31415);
    }

    @Nullable
    @Override
    public Bundle toBundle() {

        Bundle bundle = new Bundle();

        // The request code is written only with the permissions, so an action with null
        // permissions produces an empty bundle and a rebuilt copy gets the default code.
        if (permissions != null) {
            bundle.putStringArray("extraPermNames", permissions.toArray(new String[permissions.size()]));
            bundle.putInt("extraPermReqCode", requestCode);
        }
        return bundle;
    }


}
