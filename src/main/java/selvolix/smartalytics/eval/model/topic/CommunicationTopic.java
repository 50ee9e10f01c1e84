/*
 * Builds the communication topic card: a spec grid of GNSS hardware and Bluetooth LE PHY support,
 * plus live GPS fix values. A LocationMonitor calls processLocation with each fix, which stores
 * the values in static volatile fields. The static getters format those fields, and each getter
 * call also stamps lastGpsFieldQueryERT. initStats starts locating, and periodicStopCheck then
 * runs every refresh period and stops the monitor once no getter has been called for that long.
 * The getters therefore keep GPS alive only while something is reading them.
 */
package selvolix.smartalytics.eval.model.topic;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.location.GnssAntennaInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.SystemClock;

import selvolix.smartalytics.evaluation.DrawableRes2;
import selvolix.smartalytics.evaluation.StringRes2;
import selvolix.smartalytics.cards.EvaluationRegistry;
import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.core.ThreadHelper;
import selvolix.smartalytics.location.LocationMonitor;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.convert.Clock;
import selvolix.smartalytics.convert.Formats;
import selvolix.smartalytics.tool.models.StatusCode;
import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.theme3.CardStyle;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicLong;

public class CommunicationTopic extends DeviceTopic {

    /**
     * Codes of six StatusCode entries, exposed as a fixed-size list.
     */
    public static List<String> sampledParamIds = Arrays.asList(
            StatusCode.CODE_221.getCode(),
            StatusCode.CODE_222.getCode(),
            StatusCode.CODE_223.getCode(),
            StatusCode.CODE_224.getCode(),
            StatusCode.CODE_225.getCode(),
            StatusCode.CODE_232.getCode()
    );

    /**
     * In milliseconds, compared against SystemClock.elapsedRealtime stamps. It is the value passed
     * to the monitor, the idle timeout and the delay between stop checks.
     */
    private static final long GPS_REFRESH_PERIOD = 12000;

    private LocationMonitor locMoni;
    /**
     * Static, so every instance and the static getters share the latest fix. Each field is written
     * separately, so a reader may see values from two different fixes.
     */
    private static volatile long time;
    private static volatile double latitude, longitude, altitude;
    private static volatile double accuracy, speed;
    private static volatile String provider;
    private static volatile int satCount;


    /**
     * Per instance: set by startLocating and cleared by periodicStopCheck, which keeps initStats
     * from starting a second monitor while one is running.
     */
    private volatile boolean locating;

    private static volatile boolean samplingScheduled;
    private static volatile long lastSampleReqERT;

    /**
     * Starts at 0, so if no getter is called after locating starts, the first stop check finds a
     * large elapsed time and stops the monitor.
     */
    private static AtomicLong lastGpsFieldQueryERT = new AtomicLong(0);

    public CommunicationTopic(CardStyle cardStyle) {
        super(cardStyle);
        aiInsightSubject = "communication";

        initDetailCards(
                "Bluetooth status",
                "Bluetooth connected",
                "Bluetooth device names",
                "GPS status",
                 "GPS satellites",
                "GPS time",
                "Location provider ",
                "GPS location",
                "GPS accuracy",
                "GPS speed"
                );


        setupEvals(EvaluationRegistry.wirelessCategory().items);

        statsTitleStrId = StringRes2.specs;
        nameStrId = StringRes2.topic_communication;
        eventId = "view_ps_display";
        runEvalsEventId = "click_run_comm_test_set";
        headerDrwId = DrawableRes2.ic_topic_sensors;
    }

    public static String getGpsAccuracy() {
        lastGpsFieldQueryERT.set(SystemClock.elapsedRealtime());
        // Accuracy to one decimal with a metre suffix. Location below uses six decimals per
        // coordinate.
        return Formats.formatDoubleFixed(accuracy, 1) + " m";
    }

    public static String getGpsLocation() {
        lastGpsFieldQueryERT.set(SystemClock.elapsedRealtime());
        return Formats.formatDoubleFixed(latitude, 6) + ", " + Formats.formatDoubleFixed(longitude, 6);
    }

    public static String getGpsProvider() {
        lastGpsFieldQueryERT.set(SystemClock.elapsedRealtime());
        return provider;
    }

    public static String getGpsSpeed() {
        lastGpsFieldQueryERT.set(SystemClock.elapsedRealtime());
        return Formats.formatDoubleFixed(speed, 1);
    }

    public static String getGpsTime() {
        lastGpsFieldQueryERT.set(SystemClock.elapsedRealtime());
        // Falls back to the raw millisecond count as text if formatting fails.
        return ObjectUtils.callOrDefaultLogged(() -> Formats.formatTimeMillis(time), time + "");
    }

