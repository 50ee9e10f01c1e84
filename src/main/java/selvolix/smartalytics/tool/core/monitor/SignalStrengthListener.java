/*
 * Receives phone state callbacks for one subscription and forwards them. Data-connection and
 * service-state changes become sampling actions sent to SamplingAgent. A signal-strength callback
 * reports strength and quality to SimSlotCollector, then stops listening. The subscription ID is
 * written into the PhoneStateListener base class by reflection, tying the callbacks to that SIM.
 * Data and service callbacks share one lastReportTime, so within 32 seconds of either being sent,
 * the other is dropped too.
 */
package selvolix.smartalytics.tool.core.monitor;

import android.os.SystemClock;
import android.telephony.CellInfo;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;

import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.util.ReflectionHelper;
import selvolix.smartalytics.actions.SamplingAction;
import selvolix.smartalytics.battery.SimSlotCollector;
import selvolix.smartalytics.tool.core.SamplingAgent;
import selvolix.smartalytics.tool.core.TimeKeeper;
import selvolix.smartalytics.tool.integration.Launcher;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Listens to changes in signal strength and other phone state related events.
 */
public class SignalStrengthListener extends PhoneStateListener {
    /**
     * Field in base class for sub ID.
     */
    private Field subIdField;
    /**
     * Shared throttle stamp for both data-connection and service-state samples.
     */
    private long lastReportTime;
    private String lastDataState, lastServiceState;
    /**
     * Stays -1 if the reflective write in the constructor fails.
     */
    private int subId = -1;

    // set while a signal strength sample is requested
    private boolean requested;
    /**
     * Elapsed-realtime stamp from markRequested; onSignalStrengthsChanged logs the time since it.
     */
    private long requestTime;


    public SignalStrengthListener(int simId) {
        super();

        try {
            // set the private subscription id of the base class via reflection
            subIdField = this.getClass().getSuperclass().getDeclaredField("mSubId");
            subIdField.setAccessible(true);
            subIdField.set(this, simId);
            subId = simId;

            lastServiceState = lastDataState = "";
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    void sendSample(String qualifierAlias) {
        SamplingAction samplingAction = new SamplingAction(qualifierAlias);
        samplingAction.setExtraIgnoreSchedule(true);

        Logger2.logAt("parameter_sampling", qualifierAlias, (byte) 2);

        Launcher.sendActionToService(samplingAction, SamplingAgent.class);
    }

    /**
     * Marks the listener as requested and remembers the request time.
     */
    public void markRequested() {
        requestTime = SystemClock.elapsedRealtime();
        requested = true;
    }

    public boolean isRequested() {
        return requested;
    }

    @Override
    public void onDataConnectionStateChanged(int state, int networkType) {
        String currentDataState = "sub " + subId + " state " + state + " net " + networkType;

        long now = TimeKeeper.getUtcTimeMillis();

        // Example: a change 20 s after the last report is dropped even if the state differs; one
        // 40 s later is dropped only if its text equals the last data state.
        if (now - lastReportTime < 32000
                || currentDataState.equals(lastDataState)) {
            // already sent in last cycle -> skip
            return;
        }

        lastReportTime = now;
        lastDataState = currentDataState;

        sendSample("DATCONNSTATE");
    }

    @Override
    public void onServiceStateChanged(ServiceState serviceState) {
        // The whole ServiceState text is compared, so a change in any part of it counts as a new
        // state.
        String currentServiceState = serviceState.toString();

        long now = TimeKeeper.getUtcTimeMillis();

        if (now - lastReportTime < 32000
                || currentServiceState.equals(lastServiceState)) {
            // already sent in last cycle -> skip
            return;
        }

        lastReportTime = now;
        lastServiceState = currentServiceState;

        sendSample("MOBSERVSTATE");
    }

    @Override
    public void onSignalStrengthsChanged(SignalStrength signalStrength) {
        Integer ss = null, qual = null;

        // A null update ends listening without reporting anything.
        if (signalStrength == null) {
            SimSlotCollector.getInstance().stopListening(this);
            return;
        }

        // GSM / 2G / 2.5G
        if (signalStrength.isGsm()) {
            ss = signalStrength.getGsmSignalStrength();
            qual = signalStrength.getGsmBitErrorRate();
        }

        // LTE
        try {
            Integer lteRsrp = (Integer) ReflectionHelper.invokeMethod(SignalStrength.class, signalStrength, "mLteRsrp", new Object[0]);
            Integer lteRsrq = (Integer) ReflectionHelper.invokeMethod(SignalStrength.class, signalStrength, "mLteRsrq", new Object[0]);

            // When a reflective read returned null, the value is parsed from the text form.
            if ((lteRsrp == null) || (lteRsrq == null)) {
                // Fields 9 and 10 of the space-separated text are used only when the text has at
                // least 16 fields, and only for the value the reflective read left null.
                String[] signalInfo = signalStrength.toString().split(" ");

                // parsing SS values if above API call failed
                if (signalInfo != null && signalInfo.length >= 16) {
                    if (lteRsrp == null) {
                        try {
                            lteRsrp = Integer.parseInt(signalInfo[9]);
                        } catch (NumberFormatException e) {
                        }
                    }
                    if (lteRsrq == null) {
                        try {
                            lteRsrq = Integer.parseInt(signalInfo[10]);
                        } catch (NumberFormatException e) {
                        }
                    }
                }
            }

            // 99 and Integer.MAX_VALUE count as unset; e.g. an RSRP of -95 replaces ss, while 99
            // keeps the GSM reading.
            ss = (lteRsrp == null || Integer.MAX_VALUE == lteRsrp || 99 == lteRsrp) ? ss : lteRsrp;
            qual = (lteRsrq == null || Integer.MAX_VALUE == lteRsrq || 99 == lteRsrq) ? qual : lteRsrq;
        } catch (Exception e) {
            // keep the values read so far
        } finally {
            // erase invalid quality
            if (qual != null && (99 == qual || Integer.MAX_VALUE - Math.abs(qual) < 2)) {
                qual = null;
            }

            // Runs in finally, so reporting and unregistering happen even after an exception
            // above.
            long duration = SystemClock.elapsedRealtime() - requestTime;
            Logger2.logObjects(new Object[] { ">smphsl - sig duration " + duration + " ss=" + ss + " qual " + qual });

            if (duration >= 0) {
                if ((signalStrength != null || qual != null)) {
                    // ss and qual may still be null when no source gave a valid value; they are
                    // passed on as they are.
                    SimSlotCollector.getInstance().updateSlots(subId, ss, qual);
                }

                SimSlotCollector.getInstance().stopListening(this);
            }
        }
    }

    public void setRequested(boolean requested) {
        this.requested = requested;
    }

    public int getSampleLimit() {
        return 256;
    }

    @Override
    public void onCellInfoChanged(List<CellInfo> cellInfo) {
    }

    @Override
    public void onCellLocationChanged(final CellLocation location) {
    }
}
