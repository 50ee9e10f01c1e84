/*
 * Builds the OS-usage topic, which has no evaluations. When initStats runs, its stats grid lists
 * six Android build and version values read from platform constants. Constructing the topic
 * triggers createDetailCards, which starts loadDetails on a pool thread and returns no cards.
 * loadDetails requests three daily statistics over the last four days and only logs the responses.
 */
package selvolix.smartalytics.eval.model.topic;

import android.os.Build;
import android.os.Build.VERSION;

import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.app2.items.model.DynamicItem;
import selvolix.smartalytics.battery.DeviceInfo2;
import selvolix.smartalytics.core.ThreadHelper;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.core.convert.time.TimeUtils;
import selvolix.smartalytics.eval.model.net.PhoneStatsReqData;
import selvolix.smartalytics.evalclient.EvalApiClient;
import selvolix.smartalytics.evaluation.StringRes2;
import selvolix.smartalytics.theme3.CardStyle;

public class UsageTopic extends DeviceTopic {

	public UsageTopic(CardStyle cardTheme) {
		super(cardTheme);
		setupEvals(null);
		setupDetailCards(createDetailCards());
		statsTitleStrId = StringRes2.specs;
		nameStrId = StringRes2.topic_usage;
		eventId = "view_ps_appusage";

	}

	public DynamicItem[] createDetailCards() {
		// Runs in the background so the constructor does not wait for the three fetches; the empty
		// card array is returned at once.
		ThreadHelper.executeOnThreadPool(()-> {
			loadDetails();
		});
		return new DynamicItem[]{
		};
	}

	@Override
	public void initStats() {
		statsGridContent = new String[][]{
			{UiUtils.getString2(StringRes2.android_version), VERSION.RELEASE},
			{UiUtils.getString2(StringRes2.sdk_level), VERSION.SDK_INT + ""},
			{UiUtils.getString2(StringRes2.build_id), Build.ID},
			{UiUtils.getString2(StringRes2.baseband_version), Build.getRadioVersion()},
			{UiUtils.getString2(StringRes2.kernel_version), DeviceInfo2.getOsVersion()},
			{UiUtils.getString2(StringRes2.security_patch_date), VERSION.SECURITY_PATCH},
		};
	}

	void loadDetails() {
		try {
			// The window starts at now minus 1000*60*60*24*4 = 345,600,000 ms, which is four days
			// and still fits in int arithmetic. The three requests run one after another.
			Logger2.logObjects(">usgtp daily voltage stats: ", EvalApiClient.fetchPhoneStats(new PhoneStatsReqData("KPI_BATTERY_VOLTAGE_DAY", TimeUtils.currentTimeMillis()- 1000*60*60*24*4, TimeUtils.currentTimeMillis())));
			Logger2.logObjects(">usgtp daily traffic stats: ", EvalApiClient.fetchPhoneStats(new PhoneStatsReqData("KPI_TRAFFIC_DAY", TimeUtils.currentTimeMillis() - 1000*60*60*24*4, TimeUtils.currentTimeMillis())));
			Logger2.logObjects(">usgtp daily screen stats", EvalApiClient.fetchPhoneStats(new PhoneStatsReqData("KPI_SCREEN_ON_DAY", TimeUtils.currentTimeMillis() - 1000*60*60*24*4, TimeUtils.currentTimeMillis())));
		}
		catch (Throwable e) {
		}
	}
}
