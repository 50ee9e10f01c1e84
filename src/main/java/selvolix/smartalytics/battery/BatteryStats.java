/*
 * Keeps battery readings in a singleton, turning battery broadcast intents into stored
 * BatteryRecord rows and answering status-code measurement requests from those rows, from
 * preferences and from BatteryManager properties. handleBatteryIntent is the write path: it
 * derives mode changes, caches scale and charge counter in preferences, saves one record and sets
 * currentTime, which cleanupOldRecords later compares against. refresh is the read path: it sets
 * windowStart, calls refreshStats only when a session-based code is requested, then calls each
 * requested code's provider and stores the result. The record getters depend on refresh having set
 * windowStart, and the session getters depend on refreshStats having filled records2.
 */
package selvolix.smartalytics.battery;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.convert.Formats;
import selvolix.smartalytics.convert.Parsers;
import selvolix.smartalytics.core.prefs.Prefs;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.actions.ModeChangeAction;
import selvolix.smartalytics.time.Converters;
import selvolix.smartalytics.time.LocalStorage;
import selvolix.smartalytics.time.TimeFormatter;
import selvolix.smartalytics.tool.core.SupervisorAgent;
import selvolix.smartalytics.tool.core.TimeKeeper;
import selvolix.smartalytics.tool.integration.Launcher;
import selvolix.smartalytics.tool.models.BitmaskUtils;
import selvolix.smartalytics.tool.models.StatusCode;
import selvolix.smartalytics.tool.models.data.BatteryRecord;
import selvolix.smartalytics.tool.models.data.BatteryRecord_;
import selvolix.smartalytics.tool.models.data.ChartEntry;
import selvolix.smartalytics.tool.models.data.ChartEntry_;
import selvolix.smartalytics.tool.receivers.BatteryReceiver;

import io.objectbox.Property;
import io.objectbox.query.QueryBuilder;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import static selvolix.smartalytics.tool.models.StatusCode.*;

public class BatteryStats extends Measurement<Measurement.ValueProvider>
{

	/**
	 * Last EXTRA_PLUGGED value seen by handleBatteryIntent, or -1 when the intent lacked it;
	 * getChargerTypeText falls back to it when no record in the window has a charger type.
	 */
	private volatile int pluggedState;

	private BatteryManager batteryManager;

	/**
	 * Created lazily under the class lock by getInstance.
	 */
	private static BatteryStats instance;

	/**
	 * Overwritten from every handled intent, so it is null before the first intent and becomes
	 * null again if an intent carries no technology extra.
	 */
	private static volatile String technology;

	/**
	 * Time when we checked for old entries last time, in milliseconds.
	 */
	private static long lastCleanupTime;

	/**
	 * Most recent contiguous run of charging records, oldest first once refreshStats finishes; the
	 * first/last level and timestamp getters index into it.
	 */
	private List<BatteryRecord> records2;

	/**
	 * Timestamp of the last record saved by handleBatteryIntent; it stays 0 until then, so
	 * cleanupOldRecords never passes its 24-hour gate before the first intent.
	 */
	private long currentTime;
	/**
	 * Keys 1, 2 and 4 match BatteryManager's AC, USB and wireless plugged values, and key 0 is
	 * what handleBatteryIntent stores when nothing is plugged; any other key yields "N/A".
	 */
	private static Map<Byte, String> chargerTypeNames;
	/**
	 * Shared by the first and last timestamp getters; it uses the default locale and time zone.
	 */
	public static final DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	/**
	 * Keyed by the EXTRA_HEALTH value stored as a byte; the keys match BatteryManager's
	 * BATTERY_HEALTH_* constants, and value 1 (unknown) has no entry, so it reads as "N/A".
	 */
	private static Map<Byte, String> healthNames;
	/**
	 * Lower time bound for queryRecord, set by refresh to now minus getSampleInterval.
	 */
	private long windowStart;

	private String avgTemperature;

	private String maxCurrent;

