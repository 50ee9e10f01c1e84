/*
 * Builds a scrolling panel that reports, per installed app, how many bytes went over Wi-Fi and
 * mobile networks between two editable times. The four buttons under each time label shift the
 * startTime or endTime field and refresh that label. The constructor and the Query button both
 * call refreshPermissionState, which recolours the permission banner and, only when usage-stats
 * access is held, runs loadTrafficStats on the thread pool with the current window. That worker
 * queries NetworkStatsManager app by app and posts progress and the final report back to the main
 * thread through ThreadHelper.
 */
package selvolix.smartalytics.app.usage;

import static android.content.Context.NETWORK_STATS_SERVICE;
import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import selvolix.smartalytics.app2.RoundedRectDrawable;
import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.ui.builder.LayoutParamsFactory;
import selvolix.smartalytics.ui.builder.ViewFactory;
import selvolix.smartalytics.ui.builder.ViewProps;
import selvolix.smartalytics.cards2.ViewWrapper;
import selvolix.smartalytics.theme3.AppTheme;
import selvolix.smartalytics.core.ActivityLauncher;
import selvolix.smartalytics.core.IntentFactory;
import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.core.ThreadHelper;
import selvolix.smartalytics.action.MessageAction;
import selvolix.smartalytics.convert.Formats;
import selvolix.smartalytics.device.ListenerRegistry;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.permissions.PermissionUtils;

