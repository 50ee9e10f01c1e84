/*
 * Interactive speed-test card whose evaluation applies to every device and gets its result only
 * from the user's pass or fail choice or from an error. On attach, the card tracks the click and
 * publishes the title. If online, it shows a progress animation and builds a view that loads the
 * speed-test page into a JavaScript-enabled web view; once the page finishes, the view is sent to
 * the client and the animation hidden. Offline, it publishes an error text and a retry button that
 * builds the view once the network is back. An exception during attach completes the evaluation
 * with its text.
 */
package selvolix.smartalytics.connectivity;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.app2.ViewFactory;
import selvolix.smartalytics.app2.items.KeyValue;
import selvolix.smartalytics.app2.items.SizedAnimation;
import selvolix.smartalytics.app2.items.ViewSlot;
import selvolix.smartalytics.theme3.AppTheme;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.core.net.NetworkStatus;
import selvolix.smartalytics.tracking.Analytics2;
import selvolix.smartalytics.evaluation.EvalPresenter;
import selvolix.smartalytics.evaluation.ManagedEvaluation;
import io.selvolix.zinny.R;
import selvolix.smartalytics.evaluation.view.ActivityHolder;
import selvolix.smartalytics.tool.core.SupervisorAgent;
import selvolix.smartalytics.ui.activity.BaseActivity;
import selvolix.smartalytics.ui.view.FullyRoundedButton;
import selvolix.smartalytics.ui.view.SmartWebView;
import selvolix.smartalytics.ui.view.chart.RelativeRect;
import selvolix.smartalytics.ui.view.chart.TextMarker;

import java.util.Collections;
import java.util.Map;

public class SpeedTestEvaluation extends ManagedEvaluation<String, SpeedTestEvaluation.SpeedTestCard> {

    public SpeedTestEvaluation() {
        super(10608);
        // One card per evaluation, holding a reference back to it for completion.
        presenter = new SpeedTestCard(this);
    }

    @Override
    public boolean isApplicable(@NonNull Context context) {
        return true;
    }

    @Override
    public void configure(Map<String, ?> config) {
        super.configure(config);
    }

    public class SpeedTestCard extends EvalPresenter<SpeedTestEvaluation, Void> {
        protected SmartWebView webView;

        public SpeedTestCard(SpeedTestEvaluation evaluation) {
            super(evaluation);
            started = false;
        }

