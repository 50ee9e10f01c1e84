/*
 * Builds the storage topic: the constructor sets titles, evaluations and analytics ids, then
 * starts analyzeSd on a pool thread, which parses removable-card partition stats into three
 * volatile string fields. initStats later reads sdCapacity for the stats grid, so that cell stays
 * null until the background parse finishes, and stays null if the parse threw. storageFree and
 * storageLoad are static helpers that query internal storage on each call. createFeatureCards
 * shows storageFree on a card whose click opens CleanupActivity.
 */
package selvolix.smartalytics.eval.model.topic;

import selvolix.smartalytics.battery.StorageMonitor;
import selvolix.smartalytics.benchmark.StorageUsageCheck;
import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.core.ThreadHelper;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.cards.EvaluationRegistry;
import selvolix.smartalytics.convert.Formats;
import selvolix.smartalytics.device.DeviceInfoUtils;
import selvolix.smartalytics.device.StorageInfo;
import selvolix.smartalytics.evaluation.DrawableRes2;
import selvolix.smartalytics.evaluation.StringRes2;
import selvolix.smartalytics.result.TestResult;
import selvolix.smartalytics.theme3.CardStyle;
import selvolix.smartalytics.tool.models.data.MeasurementRecord;
import selvolix.smartalytics.app2.items.model.BaseItem;
import selvolix.smartalytics.cards.KpiCards;
import selvolix.smartalytics.theme3.AppTheme;
import selvolix.smartalytics.upkeep.activity.CleanupActivity;

public class StorageTopic extends DeviceTopic {

	/**
	 * Written on the pool thread by analyzeSd and read from other threads, hence volatile so
	 * readers see the latest string.
	 */
	private volatile String sdLoad;
	private volatile String sdFree;
	private volatile String sdCapacity;

	public StorageTopic(CardStyle cardTheme) {
		super(cardTheme);
		aiInsightSubject = "storage";
		initDetailCards("Storage load", "Free storage", "Sd card load", "Sd card free space");

		setupEvals(EvaluationRegistry.storageCategory().items);
		statsTitleStrId = StringRes2.specs;
		nameStrId = StringRes2.topic_storage;
		eventId = "view_ps_storage";
		runEvalsEventId = "click_run_str_test_set";
		headerDrwId = DrawableRes2.ic_topic_storage;
		ThreadHelper.executeOnThreadPool(() -> {
			analyzeSd();
		});

	}

	private void onSdCardFreeRetrieved(MeasurementRecord record){
		sdFree = record.getParameterValue();
	}

	public static String storageFree() {
		// Shifting by 20 turns bytes into MiB, and dividing by 1024.0 gives GiB as a double; for
		// example 5,368,709,120 bytes >> 20 = 5120, and 5120 / 1024.0 = 5.0, which is then
		// formatted with 2 as the precision argument.
		double remaining = (StorageInfo.getAvailableBytes() >> 20) / 1024.0;
		return Formats.formatDoubleFixed(remaining, 2) + " " + UiUtils.getString2(StringRes2.unit_gigabyte);
	}

	public static String storageLoad() {
		String storageLoad;
		// Runs the usage check synchronously on the calling thread, with null passed as the
		// fallback result.
		TestResult result = ObjectUtils.callOrDefaultLogged(() -> new StorageUsageCheck().call(), null);
		Logger2.logObjects(">stgtpc storage load", result);
		// Appends a percent sign to the RawValue detail, with "N/A" passed as the fallback for
		// this read.
		storageLoad = ObjectUtils.callOrDefaultLogged(() -> ((String) result.getDetails().get("RawValue")) + "%", "N/A");
		return storageLoad;
	}

	void analyzeSd() {
		try {
			// The stats are positional: index 1 is used as capacity, the third-from-last entry as
			// free space and the second-from-last as load.
			String[] stats = StorageInfo.getPartitionStats(StorageInfo.getRemovableSdcardPath());
			Logger2.logObjects(">stgtpc sd free storage ", Formats.join(stats, " | "));
			sdLoad = stats[stats.length - 2];
			// Divides by 2^20 through a 10-bit shift and then 1024.0, so "31457280" gives 30720
			// and then 30.0. A non-numeric entry throws here and leaves sdFree and sdCapacity
			// unchanged.
			sdFree = Formats.formatDoubleFixed((Long.parseLong(stats[stats.length - 3]) >> 10) / 1024.0, 2) + " " + UiUtils.getString2(StringRes2.unit_gigabyte);
			sdCapacity = Formats.formatDoubleFixed((Long.parseLong(stats[1]) >> 10) / 1024.0, 2) + " " + UiUtils.getString2(StringRes2.unit_gigabyte);
		} catch (Throwable e) {
			Logger2.logObjects(">stgtpc sd free threw ", e);
		}
	}

	@Override
	public void initStats() {
		StorageMonitor.getInstance();
		statsGridContent = new String[][]{
			{UiUtils.getString2(StringRes2.storage_capacity), DeviceInfoUtils.getTotalStorageGb() + " " + UiUtils.getString2(StringRes2.unit_gigabyte)},
			{UiUtils.getString2(StringRes2.sd_card_present), UiUtils.getString2((StorageInfo.hasRemovableStorage()) ? StringRes2.yes : StringRes2.no)},
			{UiUtils.getString2(StringRes2.sd_card_capacity), sdCapacity},
		};
	}


	@Override
	public java.util.List<BaseItem> createFeatureCards(int cardW, int cardH) {
		return ObjectUtils.newArrayList(new BaseItem[]{
			KpiCards.createStyledIconCard(UiUtils.getString2(StringRes2.upkeep_clean_stats_title), storageFree(),
				AppTheme.getTintedDrawable(DrawableRes2.ic_cleanup_advanced_v), null, AppTheme.getCardDrawable(), cardW, cardH,
				v -> dispatchStartActivity(CleanupActivity.class))
		});
	}
}
