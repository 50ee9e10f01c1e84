/*
 * A dialog with the given theme that neither the back key nor a touch outside it can cancel; only
 * code can dismiss it.
 */
package selvolix.smartalytics.ui.dialog;

import android.app.Dialog;
import android.content.Context;

import androidx.annotation.NonNull;

public class NonCancelableDialog extends Dialog {
    public NonCancelableDialog(@NonNull Context context, int themeResId, int width, int height) {
        super(context, themeResId);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }
}
