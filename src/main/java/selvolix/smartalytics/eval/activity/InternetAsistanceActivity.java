/*
 * Internet troubleshooting screen built in code: a scrollable message area sits above a column of
 * buttons anchored at the bottom. It opens with intro text and three buttons (Wi-Fi, cellular,
 * any), and each click checks the current links through CellWifiStatus, sets its mode and either
 * runs a web load test in an overlay or shows a message. When the test ends,
 * CellWifiStatus.onLoadTestFinished receives the tester. Content comes back as a
 * "showContentGenericAct" action, which handleContent turns into the summary message or the intro,
 * plus optional settings buttons. The static connectionState holds 0 or a string resource id
 * naming the link under test.
 */
package selvolix.smartalytics.eval.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.safedk.android.utils.Logger;

import selvolix.smartalytics.app2.RoundedRectDrawable;
import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.theme3.AppTheme;
import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.core.ThreadHelper;
import selvolix.smartalytics.action.GenericAction;
import selvolix.smartalytics.convert.Formats;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.permissions.PermissionUtils;
import selvolix.smartalytics.device.ThrowingRunnable;
import selvolix.smartalytics.tracking.Analytics2;
import selvolix.smartalytics.evaluation.Dimens;
import selvolix.smartalytics.evaluation.DrawableRes2;
import selvolix.smartalytics.evaluation.StringRes2;
import selvolix.smartalytics.cards.CellWifiStatus;
import selvolix.smartalytics.evaluation.view.EvalThemes;
import selvolix.smartalytics.charging.WebLoadTester;
import selvolix.smartalytics.ui.activity.BaseActivity;

import java.util.HashMap;
import java.util.Map;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
import static selvolix.smartalytics.ui.builder.LayoutParamsFactory.*;
import static selvolix.smartalytics.ui.builder.ViewFactory.*;
import static selvolix.smartalytics.ui.builder.ViewProps.*;

public class InternetAsistanceActivity extends BaseActivity {

	/**
	 * Tester of the current run; replaced on each start and read by onTestFinished when the load
	 * test completes.
	 */
	WebLoadTester connectivityTester;
	/**
	 * Static, so it is shared by every instance; 0 hides the connection line in addMessage, and
	 * any other value is used as a string resource id.
	 */
	static int connectionState;

	int sideMargin;
	int verticalMargin;

	private ViewGroup buttonContainer, messageContainer;

	// region lifecycle

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Content actions sent under this name are routed to handleContent, which redraws the
		// containers.
		registerReceiver2(new GenericAction("showContentGenericAct", null), (action) -> {
			handleContent(action);
		});

		// Example: a 1080×2400 screen gives sideMargin 1080*3/100 = 32 px and verticalMargin
		// 2400/40 = 60 px.
		sideMargin = screenWidth * 3/100;
		verticalMargin = screenHeight / 40;
		int bkWidth = screenWidth*3/4;

		RelativeLayout.LayoutParams buttonParams = relativeLayoutParams(MATCH_PARENT, WRAP_CONTENT);
		configure(buttonParams, (params) -> {
		    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		});

		RelativeLayout.LayoutParams scrollParams = relativeLayoutParams(MATCH_PARENT, WRAP_CONTENT);
		configure(scrollParams, (params) -> {
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			// Id 1011 is the one given to buttonContainer below, so the scroll area ends just
			// above the bottom buttons.
			params.addRule(RelativeLayout.ABOVE, 1011);
		});

		ScrollView scroller;

		ViewGroup layout = relativeLayout(
			layoutParams(new int[] {MATCH_PARENT, MATCH_PARENT}),
			padding(sideMargin, verticalMargin),

			buttonContainer = verticalLinearLayout(
                withId(1011),
                buttonParams,
				linearGravity(Gravity.CENTER_VERTICAL)
			),

			scroller = scrollView(
				scrollParams,
				messageContainer = verticalLinearLayout(
						linearGravity(Gravity.CENTER_VERTICAL)
				)
			)
		);

