/*
 * Shows an overlay that invites the user to pay, with a title, a left-aligned description and a
 * full-width rounded button. Tapping the button broadcasts an action for the purchase activity and
 * then dismisses the overlay.
 */
package selvolix.smartalytics.overlay.popup;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import selvolix.smartalytics.activities.IAPActivity;
import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.app2.ViewFactory;
import selvolix.smartalytics.cards2.Overlay;
import selvolix.smartalytics.theme3.AppTheme;
import selvolix.smartalytics.core.ActivityLauncher;
import selvolix.smartalytics.action.ActivityAction;
import selvolix.smartalytics.ui.view.FullyRoundedButton;
import selvolix.smartalytics.ui.view.chart.RelativeRect;

import io.selvolix.zinny.R;

public class PaywallOverlay extends Overlay {

    public PaywallOverlay() {
        titleText.setText(UiUtils.getString(R.string.paywall_overlay_title));

        String descripton = UiUtils.getString(R.string.paywall_overlay_description);
        int textInfoSizePx = UiUtils.getDimensionPixelSize(R.dimen.text_16);
        TextView infoText = ViewFactory.createTextView(descripton, textInfoSizePx, AppTheme.getTextColor());
        infoText.setGravity(Gravity.LEFT);

        contentContainer.addView(infoText);

        // view comes from the Overlay base and must already exist when this constructor runs,
        // since its context builds the button.
        FullyRoundedButton button = new FullyRoundedButton(view.getContext(), null);
        // The label spans 20 to 80 percent across and 40 to 65 percent down the button.
        button.addTextLayer(
                UiUtils.getString(R.string.paywall_overlay_pay_action).toUpperCase(),
                AppTheme.getTextColor(),
                new RelativeRect(0.2f, 0.40f, 0.8f, 0.65f))
                .setGravity(Gravity.CENTER);

        button.getBackgroundLayer().setStrokeWidth(UiUtils.getDimensionPixelSize(R.dimen.rounded_button_default_stroke_witdh));
        // The button is three times the description text size tall, for example 48 px for 16 px
        // text.
        ViewGroup.MarginLayoutParams btnParams = ViewFactory.createMarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, textInfoSizePx * 3);
        btnParams.topMargin = UiUtils.getDimensionPixelSize(R.dimen.margin_xlarge);
        contentContainer.addView(button, btnParams);

        button.setOnClickListener(this::onPayClicked);
    }

    void onPayClicked(View v) {
        // The overlay starts no activity itself. It broadcasts the purchase activity as an action,
        // then dismisses.
        ActivityLauncher.broadcastAction(new ActivityAction(IAPActivity.class));
        dismiss(v);
    }

}