	/**
	 * Computes statistics on battery.
	 */
	private BatteryStats()
	{
		// The superclass receives the declared status codes; the map below binds each code string
		// to the method that produces its text.
		super(
				CODE_111,

				CODE_201, CODE_202, CODE_203, CODE_204, CODE_205, CODE_211, CODE_206, CODE_207, CODE_208, CODE_209, CODE_210,

				CODE_701, CODE_702, CODE_703, CODE_704, CODE_705, CODE_706, CODE_707);

		measurementMethods.put(CODE_111.getCode(), this::getBatteryCapacity);

		measurementMethods.put(CODE_201.getCode(), this::getCapacityText);
		measurementMethods.put(CODE_202.getCode(), this::getHealthText);
		measurementMethods.put(CODE_203.getCode(), this::getVoltageText);
		measurementMethods.put(CODE_204.getCode(), this::getTemperatureText);
		measurementMethods.put(CODE_205.getCode(), this::getChargerTypeText);
		measurementMethods.put(CODE_211.getCode(), this::getBatteryScale);
		measurementMethods.put(CODE_206.getCode(), this::getChargeCounter);
		measurementMethods.put(CODE_207.getCode(), this::getAverageCurrentText);
		measurementMethods.put(CODE_208.getCode(), this::getCurrentText);
		measurementMethods.put(CODE_209.getCode(), this::getEnergyCounterText);
		measurementMethods.put(CODE_210.getCode(), this::getStatusText);

		measurementMethods.put(CODE_701.getCode(), this::getFirstLevel);
		measurementMethods.put(CODE_702.getCode(), this::getLastLevel);
		measurementMethods.put(CODE_703.getCode(), this::getAvgTemperature);
		measurementMethods.put(CODE_704.getCode(), this::getMaxTemperature);
		measurementMethods.put(CODE_705.getCode(), this::getFirstTimestamp);

		measurementMethods.put(CODE_706.getCode(), this::getLastTimestamp);
		measurementMethods.put(CODE_707.getCode(), this::getMaxCurrent);

		measurementMethods.put(CODE_10111.getCode(), this::getDischargeRateNow);

		// Requesting any of these codes makes refresh call refreshStats before the providers run.
		recordKeys = new HashSet<>();
		recordKeys.add(CODE_701.getCode());
		recordKeys.add(CODE_702.getCode());
		recordKeys.add(CODE_703.getCode());
		recordKeys.add(CODE_704.getCode());
		recordKeys.add(CODE_705.getCode());
		recordKeys.add(CODE_706.getCode());
		recordKeys.add(CODE_707.getCode());
		recordKeys.add(CODE_10111.getCode());

		// Looked up once; every API 21+ property read in this class goes through it.
		batteryManager = (BatteryManager) Session.getSystemService(Context.BATTERY_SERVICE);
		chargerTypeNames = new HashMap<>();
		chargerTypeNames.put((byte) 0, "4");
		chargerTypeNames.put((byte) 1, "1");
		chargerTypeNames.put((byte) 2, "2");
		chargerTypeNames.put((byte) 4, "3");

		healthNames = new HashMap<>();
		healthNames.put((byte) 7, "COLD");
		healthNames.put((byte) 2, "HEALTHY");
		healthNames.put((byte) 4, "DEAD");
		healthNames.put((byte) 3, "OVERHEAT");
		healthNames.put((byte) 5, "OVER_VOLTAGE");
		healthNames.put((byte) 6, "UNSPECIFIED_FAILURE");
		// Summary strings start as "N/A" so the getters return that until refreshStats finds data.
		records2 = new Vector<>(1024);
		maxTemperature = "N/A";
		avgTemperature = "N/A";
		maxCurrent = "N/A";
	}


	/**
	 * Retrieves the battery technology, if available.
	 *
	 * @return Battery technology.
	 */
	@Nullable
	public static String getTechnology()
	{
		return technology;
	}

	/**
	 * Retrieves battery instance.
	 *
	 * @return The one and only instance instance.
	 */
	public static synchronized BatteryStats getInstance()
	{
		if (instance == null)
			instance = new BatteryStats();
		return instance;
	}