		// fillViewport stretches short content to the scroller's height so the centre-vertical
		// gravity of the message column takes effect.
		scroller.setFillViewport(true);
		setContentLayout(layout);
		panel.setCurrentScreen("Internet");

		setTopBarTitle(UiUtils.getString2(StringRes2.internet_assist_title),
					   DrawableRes2.ic_arrow_back_black_v, 0);

		// The top-bar back arrow finishes directly, bypassing the onBackPressed logic below.
		topBar.getBackButton().setOnClickListener((v) -> finish());
		TextView titleView = topBar.getTitleView();

		titleView.setTextColor(AppTheme.getTextColor());
		titleView.setTypeface(AppTheme.getRegularTypeface());

		showIntroAndButtons();

		// Phone-state and fine-location permissions are requested with request code 1 once the
		// intro is shown.
		PermissionUtils.requestPermissions(this, 1,
				Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.ACCESS_FINE_LOCATION);
	}

	/**
	 * Only the presence of each extras key matters; their values are never read.
	 */
	private void handleContent(GenericAction action) {

		// A "textContent" key selects the CellWifiStatus summary message; otherwise the intro and
		// buttons are redrawn, with false as the fallback value if reading the extras fails.
		boolean textContent = ObjectUtils.callOrDefault(
				() -> action.getExtras().containsKey("textContent"),
				Boolean.valueOf(false));

		if (textContent) {
			addMessage(CellWifiStatus.summary);
		}
		else {
			showIntroAndButtons();
		}

		Map extras = ObjectUtils.callOrDefault(() -> action.getExtras(), new HashMap());
		Logger2.logObjects(new Object[] {"@intast showing content \n", Formats.mapToString(extras, true)});

		// Both branches above clear the containers first, so settings buttons from an earlier
		// action do not pile up; in the intro case they are appended after the three
		// troubleshooting buttons.
		if (extras.containsKey("showWifiSettingsButton")) {

			buttonContainer.addView(fullyRoundedButton(
					marginLayoutParams(MATCH_PARENT, WRAP_CONTENT, sideMargin),
					UiUtils.getString2(StringRes2.open_wifi_settings),
					EvalThemes.createSetButtonTheme(),
					textColor(AppTheme.getSecondaryTextColor()),
					viewAction((v) -> openWifiSettings(v))
			));
		}

		if (extras.containsKey("showCellSettingsButton")) {
			buttonContainer.addView(fullyRoundedButton(
					marginLayoutParams(MATCH_PARENT, WRAP_CONTENT, sideMargin),
					UiUtils.getString2(StringRes2.open_cell_settings),
					EvalThemes.createSetButtonTheme(),
					viewAction((v) -> openRoamingSettings(v))
			));
		}

		if (extras.containsKey("showAirplaneModeButton")) {
			buttonContainer.addView(fullyRoundedButton(
					marginLayoutParams(MATCH_PARENT, WRAP_CONTENT, sideMargin),
					UiUtils.getString2(StringRes2.airplane_mode),
					EvalThemes.createSetButtonTheme(),
					viewAction((v) -> openAirplaneSettings(v))
			));
		}
	}

	private void openAirplaneSettings(View v) {
		// Any throwable from launching the settings screen, such as no activity handling the
		// action, is swallowed and the tap does nothing.
		try { startActivitySafely(this, new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS)
				.addCategory(Intent.CATEGORY_DEFAULT)); } catch (Throwable t) { }
	}

	private void openRoamingSettings(View v) {
		try { startActivitySafely(this, new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS)
				.addCategory(Intent.CATEGORY_DEFAULT)); } catch (Throwable t) { }
	}

	private void openWifiSettings(View v) {
		try { startActivitySafely(this, new Intent(Settings.ACTION_WIFI_SETTINGS)
				.addCategory(Intent.CATEGORY_DEFAULT)); } catch (Throwable t) { }
	}

	// endregion

	// region ui operations

	void startConnectivityTest() {

		// A new tester is built for every run; onTestFinished is its completion callback.
		connectivityTester = new WebLoadTester();
		connectivityTester.setTitle("Testing Internet");
		connectivityTester.setOnComplete(this::onTestFinished);

		// The overlay is three quarters of the screen height with half the usual side margin.
		showOverlay(connectivityTester,
				  marginLayoutParams(MATCH_PARENT, screenHeight*3/4, sideMargin/2));

		// The tester is started on a fixed list of five public website addresses.
		connectivityTester.start("https://www.google.com",
									"https://www.facebook.com",
									"https://www.youtube.com",
									"https://www.netflix.com",
									"https://www.tiktok.com");
	}

	void onTestFinished() {

		// The overlay stays up for 2000 ms before dismissal, and a failure while dismissing is
		// only logged.
		ThreadHelper.postDelayed(() -> {
			ThreadHelper.runSafely((ThrowingRunnable) () ->
						connectivityTester.dismiss(null),
					(error) -> Logger2.logObjects(new Object[] {error}));
		}, 2000L);

		// mode 16 is Wi-Fi, 32 is cellular
		Analytics2.trackName(CellWifiStatus.getMode() == 16 ?
				"app_act_trb_wifi_fail" : "app_act_trb_cell_fail");

		CellWifiStatus.onLoadTestFinished(connectivityTester);
	}

	void clearContainers() {

		messageContainer.removeAllViews();
		buttonContainer.removeAllViews();
	}

	void showIntroAndButtons() {

		// Clearing first lets this method be called repeatedly, from onCreate, handleContent or
		// back presses, without duplicating views.
		clearContainers();

		messageContainer.addView(
				 textView(
					 marginLayoutParams(MATCH_PARENT, WRAP_CONTENT,
							 sideMargin, verticalMargin),
					 padding(UiUtils.getDimensionPixelSize2(Dimens.margin_small)),
					 UiUtils.getCharText(StringRes2.internet_assist_intro),
					 textSize(18f),
					 AppTheme.getTextColor(),
					 AppTheme.getBoldTypeface(),
					 background(AppTheme.getCardDrawable()))
		);

		TextView wifiButton = null;
		// The returned view is kept so its text can be set after it has been added.
		buttonContainer.addView(
			wifiButton = textView(
                marginLayoutParams(MATCH_PARENT, WRAP_CONTENT, sideMargin),
				textColor(AppTheme.getSecondaryTextColor()),
				textSize(18f),
				textGravity(Gravity.CENTER),
				padding(UiUtils.getDimensionPixelSize2(Dimens.margin_small)),
				background(new RoundedRectDrawable(AppTheme.getActionColor())),
				viewAction(this::onWifiTroubleshootClick)
			)
		);

		wifiButton.setText(UiUtils.getCharText(StringRes2.internet_assist_debug_wifi));

		TextView cellButton = null;
		buttonContainer.addView(
			cellButton = textView(
				 marginLayoutParams(MATCH_PARENT, WRAP_CONTENT, sideMargin),
				textColor(AppTheme.getSecondaryTextColor()),
				textSize(18f),
				textGravity(Gravity.CENTER),
				padding(UiUtils.getDimensionPixelSize2(Dimens.margin_small)),
				background(new RoundedRectDrawable(AppTheme.getActionColor())),
				viewAction(this::onCellTroubleshootClick)
			)
		);

		cellButton.setText(UiUtils.getCharText(StringRes2.internet_assist_debug_cellular));

		// The third button gets margin_large horizontal padding, unlike the two above, which use
		// margin_small on all sides.
		buttonContainer.addView(
				textView(
						  marginLayoutParams(MATCH_PARENT, WRAP_CONTENT, sideMargin),
						  UiUtils.getString2(StringRes2.internet_assist_debug_other),
						  textColor(AppTheme.getSecondaryTextColor()),
						  textSize(18f),
						  textGravity(Gravity.CENTER),
						  padding(UiUtils.getDimensionPixelSize2(Dimens.margin_large),
								  UiUtils.getDimensionPixelSize2(Dimens.margin_small)),
						  background(new RoundedRectDrawable(AppTheme.getActionColor())),
						  viewAction(this::onAnyTroubleshootClick)
				)
		);
	}

	void addMessage(CharSequence msg) {

		clearContainers();

		// The connection line appears only after onAnyTroubleshootClick set a link; if building
		// the string fails, an empty string is used instead.
		if (connectionState != 0) {
			messageContainer.addView(
				 textView(ObjectUtils.callOrDefault(() ->
						 UiUtils.getString2(StringRes2.current_connection) + " "
							 + UiUtils.getString2(connectionState)+"\n", ""),
							 textSize(18f), Integer.valueOf(AppTheme.getTextColor()), AppTheme.getBoldTypeface()
				 )
			);
		}

		// The message card is added before its text is set.
		TextView messageView = textView(
				padding(UiUtils.getDimensionPixelSize2(Dimens.margin_small)),
				textSize(18f),
				AppTheme.getTextColor(),
				AppTheme.getBoldTypeface(),
				background(AppTheme.getCardDrawable())
		);
		messageContainer.addView(messageView);
		messageView.setText(msg);
	}

	// endregion

	//region overrides

	@Override
	public void onBackPressed() {

		// While Session.isDisabled reports true, back returns to the intro screen instead of
		// leaving the activity.
		if (Session.isDisabled()) { showIntroAndButtons(); }
		else { super.onBackPressed(); }
	}

	// endregion

	// region controls actions

	void onCellTroubleshootClick(View v) {

		Analytics2.trackName("click_trb_cell");

		// Reset so that no connection line is shown in later messages from this path.
		connectionState = 0;
		// The cellular test runs only when Wi-Fi is not connected, so the load test cannot go over
		// Wi-Fi; otherwise a message explains that Wi-Fi is active.
		if (CellWifiStatus.isWifiNotConnected()) {

			CellWifiStatus.setMode(32);
			startConnectivityTest();
		}
		else {
			addMessage(UiUtils.getCharText(StringRes2.internet_assist_cell_failed_on_wifi));
		}
	}

	void onWifiTroubleshootClick(View v) {

		Analytics2.trackName("click_trb_wifi");

		connectionState = 0;
		// The Wi-Fi test runs only with cellular data off; otherwise a message explains that
		// cellular is active.
		if (CellWifiStatus.isCellDataOff()) {
			CellWifiStatus.setMode(16);
			startConnectivityTest();
		}
		else {
			addMessage(UiUtils.getCharText(StringRes2.internet_assist_wifi_failed_on_cell));
		}
	}

	void onAnyTroubleshootClick(View v) {

		boolean isCellDataOff = CellWifiStatus.isCellDataOff(),
				isWifiNotConnected = CellWifiStatus.isWifiNotConnected();
		Analytics2.trackName("click_trb_any");

		// With both links down there is nothing to test, so only a toast is shown and
		// connectionState is cleared.
		if (isCellDataOff && isWifiNotConnected) {
			connectionState = 0;
			showToast(UiUtils.getString2(StringRes2.internet_assist_no_connection_on));
		}
		else {
			// With Wi-Fi down, cellular is tested; with Wi-Fi up, Wi-Fi is tested even when
			// cellular is also on, and connectionState records which one for the message line.
			if (isWifiNotConnected) {
				CellWifiStatus.setMode(32);
				connectionState = StringRes2.cellular;
			} else {
				CellWifiStatus.setMode(16);
				connectionState = StringRes2.wifi;
			}

			startConnectivityTest();
		}
	}

	// endregion

	public static void startActivitySafely(Activity activity, Intent intent) {
		Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
		// A null intent is ignored after the marker line is logged; any exception from
		// startActivity is left to the caller.
		if (intent == null) {
			return;
		}
		activity.startActivity(intent);
	}

}