import io.selvolix.zinny.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class UsageStatsPanel extends ViewWrapper<ScrollView> {

	/**
	 * Banner showing whether usage-stats access is held; tapping it opens the usage access
	 * settings screen.
	 */
	TextView permissionStatus;
	ViewGroup container;

	TextView startLabel;
	TextView endLabel;

	/**
	 * The default window starts 2 * 24 * 3_600_000 = 172,800,000 ms (48 hours) before the panel is
	 * built and ends at construction time.
	 */
	long startTime = System.currentTimeMillis() - 2 * 24 * 3_600_000;
	long endTime = System.currentTimeMillis();
	TextView progressText;
	TextView resultText;

	/**
	 * Rounded background of the permission banner; refreshPermissionState changes its paint colour
	 * to green when access is held and red when it is missing.
	 */
	RoundedRectDrawable wallet = new RoundedRectDrawable(Color.YELLOW);

	public UsageStatsPanel() {

		// Red backgrounds mark the buttons that move a time back; green ones mark the buttons that
		// move it forward.
		int btnColorR = UiUtils.getColor(R.color.red_50p);
		int btnColorG = UiUtils.getColor(R.color.green_50p);
		// The assignments nested in this expression keep references to the child views that later
		// methods update, so they must stay inside the builder call that creates them.
		view =
				ViewFactory.scrollView(
				LayoutParamsFactory.layoutParams(MATCH_PARENT, WRAP_CONTENT)
				,
						container = ViewFactory.verticalLinearLayout(
								LayoutParamsFactory.layoutParams(MATCH_PARENT, WRAP_CONTENT)
								,
								ViewProps.padding(UiUtils.getDimensionPixelSize2(R.dimen.margin_medium)),

								permissionStatus = ViewFactory.textView(
										ViewProps.padding(UiUtils.getDimensionPixelSize2(R.dimen.margin_medium)),
										"Usage stats permission",
										ViewProps.textColor(Color.BLUE),
										ViewProps.textSize(20f),
										ViewProps.textGravity(Gravity.CENTER),
										ViewProps.background(wallet),
										ViewProps.viewAction(v -> openUsageSettings())
								)
								,
								ViewFactory.textView("Traffic between\n ",
										ViewProps.padding(UiUtils.getDimensionPixelSize2(R.dimen.margin_medium)),
										ViewProps.textColor(Color.BLUE),
										ViewProps.textGravity(Gravity.CENTER),
										ViewProps.textSize(16f),
										AppTheme.getRegularTypeface()
								)
								,
								startLabel = ViewFactory.textView(Formats.formatDotDateTime(startTime),
										ViewProps.textColor(Color.BLUE),
										ViewProps.textGravity(Gravity.CENTER),
										ViewProps.textSize(20f),
										AppTheme.getRegularTypeface()
								)
								,

								ViewFactory.horizontalLinearLayout(LayoutParamsFactory.marginLayoutParams(WRAP_CONTENT, WRAP_CONTENT, 0, 10, 0, 50),
										ViewProps.linearGravity(Gravity.CENTER),

										ViewFactory.textView(LayoutParamsFactory.marginLayoutParams(WRAP_CONTENT, WRAP_CONTENT, 15, 0),
												ViewProps.padding(UiUtils.getDimensionPixelSize2(R.dimen.margin_medium)),
												"-1h",
												ViewProps.textColor(Color.BLUE),
												ViewProps.textSize(18f),
												ViewProps.textGravity(Gravity.CENTER),
												ViewProps.backgroundColor(btnColorR),
												ViewProps.viewAction(v -> shiftStartTime(-3_600_000))
										)
										,
										ViewFactory.textView(LayoutParamsFactory.marginLayoutParams(WRAP_CONTENT, WRAP_CONTENT, 15, 0),
												ViewProps.padding(UiUtils.getDimensionPixelSize2(R.dimen.margin_medium)),
												"-12h",
												ViewProps.textColor(Color.BLUE),
												ViewProps.textSize(18f),
												ViewProps.textGravity(Gravity.CENTER),
												ViewProps.backgroundColor(btnColorR),
												ViewProps.viewAction(v -> shiftStartTime(-12 * 3_600_000))
										)
										,
										ViewFactory.textView(LayoutParamsFactory.marginLayoutParams(WRAP_CONTENT, WRAP_CONTENT, 15, 0),
												ViewProps.padding(UiUtils.getDimensionPixelSize2(R.dimen.margin_medium)),
												"+1h",
												ViewProps.textColor(Color.BLUE),
												ViewProps.textSize(18f),
												ViewProps.textGravity(Gravity.CENTER),
												ViewProps.backgroundColor(btnColorG),
												ViewProps.viewAction(v -> shiftStartTime(+3_600_000))
										)
										,
										ViewFactory.textView(LayoutParamsFactory.marginLayoutParams(WRAP_CONTENT, WRAP_CONTENT, 15, 0),
												ViewProps.padding(UiUtils.getDimensionPixelSize2(R.dimen.margin_medium)),
												"+12h",
												ViewProps.textColor(Color.BLUE),
												ViewProps.textSize(18f),
												ViewProps.textGravity(Gravity.CENTER),
												ViewProps.backgroundColor(btnColorG),
												ViewProps.viewAction(v -> shiftStartTime(+12 * 3_600_000))
										)
										)

								,
								endLabel = ViewFactory.textView(Formats.formatDotDateTime(endTime),
										ViewProps.textColor(Color.BLUE),
										ViewProps.textGravity(Gravity.CENTER),
										ViewProps.textSize(20f),
										AppTheme.getRegularTypeface()
								)

								,

								ViewFactory.horizontalLinearLayout(LayoutParamsFactory.marginLayoutParams(WRAP_CONTENT, WRAP_CONTENT, 0, 10, 0, 50),
										ViewProps.linearGravity(Gravity.CENTER),

										ViewFactory.textView(LayoutParamsFactory.marginLayoutParams(WRAP_CONTENT, WRAP_CONTENT, 15, 0),
												ViewProps.padding(UiUtils.getDimensionPixelSize2(R.dimen.margin_medium)),
												"-1h",
												ViewProps.textColor(Color.BLUE),
												ViewProps.textSize(18f),
												ViewProps.textGravity(Gravity.CENTER),
												ViewProps.backgroundColor(btnColorR),
												ViewProps.viewAction(v -> shiftEndTime(-3_600_000))
										)
										,
										ViewFactory.textView(LayoutParamsFactory.marginLayoutParams(WRAP_CONTENT, WRAP_CONTENT, 15, 0),
												ViewProps.padding(UiUtils.getDimensionPixelSize2(R.dimen.margin_medium)),
												"-12h",
												ViewProps.textColor(Color.BLUE),
												ViewProps.textSize(18f),
												ViewProps.textGravity(Gravity.CENTER),
												ViewProps.backgroundColor(btnColorR),
												ViewProps.viewAction(v -> shiftEndTime(-12 * 3_600_000))
										)
										,
										ViewFactory.textView(LayoutParamsFactory.marginLayoutParams(WRAP_CONTENT, WRAP_CONTENT, 15, 0),
												ViewProps.padding(UiUtils.getDimensionPixelSize2(R.dimen.margin_medium)),
												"+1h",
												ViewProps.textColor(Color.BLUE),
												ViewProps.textSize(18f),
												ViewProps.textGravity(Gravity.CENTER),
												ViewProps.backgroundColor(btnColorG),
												ViewProps.viewAction(v -> shiftEndTime(+3_600_000))
										)
										,
										ViewFactory.textView(LayoutParamsFactory.marginLayoutParams(WRAP_CONTENT, WRAP_CONTENT, 15, 0),
												ViewProps.padding(UiUtils.getDimensionPixelSize2(R.dimen.margin_medium)),
												"+12h",
												ViewProps.textColor(Color.BLUE),
												ViewProps.textSize(18f),
												ViewProps.textGravity(Gravity.CENTER),
												ViewProps.backgroundColor(btnColorG),
												ViewProps.viewAction(v -> shiftEndTime(+12 * 3_600_000))
										)
								)

								,
								ViewFactory.textView(ViewProps.padding(UiUtils.getDimensionPixelSize2(R.dimen.margin_medium)),
										"Query",
										ViewProps.textColor(Color.WHITE),
										ViewProps.textSize(20f),
										ViewProps.textGravity(Gravity.CENTER),
										ViewProps.background(new RoundedRectDrawable(0xFFF6871F)),
										ViewProps.viewAction(v -> refreshPermissionState())
								)
								,
								progressText = ViewFactory.textView(ViewProps.padding(UiUtils.getDimensionPixelSize2(R.dimen.margin_large)),
										ViewProps.textColor(0xFFF6871F),
										ViewProps.textGravity(Gravity.CENTER),
										ViewProps.textSize(18f),
										AppTheme.getRegularTypeface()
								)
								,
								resultText = ViewFactory.textView(
										Color.BLUE,
										ViewProps.textSize(15f),
										AppTheme.getBoldTypeface()
								)
						)
				);

		// Making the report selectable lets the user copy the per-app totals.
		resultText.setTextIsSelectable(true);

		// The first check runs at construction, so a panel built with access already granted
		// starts loading the default 48-hour window at once.
		refreshPermissionState();
	}

	/**
	 * Moves only the end of the window; for example -12h subtracts 43,200,000 ms. The new value
	 * takes effect on the next Query tap, not on a load already running.
	 */
	void shiftEndTime(long delta) {
		endTime += delta;
		endLabel.setText(Formats.formatDotDateTime(endTime));
	}

	/**
	 * Re-reads the permission each time, so a grant or revoke made in system settings shows up on
	 * the next call.
	 */
	void refreshPermissionState() {
		if (PermissionUtils.hasUsageStats()) {
			permissionStatus.setText("Usage stats permission granted");
			wallet.getPaint().setColor(0xFF00EB1A);

			// The current times are passed as arguments, so shifting the labels while a load runs
			// does not change that load's window.
			ThreadHelper.executeOnThreadPool(() -> loadTrafficStats(startTime, endTime));
		}
		else {
			permissionStatus.setText("Usage stats permission missing");
			wallet.getPaint().setColor(UiUtils.getColor(R.color.red_50p));
		}
	}

	/**
	 * Opens the usage access settings screen, then re-checks the permission after 8000 ms; a grant
	 * made later shows only after the next Query tap or banner tap.
	 */
	void openUsageSettings() {
		ActivityLauncher.startActivity(IntentFactory.usageAccessIntent());
		ThreadHelper.postDelayed(this::refreshPermissionState, 8000);
	}

	/**
	 * Moves only the start of the window; for example +1h adds 3,600,000 ms to startTime before
	 * the label is redrawn.
	 */
	void shiftStartTime(long delta) {
		startTime += delta;
		startLabel.setText(Formats.formatDotDateTime(startTime));
	}

	/**
	 * Runs on a pool thread and touches views only through ThreadHelper.runOnMainThread. It builds
	 * one text block per app and keeps only apps with some traffic, then hands the whole report to
	 * showResult.
	 */
	void loadTrafficStats(long startTime, long endTime) {
		try {
			// Every installed package is queried, so the loop's length and the progress total
			// equal this list's size.
			List<PackageInfo> packs = Session.getPackageManager().getInstalledPackages(PackageManager.GET_META_DATA);
			Logger2.logObjects(">aitrfhld packs ", packs.size());
			NetworkStatsManager nsManager = (NetworkStatsManager) Session.getSystemService(NETWORK_STATS_SERVICE);

			Logger2.logObjects(">aitrfhld reading wifi traf stats");
			StringBuilder result = new StringBuilder();
			StringBuilder appBuff = new StringBuilder();

			// Bucket lines show the start with its date and the end with the time only, e.g. "Mar
			// 04, 10:00 - 12:00".
			SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, HH:mm");
			SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
			int counter = 0;
			for (PackageInfo info : packs) {

				int uid = info.applicationInfo.uid;
				String perfixName = info.applicationInfo.packageName;
				Logger2.logObjects(">aitrfhld app ", perfixName, " -> uid: ", uid);

				// A fresh local is needed because the posted lambda may run after counter has
				// moved on; with 120 packages the third app shows "3 / 120".
				int progressCount = ++counter;
				ThreadHelper.runOnMainThread(() -> progressText.setText("checking traffic for app\n " + progressCount + " / " + packs.size()));

				NetworkStats.Bucket bucket;
				// Asks for this uid's Wi-Fi history inside the chosen window, passing a fixed
				// subscriber id string; the result must be closed once its buckets are read.
				NetworkStats networkStatsWifi = nsManager.queryDetailsForUid(
						ConnectivityManager.TYPE_WIFI,
						"001010123456789",
						startTime,
						endTime,
						uid);

				// read wifi stats
				{
					// One Bucket object is reused: getNextBucket overwrites it for every Wi-Fi
					// bucket and again for the mobile buckets below.
					bucket = new NetworkStats.Bucket();
					long sumWifiRx = 0;
					long sumWifiTx = 0;

					// The buffer is shared across apps, so it is cleared first to drop the
					// previous app's text.
					appBuff.delete(0, appBuff.length());
					appBuff.append("\n\n ")
							.append(" uid: ")
							.append(uid)
							.append("\n\t")
							.append(perfixName)
							.append("\n");

					while (networkStatsWifi.hasNextBucket()) {
						// A failure on one bucket is swallowed so the remaining buckets of this
						// app are still summed.
						try {
							networkStatsWifi.getNextBucket(bucket);

							sumWifiRx += bucket.getRxBytes();
							sumWifiTx += bucket.getTxBytes();
							// Shifting right by 10 divides by 1024 rounding down, so 5,000 bytes
							// prints as 4 kB and a bucket under 1024 bytes prints as 0 kB, though
							// its bytes still count in the sums.
							appBuff.append(
									String.format(
											"\n%s - %s v %d kB | ^ %d kB ",
											dateFormat.format(new Date(bucket.getStartTimeStamp())),
											timeFormat.format(new Date(bucket.getEndTimeStamp())),
											bucket.getRxBytes() >> 10,
											bucket.getTxBytes() >> 10
									)
							);
						}
						catch (Throwable ignore) {
						}
					}

					// Closing here releases the Wi-Fi query before the mobile one is opened for
					// the same uid.
					networkStatsWifi.close();
					boolean write = false;
					// write marks whether this app had any traffic; an app with 0 bytes both ways
					// on Wi-Fi and mobile is left out of the report.
					if(sumWifiRx > 0 || sumWifiTx > 0) {
						write = true;
						appBuff.append(
								String.format(
										"\n\t\t\t\t\t total wifi: " + " down[kB] %d  | up[kB] %d ",
										sumWifiRx>>10,
										sumWifiTx>>10
								)
						);
					}

					// mobile
					{
						// Mobile traffic is reported only as totals for the window, without the
						// per-bucket lines that Wi-Fi gets.
						NetworkStats networkStatsMobile = nsManager.queryDetailsForUid(
								ConnectivityManager.TYPE_MOBILE,
								"001010123456789",
								startTime,
								endTime,
								uid);

						long mobileRx = 0;
						long mobileTx = 0;
						while (networkStatsMobile.hasNextBucket()) {
							try {
								networkStatsMobile.getNextBucket(bucket);
								Logger2.logObjects(">aitrfhld mobile: ", bucket.getRxBytes(), bucket.getTxBytes());
								mobileRx += bucket.getRxBytes();
								mobileTx += bucket.getTxBytes();
							}
							catch (Throwable ignore) {
							}
						}
						networkStatsMobile.close();
						if (mobileRx > 0 || mobileTx > 0) {
							write = true;
							appBuff.append(
									String.format(
											"\t\t\t\t\t mobile : down[kB] %d  | up[kB] %d ",
											mobileRx >> 10,
											mobileTx >> 10
									)
							);
						}
					}

					// Only apps flagged above reach result; the others' text is overwritten when
					// the next app clears appBuff.
					if(write)
						result.append(appBuff.toString());
				}

				// end per-app read
			}

			Logger2.logObjects(">aitrfhld end traf stats");
			// Reached only after every package is processed; showResult also clears the progress
			// line.
			showResult(result.toString());
		}
		catch (Throwable ex) {
			// Any exception outside the per-bucket catches stops the whole load, so no partial
			// report is shown and the progress text keeps its last value.
			Logger2.logObjects(">aitrfhld read stats threw ", ex);
			ListenerRegistry.notifyListeners(new MessageAction("read error: " + ex.toString()));
		}

	}

	/**
	 * Can be called from the worker thread because both view updates are posted to the main thread
	 * together.
	 */
	public void showResult(String result) {
		ThreadHelper.runOnMainThread(() -> {
			this.resultText.setText(result);
			this.progressText.setText("");
		});
	}
}
