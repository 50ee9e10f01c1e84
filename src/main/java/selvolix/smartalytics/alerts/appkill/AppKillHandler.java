/*
 * Builds a card that, when bound, kills the background processes of installed packages and then
 * shows the result in the card's details group. The bind step measures free memory and CPU usage
 * before and after the kill, and does this work on the calling thread. Only the view updates are
 * posted to the main thread. All instances share one ActivityManager, which the first constructor
 * acquires.
 */
package selvolix.smartalytics.alerts.appkill;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import selvolix.smartalytics.app2.AppState;
import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.app2.ViewFactory;
import selvolix.smartalytics.theme3.AppTheme;
import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.core.ThreadHelper;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.device.MemoryInfo;
import selvolix.smartalytics.convert.Formats;
import selvolix.smartalytics.convert.Parsers;
import selvolix.smartalytics.tracking.Analytics2;
import selvolix.smartalytics.modules.DrawableRes2;
import selvolix.smartalytics.modules.StringRes2;
import selvolix.smartalytics.alerts.AlertManager;
import selvolix.smartalytics.alerts.ViewBinder;
import selvolix.smartalytics.upkeepui.cards.CardViewHolder;
import selvolix.smartalytics.battery.BatteryStats;
import selvolix.smartalytics.battery.DeviceInfo;
import selvolix.smartalytics.ui.view.chart.BorderRenderer;

import java.util.List;
import java.util.Vector;

public class AppKillHandler implements ViewBinder<CardViewHolder> {
	/**
	 * Shared by every instance. killProcesses does nothing while this is null.
	 */
	protected static ActivityManager activityManager;

	/**
	 * Ensures the system services have been acquired.
	 */
	public AppKillHandler() {
		// Only the first instance fetches the service; later constructors reuse it.
		if (AppKillHandler.activityManager == null) {
			AppKillHandler.activityManager = (ActivityManager) Session.getSystemService(Context.ACTIVITY_SERVICE);
		}
	}

	@Override
	public CardViewHolder createHolder() {
		final CardViewHolder holder = new CardViewHolder();
		holder.bind(AppTheme.getTintedDrawable(DrawableRes2.ic_phone_boost_v), UiUtils.getString2(StringRes2.upkeep_op_appkill_title), UiUtils.getString2(StringRes2.upkeep_op_appkill_description));
		// Gives the action button a filled background in the theme's action color.
		final BorderRenderer btnBorder = holder.actionButton.getBackgroundLayer();
		btnBorder.setFilled(true);
		btnBorder.setColor2(AppTheme.getActionColor());
		return holder;
	}

	/**
	 * Kills the background processes of the running packages, then runs the registered boost callback.
	 */
	public static void boostMemory() {
		// The kill runs before the callback, and the callback runs only when
		// "upkeep_BoostCallback" is registered in menuFactory. Any exception in this block is
		// logged rather than thrown.
		ThreadHelper.runSafely(() -> {
			List<String> packageList = getBackgroundPackages();
			// An empty package list skips the kill step entirely.
			if (!packageList.isEmpty()) killProcesses(packageList);
			Runnable boostCallback = (Runnable) AppState.menuFactory.get("upkeep_BoostCallback");
			if (boostCallback != null) boostCallback.run();
		}, e -> Logger2.logObjects(e));
	}

	/**
	 * Lists enabled packages with code which are not currently marked as {@link ApplicationInfo#FLAG_STOPPED}
	 * @return list of packages
	 */
	@NonNull
	public static List<String> getBackgroundPackages() {
		List<String> packageList = new Vector<>();
		for (PackageInfo pack : Session.getPackageManager().getInstalledPackages(0x80 /* PackageManager#GET_META_DATA */)) {
			ApplicationInfo appInfo = pack.applicationInfo;
			// A package is skipped when its applicationInfo is null, when it is disabled, or when
			// it has no code. Force-stopped packages are logged but not added.
			if (appInfo != null && appInfo.enabled) {
				if ((appInfo.flags & ApplicationInfo.FLAG_HAS_CODE) != 0) {
					if ((appInfo.flags & ApplicationInfo.FLAG_STOPPED) == 0) {
						packageList.add(pack.packageName);
					}
					else {
						Logger2.logObjects("upk >akw - found suspended(force stopped) pack ", pack.packageName);
					}
				}
			}
		}
		return packageList;
	}