    public static String getSatCount() {
        lastGpsFieldQueryERT.set(SystemClock.elapsedRealtime());
        return satCount + "";
    }

    @Override
    public void initStats() {
        // The grid is built only once. Locating is started on any call while no monitor is running,
        // so if an exception leaves the grid null, the next call retries building the grid.
        if (statsGridContent != null) {
            if (!locating) startLocating();
            return;
        }

        try {
            List<Vector<String>> statsList = new Vector<>();

            LocationManager gms = (LocationManager) Session.getSystemService(Context.LOCATION_SERVICE);
            if (ObjectUtils.isSdkAtLeast(Build.VERSION_CODES.P)) {
                statsList.add(ObjectUtils.newVector(
                        "GPS hardware",
                        gms.getGnssHardwareModelName()));

                int yearOfHardware = gms.getGnssYearOfHardware();
                // Years after 2015 are shown as is; 2015 or earlier becomes, for example, "< 2016
                // / 2015".
                statsList.add(ObjectUtils.newVector(
                        "GPS hardware year",
                        (yearOfHardware > 2015 ?
                                "" :
                                "< 2016 / ") +
                                yearOfHardware));

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    gms.getGnssCapabilities();

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        List<GnssAntennaInfo> antennaListInfo = gms.getGnssAntennaInfos();
                        for (GnssAntennaInfo antennaInfo : antennaListInfo) {
                            Logger2.logObjects(">comtopic GPS ant freq ", antennaInfo.getCarrierFrequencyMHz());
                        }
                    }
                }
            }

            // On a device without Bluetooth the adapter is null, so these calls throw, the catch
            // below swallows it, and the grid stays null.
            BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
            boolean bt2MSupported = ba.isLe2MPhySupported();
            boolean leCodedSupported = ba.isLeCodedPhySupported();

            statsList.add(ObjectUtils.newVector(
                    "Bluetooth LE 2M PHY",
                    UiUtils.getString2(bt2MSupported ? StringRes2.yes : StringRes2.no)));
            statsList.add(ObjectUtils.newVector(
                    "Bluetooth LE Coded PHY",
                    UiUtils.getString2(leCodedSupported ? StringRes2.yes : StringRes2.no)));

            // Each Vector becomes one {label, value} row of the grid.
            statsGridContent = new String[statsList.size()][];
            for (int i = 0; i < statsList.size(); i++) {
                statsGridContent[i] = ObjectUtils.toArray(statsList.get(i));
            }
        }
        catch (Throwable t) {}
        if (!locating) startLocating();
    }

    // stops locating once no GPS field has been queried for a refresh period
    void periodicStopCheck() {
        // Example: a last query at 100,000 ms and a check at 113,000 ms gives 13,000 ms, which is
        // over 12,000, so locating stops. Otherwise the check is posted again for one more period.
        boolean idle = Clock.DEFAULT.elapsedSince(lastGpsFieldQueryERT.get()) > GPS_REFRESH_PERIOD;
        if (idle) {
            locMoni.stopMonitoring();
            locating = false;
        }
        else {
            ThreadHelper.postDelayed(this::periodicStopCheck, GPS_REFRESH_PERIOD);
        }
    }


    public void processLocation(Location location) {
        Logger2.logObjects(">comtp loc ", location);
        // Each read has its own fallback, so a failing getter zeroes only that field, or sets "?"
        // for the provider.
        time = ObjectUtils.callOrDefaultLogged(location::getTime, 0L);
        latitude  = ObjectUtils.callOrDefaultLogged(location::getLatitude, 0.);
        longitude = ObjectUtils.callOrDefaultLogged(location::getLongitude, 0.);
        altitude  = ObjectUtils.callOrDefaultLogged(location::getAltitude, 0.);
        accuracy = ObjectUtils.callOrDefaultLogged(location::getAccuracy, 0f);
        speed = ObjectUtils.callOrDefaultLogged(location::getSpeed, 0f);
        provider = ObjectUtils.callOrDefaultLogged(location::getProvider, "?");

        // The satellite count comes from the monitor rather than the Location, and is taken at the
        // same moment as the fix.
        satCount = locMoni.getSatelliteCount();
    }

    void startLocating() {
        // A new monitor is created on each start, replacing the reference to the previous one.
        locMoni = new LocationMonitor("gps",GPS_REFRESH_PERIOD,0f, this::processLocation);

        locMoni.startMonitoring();
        locating = true;
        // Schedules the first idle check. Each check reschedules itself until the topic goes idle.
        ThreadHelper.postDelayed(this::periodicStopCheck, GPS_REFRESH_PERIOD);
    }

}
