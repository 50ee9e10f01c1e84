/*
 * Lets an evaluation report whether it applies on a device, alongside what PermissionProvider
 * supplies.
 */
package selvolix.smartalytics.evaluation;

import android.content.Context;

import androidx.annotation.NonNull;

import selvolix.smartalytics.permissions.PermissionProvider;

public interface Eligibility<T> extends PermissionProvider {

	boolean isApplicable(@NonNull Context deviceContext);

}