        /**
         * Requires client.getActivity() to be a BaseActivity, whose screen height sizes both
         * buttons.
         */
        void buildView(Context context, ActivityHolder<KeyValue, ?> client) {
            View evalView = UiUtils.inflateView(R.layout.view_eval_internet_speed);

            int themeColor = AppTheme.getActionColor();
            int themedThickness = UiUtils.getDimensionPixelSize2(R.dimen.button_border_thickness);
            // Button text fills the middle 80% of the width and 50% of the height.
            RelativeRect relTextRect = new RelativeRect(.10f, .25f, .90f, .75f);

            FullyRoundedButton passBt = (FullyRoundedButton) evalView.findViewById(R.id.pass_button);
            passBt.setAspectRatio(3f);
            passBt.setBackgroundInsets(themeColor, themedThickness);
            // Passing completes with status "1" and an empty map.
            passBt.setOnClickListener((v) -> evaluation.completeWithMap("1", Collections.EMPTY_MAP));
            // One twelfth of the screen height: a 2400 px screen gives 200 px buttons.
            UiUtils.getLayoutParams(passBt).height = ((BaseActivity) client.getActivity()).getScreenHeight() / 12;
            TextMarker passLabel = passBt.addTextLayer(UiUtils.getString2(R.string.eval_status_passed).toUpperCase(), themeColor, relTextRect);
            passLabel.setMaxTextSize(Float.valueOf(UiUtils.getResources().getDimension(R.dimen.text_large)));
            passLabel.setHeightFlag((byte) 31);

            FullyRoundedButton failBt = (FullyRoundedButton) evalView.findViewById(R.id.fail_button);
            failBt.setAspectRatio(3f);
            failBt.setBackgroundInsets(themeColor, themedThickness);
            // Any exception from completing is swallowed, so the click never propagates an error
            // into the UI.
            failBt.setOnClickListener((v) -> {
                try {
                    evaluation.completeWithStatus("2", "UnspecifiedError", "User marked speed test as failed.");
                } catch (Throwable e) {
                }
            });
            UiUtils.getLayoutParams(failBt).height = ((BaseActivity) client.getActivity()).getScreenHeight() / 12;
            TextMarker failLabel = failBt.addTextLayer(UiUtils.getString2(R.string.failed).toUpperCase(), themeColor, relTextRect);
            failLabel.setMaxTextSize(Float.valueOf(UiUtils.getResources().getDimension(R.dimen.text_large)));
            failLabel.setHeightFlag((byte) 31);


            webView = evalView.findViewById(R.id.speed_webview);

            // The page gets JavaScript, file access and DOM storage; WebView debugging is on only
            // when the app is built debuggable.
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setAllowFileAccess(true);
            settings.setDomStorageEnabled(true);
            webView.setDebuggingEnabled((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
            settings.setUserAgentString(SupervisorAgent.getUserAgent());

            evalView.findViewById(R.id.close_button);
            // Full-size layout for the slot that carries the whole view to the client later.
            final RelativeLayout.LayoutParams webViewLayoutParams = ViewFactory.createRelativeLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            webView.loadUrl(selvolix.smartalytics.config.ServerHosts.speedTest() + "/speedtest/test.html");
            // The view reaches the client only after the page loads, sent as "wv", and the
            // progress animation is hidden just after.
            webView.setPageFinishedListener(s -> {
                KeyValue<ViewSlot> showWebViewEvent = new KeyValue<>("wv", new ViewSlot(evalView, webViewLayoutParams));
                client.accept(showWebViewEvent);
                client.accept(new KeyValue<>("prsAnimationHide", ""));
            });
        }

        @Override
        public void attach(Context context, ActivityHolder<KeyValue, ?> client) {
            super.attach(context, client);
            try {
                Analytics2.trackName("click_int_speedtest");
                publish("prsTitle", context.getString(R.string.internet_speed_eval_title));
                // 120 sp in pixels, used for both the width and height of the animation.
                int size = UiUtils.spToPx(120);
                if (NetworkStatus.isOnline()) {
                    client.accept(new KeyValue<>("prsAnimationShow", new SizedAnimation("ani_eval_card_progress.json", size, size)));
                    buildView(context, client);
                } else {
                    publish("prsDescription", context.getString(R.string.internet_speed_error_offline));
                    TextView retryBt = ViewFactory.createTextView(context.getString(R.string.retry), context.getResources().getDimensionPixelSize(R.dimen.text_large), context.getResources().getColor(R.color.gray_very_dark));
                    // Retry does nothing while still offline; when online it builds the view
                    // without showing the progress animation.
                    retryBt.setOnClickListener((v) -> {
                        if (NetworkStatus.isOnline()) {
                            buildView(context, client);
                        }
                    });
                    ViewGroup.LayoutParams layoutParams = ViewFactory.createLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // The retry button is placed into the content_group container.
                    KeyValue<ViewSlot> retryEvent = new KeyValue<>("retryBt", new ViewSlot(retryBt, layoutParams, R.id.content_group));

                    client.accept(retryEvent);
                }
            } catch (Exception e) {
                Logger2.logException("intrspevl threw ", e);
                SpeedTestEvaluation.this.completeWithStatus("2", "Exception", e.toString());
            }
        }

        @Override
        protected void reset() {
            super.reset();
            // Clears the web view reference along with the base state.
            webView = null;
        }
    }
}
