/*
 * Shows one step of a loading sequence as a row with its name, a colored status text and an
 * optional animated progress image. setLoading(true) shows the image and starts a fresh animation
 * controller on every call, releasing any earlier one first. setLoading(false) hides the image and
 * releases the controller, and stopSpinner can also be called on its own.
 */
package selvolix.smartalytics.charging;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import selvolix.smartalytics.app2.IconRes;
import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.ui.animation.DrawableAnimationController;
import selvolix.smartalytics.cards2.ViewWrapper;
import selvolix.smartalytics.theme3.AppTheme;
import selvolix.smartalytics.evaluation.IdRes2;
import selvolix.smartalytics.evaluation.LayoutIds;

/** Display the status of a loading step */
public class LoadingStepView extends ViewWrapper {

    public TextView nameText;
    public TextView statusText;
    public ImageView progressImage;

    /**
     * Non-null only between starting an animation in setLoading and the next stopSpinner call.
     */
    protected DrawableAnimationController spinner;

    public LoadingStepView(String name) {
        view = UiUtils.inflateView(LayoutIds.view_step);
        // find children and assign color fields
        nameText = view.findViewById(IdRes2.name_text);
        statusText = view.findViewById(IdRes2.status_text);
        progressImage = view.findViewById(IdRes2.progress_image);
        UiUtils.tintImage(progressImage, AppTheme.getTextColor());
        nameText.setText(name);
        nameText.setTypeface(AppTheme.getBoldTypeface());
        statusText.setTypeface(AppTheme.getBoldTypeface());
        AppTheme.getTextStyle().applyAll(nameText);
    }


    /** Assign a status text for this step and the colour to use */
    public void setStatus(String status, int color) {
        statusText.setText(status);
        statusText.setTextColor(color);
    }

    public void stopSpinner() {
        if (spinner != null) {
            spinner.release();
            // Cleared, so a second stop call does nothing.
            spinner = null;
        }
    }

    /** Display a loading status. Lets the progress spinner circle if set to true. */
    public void setLoading(boolean loading) {
        if (loading) {
            progressImage.setVisibility(View.VISIBLE);
            // Releases a controller that is already running, so repeated setLoading(true) calls
            // don't leave one unreleased.
            stopSpinner();
            spinner = new DrawableAnimationController(view.getContext(), IconRes.progress_bar_ani_v);
            progressImage.setImageDrawable(spinner.getDrawable());
            spinner.setAnimating(true);
        }
        else {
            progressImage.setVisibility(View.GONE);
            stopSpinner();
        }
    }
}
