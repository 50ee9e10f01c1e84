/*
 * Builds the SupervisorAgent intent for an upload-related action code, with UPLOAD_ACTION_CODES
 * listing the codes it accepts.
 */
package selvolix.smartalytics.tool.core;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.Nullable;

import selvolix.smartalytics.actions.TrackingAction;
import selvolix.smartalytics.actions.UpdateConfigAction;
import selvolix.smartalytics.actions.UpdateDataAction;
import selvolix.smartalytics.core.IntentFactory;

import java.util.Arrays;
import java.util.List;

public class UploadIntents extends IntentFactory {

    /**
     * action codes for which {@link #getActionIntent(Context, int)} creates an intent
     */
    public final static List<Integer> UPLOAD_ACTION_CODES =
            Arrays.asList(1025, 2050, 4100);

    /**
     * @see #UPLOAD_ACTION_CODES
     */
    @Nullable
    public static Intent getActionIntent(Context context, int actionCode) {
        // Each accepted code maps to a different action sent to SupervisorAgent; every other code
        // returns null, so callers must check the result.
        switch (actionCode) {
            case 4100:
                return createIntent(context, SupervisorAgent.class, new UpdateDataAction());
            case 2050:
                return createIntent(context, SupervisorAgent.class, new UpdateConfigAction());
            case 1025:
                return createIntent(context, SupervisorAgent.class, new TrackingAction());
            default:
                return null;
        }
    }
}
