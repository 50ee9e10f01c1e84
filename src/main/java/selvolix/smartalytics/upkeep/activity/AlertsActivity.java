/*
 * Shows a screen of alert cards, one per watcher from AlertManager, with ad views placed between
 * them and a master switch that turns every alert on or off. onCreate builds the rows through
 * addAlertRow, which records each card in alertItems so setAllAlertsEnabled can later walk them.
 * Keyboard handling works through rootGroup's focused child. onGlobalLayout polls the input method
 * height and clears focus when the keyboard closes, and onRootTouch hides the keyboard when the
 * user touches the root or a card.
 */
package selvolix.smartalytics.upkeep.activity;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.annotation.Nullable;

import selvolix.smartalytics.app2.AppState;
import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.app2.ViewFactory;
import selvolix.smartalytics.ads.AdUnitIds;
import selvolix.smartalytics.theme3.ThemeRegistry;
import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.core.ThreadHelper;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.tracking.Analytics2;
import selvolix.smartalytics.device.ThrowingRunnable;
import selvolix.smartalytics.util.ReflectionHelper;
import selvolix.smartalytics.modules.ColorRes2;
import selvolix.smartalytics.modules.DrawableRes2;
import selvolix.smartalytics.modules.IdRes2;
import selvolix.smartalytics.modules.LayoutRes2;
import selvolix.smartalytics.modules.StringRes2;
import selvolix.smartalytics.alerts.AlertManager;
import selvolix.smartalytics.alerts.AlertWatcher;
import selvolix.smartalytics.upkeep.alerts.AlertBase;
import selvolix.smartalytics.upkeepui.cards.DeviceWatcherCard;
import selvolix.smartalytics.ui.activity.BaseActivity;
import selvolix.smartalytics.ui.activity.DrawerActivity;
import selvolix.smartalytics.ui.view.SmartSwitch;

import java.util.List;
import java.util.Map;
import java.util.Vector;

public class AlertsActivity extends DrawerActivity
{
	/**
	 * Keys are positions in the watcher list: an ad whose key is stored here is inserted just
	 * before the watcher at that position, so with four watchers the ads land before the second
	 * and fourth cards.
	 */
	static final Map<Integer, String> alertLabelKeys = ObjectUtils.newHashMap((1), "k_ad_alerts_1",
	                                                                              (3), "k_ad_alerts_2");

	private List<DeviceWatcherCard> alertItems;
	private SmartSwitch alertsSwitch;
	private TextView switchText;
	private ViewGroup alertsGroup;
	InputMethodManager inputMethod;
	/**
	 * Last height read from the input method window, in pixels; onGlobalLayout acts only when a
	 * new reading differs from it, and it starts at 0.
	 */
	int lastImeHeight;


	/**
	 * Asks the watcher for its card and adds the card view to alertsGroup at full width with equal
	 * top, left and right margins. The view is tagged with the watcher so that onRootTouch
	 * recognises touches on it.
	 */
	void addAlertRow(AlertWatcher<?, DeviceWatcherCard> alertWatcher)
	{
		DeviceWatcherCard watcherRow = alertWatcher.createHolder();
		ViewGroup.MarginLayoutParams lps = ViewFactory.createLinearLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
		                                                                      ViewGroup.LayoutParams.WRAP_CONTENT);
		lps.topMargin = lps.rightMargin = lps.leftMargin = AlertManager.getMarginSize();

		View view = watcherRow.getView();
		view.setTag(alertWatcher);
		alertsGroup.addView(view, lps);
		// Kept in alertItems in insertion order so that the master switch can reach every card.
		alertItems.add(watcherRow);

