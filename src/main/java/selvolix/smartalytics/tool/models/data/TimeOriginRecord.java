package selvolix.smartalytics.tool.models.data;

import io.objectbox.annotation.Entity;

/**
 * The UTC time reference (from NTP, GPS or the device clock), its difference to the device clock
 * and the reboot counter it was taken under.
 */
@Entity
public class TimeOriginRecord {

    long id;

    long utcTimeReference;
    long diffWithDeviceClock;
    String referenceSource;
    long rebootCounter;

    public TimeOriginRecord() {
    }

    public TimeOriginRecord(long utcTimeReference, long diffWithDeviceClock, String referenceSource, long rebootCounter) {
        this.utcTimeReference = utcTimeReference;
        this.diffWithDeviceClock = diffWithDeviceClock;
        this.referenceSource = referenceSource;
        this.rebootCounter = rebootCounter;
    }

    public long getUtcTimeReference() {
        return utcTimeReference;
    }

    public void setUtcTimeReference(long utcTimeReference) {
        this.utcTimeReference = utcTimeReference;
    }

    public long getDiffWithDeviceClock() {
        return diffWithDeviceClock;
    }

    public void setDiffWithDeviceClock(long diffWithDeviceClock) {
        this.diffWithDeviceClock = diffWithDeviceClock;
    }

    public String getReferenceSource() {
        return referenceSource;
    }

    public void setReferenceSource(String referenceSource) {
        this.referenceSource = referenceSource;
    }

    public long getRebootCounter() {
        return rebootCounter;
    }

    public void setRebootCounter(long rebootCounter) {
        this.rebootCounter = rebootCounter;
    }

    @Override
    public String toString() {
        return "TimeOrigin " + referenceSource + " utc=" + utcTimeReference + " diff=" + diffWithDeviceClock
                + " reboots=" + rebootCounter;
    }
}
