/*
 * Shows an overlay that asks the user to rate the app, share it or send feedback. The constructor
 * sets the title, inflates the review layout into the overlay's content container and binds the
 * three buttons. Each handler dismisses the popup first and then launches an external intent: a
 * mailto message to the feedback address, the Play Store page for this package, or a share intent.
 * All three launches go through startActivitySafely.
 */
package selvolix.smartalytics.app2;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.safedk.android.utils.Logger;

import selvolix.smartalytics.cards2.Overlay;
import selvolix.smartalytics.core.ActivityLauncher;
import selvolix.smartalytics.core.IntentFactory;
import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.core.ThreadHelper;
import selvolix.smartalytics.device.ThrowingRunnable;
import selvolix.smartalytics.core.logging.Logger2;

import io.selvolix.zinny.R;

public class ReviewPopup extends Overlay implements View.OnAttachStateChangeListener {

    public ReviewPopup() {

        titleText.setText(UiUtils.getString2(R.string.review_popup_title));


        final View content = UiUtils.inflateView(R.layout.view_review_popup);


        content.findViewById(R.id.share_button).setOnClickListener(view -> shareApp());
        content.findViewById(R.id.rate_button).setOnClickListener(view -> openPlayStoreRating());
        content.findViewById(R.id.feedback_button).setOnClickListener(view -> sendFeedbackEmail());

        // Both dimensions are WRAP_CONTENT. createLayoutParams reads the first value as width and
        // the second as height.
        contentContainer.addView(content,
                ViewFactory.createLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));

        view.addOnAttachStateChangeListener(this);

    }

    public void sendFeedbackEmail() {
        dismiss(null);
        String recipient = "mailto:" + UiUtils.getString2(R.string.email_feedback);

        final Intent sendIntent = IntentFactory.sendToIntent(recipient);

        // Only the feedback launch is wrapped, so an exception thrown while starting the mail
        // activity is logged here instead of propagating. The rate and share launches are called
        // directly.
        ThreadHelper.runSafely(
                (ThrowingRunnable) () -> startActivitySafely(sendIntent),
                error -> Logger2.logObjects(new Object[]{error}));
    }

    public void openPlayStoreRating() {
        dismiss(null);

        // The app's own package name selects which store listing opens.
        final String packageName = Session.getContext().getPackageName();

        Logger2.logObjects(new Object[]{">fuid opening play for ", packageName });

        final Intent appPlayIntent = IntentFactory.playStoreIntent(packageName);
        startActivitySafely(appPlayIntent);
    }

    public void shareApp() {
        dismiss(null);

        final Intent shareAppIntent = IntentFactory.shareAppIntent();
        startActivitySafely(shareAppIntent);
    }

    // Logs the launch and ignores a missing intent
    public static void startActivitySafely(Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lfuturedecoded/smartalytics/c/f;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        ActivityLauncher.startActivity(intent);
    }

    @Override
    public void onViewAttachedToWindow(View view) {

    }

    @Override
    public void onViewDetachedFromWindow(View view) {
    }
}