	/**
	 * Recomputes the stat entries over the most recent charging session.
	 */
	private void refreshStats()
	{
		// Resetting first keeps values from an earlier session from surviving when the store now
		// has no charging records.
		records2.clear();
		maxTemperature = "N/A";
		avgTemperature = "N/A";
		maxCurrent = "N/A";
		// Loads every stored record in ascending timestamp order; the loop below walks it
		// backwards.
		List<BatteryRecord> set3 = LocalStorage.runInBox(BatteryRecord.class, records -> {
			QueryBuilder<BatteryRecord> query = records.query();
			query.order(BatteryRecord_.timestamp);
			return query.build().find();
		});

		if(set3 == null || set3.isEmpty())
			return;

		double totalTemp = 0;
		Float maxTemperature = null;
		Short temperature;
		Integer current, maxCurrent = null;
		int i = 0;
		// Walks from newest to oldest, skipping non-charging records until a charging run has
		// started and stopping at the first non-charging record after it. Example newest→oldest
		// modes [0x00, 0x80, 0x80, 0x00, 0x80]: the first is skipped, the next two are collected
		// and the fourth ends the loop.
		for(int s = set3.size() -1; s >= 0; s--)
		{
			BatteryRecord record = set3.get(s);

			// 0x80: charging mode bit
			if ((record.getModeId() & 0x80) != 0)
			{
				records2.add(record);

				if ((temperature = record.getTemperature()) != null)
				{
					// Temperatures are kept in tenths of a degree; i counts only records that have
					// one, so the average ignores missing readings.
					totalTemp += Converters.fromTenths(temperature);
					i++;
					if (maxTemperature == null || maxTemperature < Converters.fromTenths(temperature))
						maxTemperature = Converters.fromTenths(temperature);
				}

				current = record.getCurrent();
				if (current != null && (maxCurrent == null || maxCurrent < current))
					maxCurrent = current;

			}
			else if (!records2.isEmpty())
				break;
		}

		if(i > 0)
			avgTemperature = TimeFormatter.formatTemperatureEnglish((float) (totalTemp / i));
		if(maxTemperature != null)
			this.maxTemperature = TimeFormatter.formatTemperatureEnglish(maxTemperature);
		if(maxCurrent != null)
			this.maxCurrent = String.valueOf(Math.round(maxCurrent));


		// The records were collected newest first; reversing puts the oldest at index 0, which
		// getFirstLevel and getFirstTimestamp rely on.
		Collections.reverse(records2);
	}

	/**
	 * Retrieves battery level.
	 *
	 * @return Battery level 0-100.
	 */
	public String getLevelText()
	{
		// Newest record in the current window that has a level; "N/A" when none exists.
		BatteryRecord record = queryRecord(BatteryRecord_.level, windowStart);
		return record != null ? String.format(Locale.ENGLISH, "%d%%", record.getLevel()) : "N/A";
	}


	/**
	 * Checks if the device is plugged in.
	 *
	 * @return <code>true</code> if plugged in, <code>false</code> if not.
	 */
	public boolean isPlugged()
	{
		// Masks the sticky battery intent's plugged value with the AC, USB and wireless bits, so
		// any other plugged value counts as not plugged.
		return (((Integer) ObjectUtils.callOrDefaultLogged(() -> BatteryReceiver.getBatteryStatusIntent().getIntExtra(BatteryManager.EXTRA_PLUGGED, -1), -1)) & (BatteryManager.BATTERY_PLUGGED_AC | BatteryManager.BATTERY_PLUGGED_USB | BatteryManager.BATTERY_PLUGGED_WIRELESS)) != 0;
	}

	/**
	 * Interprets and stores data provided via Broadcast intent.
	 *
	 * @param intent       Broadcast intent.
	 * @param fromReceiver Whether resulting mode changes should be sent to the service.
	 * @return Mode bits derived from the intent.
	 */
	public int handleBatteryIntent(@NonNull Intent intent, boolean fromReceiver)
	{
		Integer scale, level, voltage, temperature = Integer.MIN_VALUE, capacity, chargeCounter,
				currentNow, currentAvg, statusLowBatteryMode = 0, status = Integer.MIN_VALUE;
		long energyCounter;
		int modeFlags;
		final String action = intent.getAction();
		// Updated from every intent, including action-only ones, so getChargerTypeText's fallback
		// always reflects the latest intent.
		int plugged = pluggedState = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);