		ViewGroup rowItem = (ViewGroup) watcherRow.getView();
		rowItem.setOnTouchListener(this::onRootTouch);
	}


	void updateFocusForKeyboard(boolean imeVisible)
	{
		// avoid keeping text input focused while keyboard is closed
		if (!imeVisible)
		{
			View focusedChild = rootGroup.getFocusedChild();
			if (focusedChild != null)
				focusedChild.clearFocus();
		}
	}


	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		alertItems = new Vector<>();

		setContentWithLayout(LayoutRes2.activity_alerts);
		setTopBarTitle(UiUtils.getString2(StringRes2.feature_alerts), DrawableRes2.ic_menu_v, 0);
		topBar.getTitleView().setFocusable(true);
		topBar.getTitleView().setFocusableInTouchMode(true);

		switchText = (TextView) findViewById(IdRes2.switch_text);
		alertsSwitch = (SmartSwitch) findViewById(IdRes2.alerts_switch);
		alertsSwitch.setTrackActiveColor(UiUtils.getColor(ColorRes2.purple_25p));
		alertsSwitch.setIndicatorActiveColor(UiUtils.getColor(ColorRes2.purple));

		rootGroup.getViewTreeObserver().addOnGlobalLayoutListener(this::onGlobalLayout);
		rootGroup.setTag("root");
		rootGroup.setOnTouchListener(this::onRootTouch);

		alertsGroup = (ViewGroup) findViewById(IdRes2.alerts_group);
		// Counts the rows added so far and serves as the key into alertLabelKeys.
		int alertIdx = 0;
		for (AlertWatcher<?, DeviceWatcherCard> alertWatcher : AlertManager.getWatcherList())
		{
			String adUnitId2 = alertLabelKeys.get(alertIdx);
			if (adUnitId2 != null)
				AppState.menuFactory.addAdView(alertsGroup, null, AdUnitIds.getAdUnitId(adUnitId2));

			addAlertRow(alertWatcher);
			alertIdx++;
		}

		// A third ad closes the list, after the last card.
		AppState.menuFactory.addAdView(alertsGroup, null, AdUnitIds.getAdUnitId("k_ad_alerts_3"));

		inputMethod = (InputMethodManager) Session.getSystemService("input_method");

		// From here on, each flip of the master switch updates the label and the cards.
		alertsSwitch.addStateListener(this::setAllAlertsEnabled);

		// A failure while styling the label is logged rather than aborting onCreate.
		ThreadHelper.runSafely((ThrowingRunnable) () -> ThemeRegistry.getTheme("upkeep_TextTheme").apply(switchText),
		                       thr -> Logger2.logObjects(thr));
	}


	/**
	 * Runs on every layout pass of the root, and a layout change is the only signal this screen
	 * uses for the keyboard opening or closing.
	 */
	void onGlobalLayout()
	{
		boolean visible = false;
		// the keyboard height is only available through a hidden API
		Integer inputMethodWindowVisibleHeight = (Integer) ReflectionHelper.invokeMethod(InputMethodManager.class,
		                                                                                 inputMethod,
		                                                                                 "getInputMethodWindowVisibleHeight");
		// A null reading skips the pass and leaves lastImeHeight unchanged.
		if (inputMethodWindowVisibleHeight == null)
			return;

		if (inputMethodWindowVisibleHeight != lastImeHeight)
		{
			// Heights above 50 pixels count as an open keyboard, so a change from 0 to 300 keeps
			// focus, while a change from 300 to 0 clears it.
			visible = (inputMethodWindowVisibleHeight > 50);

			updateFocusForKeyboard(visible);
		}

		lastImeHeight = inputMethodWindowVisibleHeight;
	}


	@Override
	protected void onResume()
	{
		super.onResume();
		Analytics2.trackName("open_phone_alerts_screen");
	}


	/**
	 * Sets the switch label to offer the opposite action. It then flips the state switch only on
	 * cards whose alert state differs from the target and leaves the rest untouched.
	 */
	void setAllAlertsEnabled(boolean isChecked)
	{
		switchText.setText(isChecked ? UiUtils.getString2(StringRes2.cmd_disable_all)
		                             : UiUtils.getString2(StringRes2.cmd_enable_all));
		for (DeviceWatcherCard alertItem : alertItems)
		{
			AlertBase<?> alert = (AlertBase<?>) UiUtils.getTagOfType(alertItem.getView(), AlertBase.class);
			if (alert.isEnabled() != isChecked)
				alertItem.stateSwitch.setChecked(isChecked);
		}
	}


	/**
	 * Touches on the root or on an alert card hide the keyboard and drop focus from rootGroup's
	 * focused child. Returning false lets the touch carry on to the view's normal handling.
	 */
	boolean onRootTouch(View view, MotionEvent motionEvent)
	{
		Object tag = view.getTag();
		if (tag instanceof AlertWatcher || "root".equals(tag))
		{
			View focusedChild = rootGroup.getFocusedChild();
			if (focusedChild != null)
			{
				BaseActivity.toggleKeyboard(false, focusedChild, 0);
				focusedChild.clearFocus();
			}
		}
		return false;
	}

}
