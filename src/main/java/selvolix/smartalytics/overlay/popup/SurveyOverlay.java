/*
 * Shows an overlay with an inflated survey layout. Its button dismisses the overlay, broadcasts an
 * action for the survey activity and records a click event. Attaching the overlay's view to a
 * window records a view event.
 */
package selvolix.smartalytics.overlay.popup;

import android.view.View;
import android.view.ViewGroup;

import selvolix.smartalytics.activities.SurveyActivity;
import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.app2.ViewFactory;
import selvolix.smartalytics.cards2.Overlay;
import selvolix.smartalytics.core.ActivityLauncher;
import selvolix.smartalytics.action.ActivityAction;
import selvolix.smartalytics.tracking.Analytics2;

import io.selvolix.zinny.R;

public class SurveyOverlay extends Overlay {

    public SurveyOverlay() {
        titleText.setText(UiUtils.getString(R.string.surveys_overlay_title));
        View surveysContainerView = UiUtils.inflateView(R.layout.view_overlay_surveys);
        contentContainer.addView(surveysContainerView, ViewFactory.createLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The click handler is bound to the surveys_button inside the inflated layout.
        surveysContainerView.findViewById(R.id.surveys_button).setOnClickListener(this::onSurveyClicked);
    }

    void onSurveyClicked(View view){
        // The overlay is dismissed before the survey action is broadcast and the click is tracked.
        dismiss(null);
        ActivityLauncher.broadcastAction(new ActivityAction(SurveyActivity.class));
        Analytics2.trackName("survey_popup_clicked");
    }

    @Override
    public void onViewAttachedToWindow(View v) {
        Analytics2.trackName("view_popup_survey");
    }
}
