/*
 * Reports mobile and non-mobile download and upload totals in kilobytes, taken from the system
 * traffic counters. refresh takes a fresh reading through getCurrentRecord, which updates the
 * newest stored counter record (or creates one) and saves it. It then converts that record with
 * the method registered for each requested key.
 */
package selvolix.smartalytics.battery;

import android.net.TrafficStats;

import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.time.LocalStorage;
import selvolix.smartalytics.tool.core.TimeKeeper;
import selvolix.smartalytics.tool.models.StatusCode;
import selvolix.smartalytics.tool.models.data.NetTrafficCounterRecord;
import selvolix.smartalytics.tool.models.data.NetTrafficCounterRecord_;

import io.objectbox.query.QueryBuilder;

import java.util.Collection;

public class TrafficProvider extends Measurement<Measurement.KeyedProvider<NetTrafficCounterRecord>> {

    private static TrafficProvider instance;

    /**
     * Lazily created singleton; synchronized so concurrent first calls share one instance.
     */
    public static synchronized TrafficProvider
    getInstance() {
        if (instance == null) {
            instance = new TrafficProvider();
        }
        return instance;
    }

    private TrafficProvider() {
        super(
                StatusCode.CODE_530, StatusCode.CODE_531, StatusCode.CODE_532, StatusCode.CODE_533
        );
        // Each key maps to a converter that reads the saved counter record.
        register(StatusCode.CODE_530, this::getMobileDownKb);
        register(StatusCode.CODE_531, this::getMobileUpKb);
        register(StatusCode.CODE_532, this::getNonMobileDownKb);
        register(StatusCode.CODE_533, this::getNonMobileUpKb);
    }

    @Override
    public boolean
    refresh(Collection<String> keys) {
        records.clear();

        // One reading serves all keys, and it is taken and saved even when no key matches.
        NetTrafficCounterRecord counter = getCurrentRecord();
        int n = 0;
        for (String key : keys) {
            KeyedProvider<NetTrafficCounterRecord> provider = super.measurementMethods.get(key);
            if (provider != null) {
                store(key, provider.get(counter));
                n++;
            }
        }
        // True when at least one requested key had a converter.
        return n > 0;
    }

    public String getMobileUpKb(NetTrafficCounterRecord record) {
        long val = record.getMobileUpBytes();
        // Shifting right by 10 gives kilobytes rounded down, e.g. 5,242,880 bytes give 5120; a
        // negative value, as TrafficStats reports for an unsupported counter, gives N/A.
        return val >= 0 ? String.valueOf(val >> 10) : "N/A";
    }

    public String getMobileDownKb(NetTrafficCounterRecord record) {
        long val = record.getMobileDownBytes();
        return val >= 0 ? String.valueOf(val >> 10) : "N/A";
    }

    public String getNonMobileUpKb(NetTrafficCounterRecord data) {
        // Non-mobile traffic is total minus mobile, e.g. 3,000,000 total and 1,000,000 mobile
        // bytes give 2,000,000 >> 10 = 1953 KB; a negative difference gives N/A.
        long val = data.getTotalUpBytes() - data.getMobileUpBytes();
        return val >= 0 ? String.valueOf(val >> 10) : "N/A";
    }

    public String getNonMobileDownKb(NetTrafficCounterRecord data) {
        long val = data.getTotalDownBytes() - data.getMobileDownBytes();
        return val >= 0 ? String.valueOf(val >> 10) : "N/A";
    }

    public NetTrafficCounterRecord getCurrentRecord() {
        QueryBuilder<NetTrafficCounterRecord> qb = LocalStorage.getQueryBuilder(NetTrafficCounterRecord.class);
        // Newest record first, so findFirst returns the latest by timestamp or null when none is
        // stored.
        qb.orderDesc(NetTrafficCounterRecord_.timestamp);
        NetTrafficCounterRecord record = qb.build().findFirst();

        // TrafficStats values are cumulative counts since device boot, not amounts per interval.
        long mobileDown = TrafficStats.getMobileRxBytes();
        long mobileUp = TrafficStats.getMobileTxBytes();
        long totalDown = TrafficStats.getTotalRxBytes();
        long totalUp = TrafficStats.getTotalTxBytes();

        // First call: the new record takes the current readings as they are, including any
        // negative ones.
        if (record == null) { // save new instance
            record = new NetTrafficCounterRecord();
            record.setMobileDownBytes(mobileDown);
            record.setMobileUpBytes(mobileUp);
            record.setTotalDownBytes(totalDown);
            record.setTotalUpBytes(totalUp);
            Logger2.trace("created traffic counter " + record.toString());
        } else {
            record.getMobileDownBytes();
            // Mobile counters are only overwritten by non-negative readings, so an unsupported
            // reading keeps the stored value; totals are always replaced.
            if (mobileDown >= 0)
                record.setMobileDownBytes(mobileDown);
            record.getMobileUpBytes();
            if (mobileUp >= 0)
                record.setMobileUpBytes(mobileUp);

            record.getTotalDownBytes();
            record.setTotalDownBytes(totalDown);
            record.getTotalUpBytes();
            record.setTotalUpBytes(totalUp);
        }
        // The timestamp is refreshed on every call, so this record stays first in the descending
        // query next time.
        record.setTimestamp(TimeKeeper.getUtcTimeMillis());
        // Saved so that the next call finds and updates this record.
        LocalStorage.saveEntity(record);
        return record;
    }
}