		// 64: low-battery mode bit, 128: charging mode bit
		ModeChangeAction lowBatteryState;
		// Maps the action to a change of the low-battery bit (64) or the charging bit (128);
		// statusLowBatteryMode collects the bits that are returned.
		if (Intent.ACTION_BATTERY_LOW.equals(action))
		{
			lowBatteryState = new ModeChangeAction(64, true);
			statusLowBatteryMode = 64;
		}
		else if (Intent.ACTION_BATTERY_OKAY.equals(action))
			lowBatteryState = new ModeChangeAction(64, false);
		else if (Intent.ACTION_POWER_CONNECTED.equals(action))
		{
			lowBatteryState = new ModeChangeAction(128, true);
			statusLowBatteryMode = 128;
		}
		else if (Intent.ACTION_POWER_DISCONNECTED.equals(action))
			lowBatteryState = new ModeChangeAction(128, false);
		else
			lowBatteryState = null;

		// A positive plugged value replaces any action-derived change with a charging change.
		// Example: ACTION_BATTERY_LOW with plugged 2 sends ModeChangeAction(128, true) and returns
		// 64 | 0x80 = 192, while a plugged value outside AC, USB and wireless sends charging off.
		if (plugged > 0)
		{
			final boolean pluggedIn = plugged == BatteryManager.BATTERY_PLUGGED_AC ||
					plugged == BatteryManager.BATTERY_PLUGGED_USB ||
					plugged == BatteryManager.BATTERY_PLUGGED_WIRELESS;
			if (pluggedIn)
				statusLowBatteryMode |= 0x80;
			lowBatteryState = new ModeChangeAction(128, pluggedIn);
		}
		// The change is applied to the current flags; the action goes to the service only when the
		// flags really change and the call came from the receiver, but the record always stores
		// the derived flags.
		modeFlags = SupervisorAgent.getModeFlags();

		if (lowBatteryState != null)
		{
			int flags2 = BitmaskUtils.applyFeatureFlag(modeFlags, lowBatteryState);
			if (flags2 != modeFlags && fromReceiver)
				Launcher.sendActionToService(lowBatteryState, SupervisorAgent.class);
			modeFlags = flags2;
		}

		// The scale is written to preferences only when it differs from the cached value, which
		// avoids a write on every broadcast.
		scale = (Integer) Prefs.getValue("btrscl");
		final int stored = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
		if (stored > 0 && (scale == null || scale != stored))
			Prefs.putValue("btrscl", stored);

		// A level of 0 or less is stored as null, which lets the capacity property fill it in
		// below.
		level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		if (level > 0)
			deactivateLowBatteryMode(level);
		else
			level = null;

		voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1);
		voltage = voltage > 0 ? voltage : null;

		// The same timestamp stamps the record and gates cleanupOldRecords.
		currentTime = TimeKeeper.getUtcTimeMillis();
		BatteryRecord record = new BatteryRecord(level, voltage == null ? null : voltage.shortValue(), modeFlags, currentTime);

		// The Integer.MIN_VALUE default also fails the check below, so a missing temperature extra
		// leaves the field null.
		temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, Integer.MIN_VALUE);

		// Readings at or below -20 are not stored
		if (temperature > -20)
			record.setTemperature(temperature.shortValue());

		// The temperature variable is reused to hold the health extra.
		temperature = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, Integer.MIN_VALUE);
		if(temperature.intValue() != Integer.MIN_VALUE)
			record.setHealth(temperature.byteValue());


		// Unplugged or missing plugged values are stored as 0, which chargerTypeNames maps to a
		// label.
		if (pluggedState > 0)
			record.setChargerType((byte) pluggedState);
		else
			record.setChargerType((byte) 0);

		// Values equal to Integer.MIN_VALUE are treated as unavailable and leave the matching
		// field unset.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			capacity = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
			if (capacity != Integer.MIN_VALUE)
			{
				// The capacity property is used only when the intent gave no usable level, and
				// only receiver calls may end low-battery mode from it.
				if (record.getLevel() == null)
				{
					record.setLevel(capacity);
					if (fromReceiver)
						deactivateLowBatteryMode(capacity);
				}
			}

			chargeCounter = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER);

			if (chargeCounter != Integer.MIN_VALUE)
			{
				// scale is reused to hold the cached charge counter, which is rewritten only when
				// it changes.
				scale = (Integer) Prefs.getValue("btrchrgctr");
				if (scale == null || chargeCounter.intValue() != scale)
					Prefs.putValue("btrchrgctr", chargeCounter);
			}

			currentNow = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW);
			if (currentNow != Integer.MIN_VALUE)
				record.setCurrent(currentNow);
			currentAvg = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_AVERAGE);
			if (currentAvg != Integer.MIN_VALUE)
				record.setAverageCurrent(currentAvg);

			energyCounter = batteryManager.getLongProperty(BatteryManager.BATTERY_PROPERTY_ENERGY_COUNTER);
			if (energyCounter != Long.MIN_VALUE)
				record.setEnergyCounter(energyCounter);

			// The status property needs API 26.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			{
				status = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_STATUS);
				if (status != Integer.MIN_VALUE)
					record.setStatus((byte) status.intValue());
			}
		}

		technology = intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
		LocalStorage.saveEntity(record);

		// Returns only the bits derived from the action and plug state, not the full mode flags.
		return statusLowBatteryMode;
	}

	/**
	 * Estimates hours to drain 100 percentage points from level drops across the 24 hours before
	 * pointInTime, where 0 means the start of the current hour.
	 */
	public String getDischargeRate(long pointInTime)
	{
		if(pointInTime == 0)
			pointInTime = TimeKeeper.getUtcHourStart();

		//get records
		final long startTimeMark = pointInTime;
		List<BatteryRecord> records3 = LocalStorage.runInBox(BatteryRecord.class, records -> {
			QueryBuilder<BatteryRecord> query = records.query();
			// Only records with a level, in ascending time, so runs are compared in order.
			query.between(BatteryRecord_.timestamp, startTimeMark - 24 * 60 * 60 * 1000, startTimeMark);
			query.notNull(BatteryRecord_.level);
			query.order(BatteryRecord_.timestamp);
			return query.build().find();
		});

		if(records3 == null)
			return "N/A";

		//these guys will hold first and last values of each run of records sharing the same non-charging mode
		Integer firstLevel = null, lastLevel = null;
		Long firstTimestamp = null, lastTimestamp = null;
		int statusFlags = -1;

		long levelDiffsSum = 0, timestampDiffsSum = 0;
		for(BatteryRecord record: records3)
		{
			long timestamp = record.getTimestamp();

			int flags = record.getModeId();

			// A change of flags, or any charging record, closes the current run and adds its drop
			// if both the level and time differences are positive. The record that triggers the
			// close is not part of the next run, which starts counting from the following record
			// with the same flags.
			if(flags != statusFlags || ((flags & 0x80) != 0))
			{
				if(lastLevel != null && firstLevel != null && lastTimestamp != null && firstTimestamp != null)
				{
					long levelDiff = firstLevel - lastLevel;
					long timestampDiff = lastTimestamp - firstTimestamp;

					if(levelDiff > 0 && timestampDiff > 0)
					{
						levelDiffsSum += levelDiff;
						timestampDiffsSum += timestampDiff;
					}
				}

				firstLevel = lastLevel = null;
				firstTimestamp = lastTimestamp = null;
			}
			else
			{
				if(firstLevel == null)
					firstLevel = record.getLevel();
				else
					lastLevel = record.getLevel();

				if(firstTimestamp == null)
					firstTimestamp = timestamp;
				else
					lastTimestamp = timestamp;
			}

			statusFlags = flags;
		}

		// Closes the run still open when the records end.
		if(lastLevel != null && firstLevel != null && lastTimestamp != null && firstTimestamp != null)
		{
			long levelDiff = firstLevel - lastLevel;
			long timestampDiff = lastTimestamp - firstTimestamp;

			if(levelDiff > 0 && timestampDiff > 0)
			{
				levelDiffsSum += levelDiff;
				timestampDiffsSum += timestampDiff;
			}
		}


		// Example: runs whose level fell 4 points over 7,200,000 ms give 7,200,000 / (4 × 36,000)
		// = 50.0 hours. The result is "N/A" when no run dropped.
		if(levelDiffsSum > 0)
		{
			// hours needed to drain 100 percentage points
			double hours = timestampDiffsSum / (levelDiffsSum * 60 * 600.0);
			return Formats.formatDoubleFixed(hours, 1);
		}
		else
			return "N/A";
	}

	/**
	 * Computes mode based on battery data. Works on API 21 and up only.
	 *
	 * @return Current mode bits.
	 */
	public int getStatusFlags()
	{
		// Sets bit 64 below 20 percent, matching deactivateLowBatteryMode's threshold, and bit
		// 0x80 while charging; the result is 0 below API 21.
		int flags = 0, state;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			state = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
			if (state != Integer.MIN_VALUE && state < 20)
				flags |= 64;

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			{
				state = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_STATUS);
				if (state != Integer.MIN_VALUE && state == BatteryManager.BATTERY_STATUS_CHARGING)
					flags |= 0x80;
			}
		}
		return flags;
	}

	public String getAvgTemperature()
	{
		return avgTemperature;
	}


	/**
	 * Fetches the battery capacity as retrieved by using by the internal class 'PowerProfile'.
	 *
	 * @return Battery capacity in mAh.
	 */
	public String getBatteryCapacity()
	{
		Object powerProfile;
		String cachedCapacity = null;

		try
		{
			// Cached under "btrcpc"; a value of the wrong type is treated as a cache miss.
			cachedCapacity = (String) Prefs.getValue("btrcpc");
		}
		catch (Exception ignored)
		{
		}

		if (cachedCapacity == null)
		{
			try
			{
				final Class<?> powerProfileClass = Class.forName("com.android.internal.os.PowerProfile");
				final Class[] constructor = new Class[]{Context.class};
				// If construction fails, invoking the instance method on null throws, so the value
				// becomes "N/A".
				powerProfile = powerProfileClass.getConstructor(constructor).newInstance(Session.getContext());
			}
			catch (Exception e)
			{
				e.printStackTrace();
				powerProfile = null;
			}

			try
			{
				cachedCapacity = String.valueOf(((Double) Class.forName("com.android.internal.os.PowerProfile")
						.getMethod("getAveragePower", new Class[]{String.class}).invoke(powerProfile, "battery.capacity")).doubleValue());
			}
			catch (Exception e)
			{
				e.printStackTrace();
				cachedCapacity = "N/A";
			}

			// The value is cached even when it is "N/A", so a failed lookup is not retried while
			// the preference remains.
			Prefs.putValue("btrcpc", cachedCapacity);

		}

		return cachedCapacity;
	}

	public String getChargeCounter()
	{
		// Written by handleBatteryIntent; "N/A" until a charge counter has been read.
		Integer chargeCounter = (Integer) Prefs.getValue("btrchrgctr");
		return chargeCounter != null ? String.valueOf(chargeCounter) : "N/A";
	}

	/**
	 * Retrieves type of charger in use.
	 *
	 * @return Type of charger as string.
	 */
	public String getChargerTypeText()
	{
		Byte type;
		BatteryRecord record = queryRecord(BatteryRecord_.chargerType, windowStart);
		String result;
		// A record in the window without a known type yields "N/A"; with no record, pluggedState
		// is looked up instead, and its -1 default has no label.
		if (record != null)
		{
			type = record.getChargerType();
			if (type == null || !chargerTypeNames.containsKey(type))
				return "N/A";

			result = chargerTypeNames.get(type);
		}
		else
		{
			result = chargerTypeNames.get((byte) pluggedState);
			if (result == null)
				return "N/A";
		}
		return result;
	}

	public String getAverageCurrentText()
	{
		BatteryRecord record = queryRecord(BatteryRecord_.averageCurrent, windowStart);
		return record != null ? String.valueOf(record.getAverageCurrent()) : "N/A";
	}

	public String getCurrentText()
	{
		BatteryRecord record = queryRecord(BatteryRecord_.current, windowStart);
		return record != null ? String.valueOf(record.getCurrent()) : "N/A";
	}

	public String getEnergyCounterText()
	{
		BatteryRecord record = queryRecord(BatteryRecord_.energyCounter, windowStart);
		return record != null ? String.valueOf(record.getEnergyCounter()) : "N/A";
	}

	public String getHealthText()
	{
		BatteryRecord record = queryRecord(BatteryRecord_.health, windowStart);
		if(record == null ||
				record.getHealth() == null ||
				!healthNames.containsKey(record.getHealth()))
			return "N/A";
		return healthNames.get(record.getHealth());
	}

	public String getCapacityText()
	{
		// Prefers the live capacity property; 0 (unavailable or below API 21) falls back to the
		// newest stored level.
		int level = getChargePercent();
		return level > 0 ? String.format(Locale.ENGLISH, "%d%%", level) : getLevelText();
	}

	public String getDischargeRateNow()
	{
		return getDischargeRate(0);
	}

	private String maxTemperature;

	public String getMaxTemperature()
	{
		return maxTemperature;
	}

	public String getBatteryScale()
	{
		Integer scale = (Integer) Prefs.getValue("btrscl");
		// Integer division, for example 100 gives "10".
		return scale != null ? String.valueOf(scale / 10) : "N/A";
	}

	public String getStatusText()
	{
		BatteryRecord record = queryRecord(BatteryRecord_.status, windowStart);
		return record != null ? String.valueOf(record.getStatus()) : "N/A";
	}

	public String getTemperatureText()
	{
		BatteryRecord record = queryRecord(BatteryRecord_.temperature, windowStart);
		// Stored tenths are converted before formatting.
		return record != null ? TimeFormatter.formatTemperatureEnglish(Converters.fromTenths(record.getTemperature())) : "N/A";
	}

	public String getVoltageText()
	{
		BatteryRecord record = queryRecord(BatteryRecord_.voltage, windowStart);
		if (record != null)
			return String.format(Locale.ENGLISH, "%.3fV", record.getVoltage() * 0.001);
		Logger2.logObjects("last BATTERY RECORD NULLL!!!!");
		return "N/A";
	}

	public String getLastLevel()
	{
		if(records2 == null || records2.isEmpty())
			return "N/A";

		Integer level = null;
		// Checks at most the newest three session records for a level.
		for(int i = records2.size() - 1, minIndex = Math.max(0, records2.size() - 3); i >= minIndex; i--)
		{
			level = records2.get(i).getLevel();
			if(level != null)
				break;
		}

		return level != null ? Formats.formatFloat(level, 0) : "N/A";
	}

	public String getFirstLevel()
	{
		if(records2 == null || records2.isEmpty())
			return "N/A";

		Integer level = null;
		// Checks at most the oldest three session records for a level.
		for(int i = 0, maxIndex = Math.min(records2.size(), 3); i < maxIndex; i++)
		{
			level = records2.get(i).getLevel();
			if(level != null)
				break;
		}

		return level != null ? Formats.formatFloat(level, 0) : "N/A";
	}

	public String getMaxCurrent()
	{
		return maxCurrent;
	}

	public String getFirstTimestamp()
	{
		return records2 == null || records2.isEmpty() ? "N/A" : dateFormat.format(new Date(records2.get(0).getTimestamp()));
	}

	public String getLastTimestamp()
	{
		return records2 != null && records2.size() > 0 ? dateFormat.format(new Date(records2.get(records2.size() - 1).getTimestamp())) : "N/A";
	}

	/**
	 * Fetches the battery level via the methods provided by {@linkplain BatteryManager} on {@link Build.VERSION_CODES#LOLLIPOP} and up.
	 *
	 * @return Battery level in percentage.
	 */
	public int getChargePercent()
	{
		// Returns 0 below API 21 or when the property is unavailable, which getCapacityText treats
		// as missing.
		int position = 0;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			position = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
			if (position == Integer.MIN_VALUE)
				return 0;
		}
		return position;
	}


	/**
	 * @return Look-back window for the latest battery records, in milliseconds.
	 */
	long getSampleInterval()
	{
		// With mode bit 1 clear the window is 240,000 ms; with it set, 7,680,000 ms.
		return (SupervisorAgent.getModeFlags() & 1) == 0 ? (4 * 60) * 1000L : (4 * 60) * 32 * 1000L;

	}

	@Nullable
	public static List<ChartEntry> getChartEntries(long timestamp)
	{
		return LocalStorage.runInBox(ChartEntry.class, records -> {
			QueryBuilder<ChartEntry> query = records.query();
			// Selects discharge-rate entries (the code bound to getDischargeRateNow) strictly
			// after the timestamp, oldest first.
			query.equal(ChartEntry_.parameterId, StatusCode.CODE_10111.getCode(), QueryBuilder.StringOrder.CASE_INSENSITIVE);
			query.greater(ChartEntry_.timestamp, timestamp);
			query.order(ChartEntry_.timestamp);
			return query.build().find();
		});


	}

	public static double getAverageChartValue(long initialTimestamp)
	{
		String parameterValue;
		Double value;
		int entries = 0;
		List<ChartEntry> chartEntries = getChartEntries(initialTimestamp);

		if(chartEntries != null)
		{
			double sumValues = 0.0;
			for (ChartEntry entry : chartEntries)
			{
				parameterValue = entry.getParameterValue();
				Logger2.logObjects(">engprb - bataut", Formats.formatSlashDateTime(new Date(entry.getTimestamp())) + " : "+ parameterValue);
				// Skips "N/A" and unparseable values; "10.0", "N/A", "20.0" average to 15.0. The
				// method returns -1 when nothing qualifies.
				if (!"N/A".equals(parameterValue) && (value = Parsers.parseDouble(parameterValue)) != null)
				{
					sumValues += value;
					entries++;
				}
			}

			Logger2.logObjects("bataut", "average of " + chartEntries.size() + " chart entries ");

			if (entries > 0)
				return sumValues / entries;
		}
		return -1;
	}

	private void deactivateLowBatteryMode(int level)
	{
		// Only acts when the level reaches 20 and the low-battery bit (0x40) is set, so repeated
		// broadcasts above 20 send nothing once the bit is clear.
		if (level >= 20 && (SupervisorAgent.getModeFlags() & 0x40) != 0)
		{
			Logger2.logAt("execution", "fallback LOW BATTERY mode deactivated at level " + level, (byte) 3);
			Launcher.sendActionToService(new ModeChangeAction(64, false), SupervisorAgent.class);
		}
	}

	private BatteryRecord queryRecord(Property<BatteryRecord> property, long timestamp)
	{
		// Returns the newest record, by descending timestamp, that meets the not-null and
		// timestamp conditions against the given time; callers pass windowStart.
		return LocalStorage.runInBox(BatteryRecord.class, records -> {
			QueryBuilder<BatteryRecord> query = records.query();
			query.notNull(property);
			query.greater(BatteryRecord_.timestamp, timestamp);
			query.or();
			query.equal(BatteryRecord_.timestamp, timestamp);
			query.orderDesc(BatteryRecord_.timestamp);
			return query.build().findFirst();
		});
	}

	/**
	 * Updates measurements and returns true if result is not empty.
	 *
	 * @param statusCodes List of requested measurements.
	 * @return <code>True</code> if result is not empty, otherwise <code>false</code>.
	 */
	@Override
	public boolean refresh(Collection<String> statusCodes)
	{
		// Clears the superclass results and sets the window before any provider runs, because the
		// record getters read windowStart.
		records.clear();
		windowStart = TimeKeeper.getUtcTimeMillis() - getSampleInterval();

		// Intersects the session-based codes with the request, so refreshStats runs only when at
		// least one is asked for.
		Set<String> copy = new HashSet<>(recordKeys);
		copy.retainAll(statusCodes);
		if (!copy.isEmpty())
			refreshStats();

		ValueProvider provider;
		// Codes without a provider are skipped; the method returns true only if at least one value
		// was stored.
		for (String code : statusCodes)
			if ((provider = measurementMethods.get(code)) != null)
				store(code, provider.get());

		return !records.isEmpty();
	}

	/**
	 * Filled in the constructor with the codes that trigger refreshStats.
	 */
	private Set<String> recordKeys;

	/**
	 * Deletes battery records older than the given deadline, at most once per 24 hours,
	 * so that old database entries don't accumulate.
	 */
	public void cleanupOldRecords(long deadline)
	{
		// Perform cleanup in 24-hour interval only
		if (currentTime > lastCleanupTime + 24L * 3600 * 1000)
		{
			// The static lastCleanupTime records the attempt before the query runs; the deadline
			// is exclusive, and the lambda returns null because its result is unused.
			lastCleanupTime = currentTime;
			LocalStorage.runInBox(BatteryRecord.class, records -> {
				QueryBuilder<BatteryRecord> query = records.query();
				query.less(BatteryRecord_.timestamp, deadline);
				List<BatteryRecord> iVitals = query.build().find();
				if (iVitals != null && !iVitals.isEmpty())
				{
					Logger2.log("cleaning # " + iVitals + " BatteryRecords up  to " + deadline);
					records.remove(iVitals);
				}
				return null;
			});
		}
	}

}