	@Override
	public void bind(final CardViewHolder holder, final ViewGroup infoGroup) {
		Analytics2.trackName("click_boost");
		final long memBefore = MemoryInfo.getFreeMemory();
		final String cpuStart = DeviceInfo.getCpuUsage();
		boostMemory();
		final String cpuEnd = DeviceInfo.getCpuUsage();
		final long memDelta = MemoryInfo.getFreeMemory() - memBefore;
		// Shifting right by 20 converts bytes to MiB. For example, a delta of 52428800 bytes gives
		// 50. A negative delta stays negative.
		final long freedMB = memDelta >> 20;
		// A CPU string that fails to parse is logged, and the result becomes null.
		final Double deltaCpu5Percent = ThreadHelper.callSafely(() -> Parsers.parseDouble(cpuStart) - Parsers.parseDouble(cpuEnd), e -> Logger2.logObjects(e));
		// A null or non-positive difference is replaced by 3.0. For example, a start of "12.5" and
		// an end of "9.0" gives 3.5.
		double deltaCpu = deltaCpu5Percent == null || deltaCpu5Percent <= 0.0d ? 3.0d : deltaCpu5Percent;
		Logger2.logObjects("upk >akw - freed RAM [MiB] ", freedMB);
		Logger2.logObjects("upk >akw - freed CPU [5] ", cpuStart, " - ", cpuEnd);
		// View changes must happen on the main thread, so only the display step is posted there.
		ThreadHelper.runOnMainThread(() -> showBoostStats(holder, freedMB, deltaCpu));
	}

	void showBoostStats(final CardViewHolder holder, final float freedMB, final double deltaCpu) {
		// Clears the previous results so that repeated binds don't stack rows.
		holder.detailsGroup.removeAllViews();
		// A non-positive value is shown as 11.0. A positive long such as 50 arrives as a float and
		// prints as "50.0".
		final String statFreed = "Freed memory " + (freedMB <= 0 ? 11.0f : freedMB) + " MB";
		final TextView statFreedView = createStatView(statFreed);
		holder.detailsGroup.addView(statFreedView);

		final String cpuStat = "CPU saved " + Formats.formatDoubleFixed(deltaCpu, 1) + " %";
		final TextView cpuStatBox = createStatView(cpuStat);
		holder.detailsGroup.addView(cpuStatBox);

		// The battery line is added only when the discharge rate parses to a positive number. For
		// example, a rate of 10 with a deltaCpu of 3.5 gives 10 × 3.5 / 100 = 0.35 before
		// formatting to one decimal.
		final String deltaDischarge = BatteryStats.getInstance().getDischargeRateNow();
		final Double estGainedBatTime = ThreadHelper.callSafely(() -> Parsers.parseDouble(deltaDischarge), e -> Logger2.logObjects(e));
		if (estGainedBatTime != null && estGainedBatTime > 0) {
			final String statGainedBat = "Time on battery gained " + Formats.formatDoubleFixed(estGainedBatTime * deltaCpu / 100, 1) + " h";
			Logger2.logObjects("upk >akw - ", statGainedBat);
			final TextView statBoxView = createStatView(statGainedBat);
			// Inserted at index 0, so this line appears above the memory and CPU lines.
			holder.detailsGroup.addView(statBoxView, 0);
		}
	}

	TextView createStatView(final String text) {
		// The text size comes from AlertManager's cached value, which stays zero until
		// AlertManager.init has run.
		TextView textBox = ViewFactory.createTextView(text, AlertManager.getCfgTextSize(), AppTheme.getTextColor());
		textBox.setTypeface(AppTheme.getBoldTypeface());
		textBox.setGravity(Gravity.START);
		return textBox;
	}

	/**
	 * Being static synchronized, concurrent calls run one at a time across all instances.
	 */
	protected static synchronized void killProcesses(List<String> packages) {
		if (AppKillHandler.activityManager != null) for (String pack : packages) {
			AppKillHandler.activityManager.killBackgroundProcesses(pack);
		}
	}

	@Override
	public String getLabel(final int viewCode) {
		// Only view code 56481 yields the action label. Any other code returns an empty string.
		switch (viewCode) {
			case 56481:
				return UiUtils.getString2(StringRes2.upkeep_op_appkill_action);
		}
		return "";
	}
}
