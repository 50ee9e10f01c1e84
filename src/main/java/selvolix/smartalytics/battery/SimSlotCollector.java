package selvolix.smartalytics.battery;

import android.content.ContentResolver;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.core.ThreadHelper;
import selvolix.smartalytics.telephony.CountryResolver;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.permissions.PermissionUtils;
import selvolix.smartalytics.device.SystemSettings;
import selvolix.smartalytics.util.ReflectionHelper;
import selvolix.smartalytics.util.SystemProperties;
import selvolix.smartalytics.carrier.ApnParser;
import selvolix.smartalytics.apn.ApnInfo;
import selvolix.smartalytics.apn.CellRecord;
import selvolix.smartalytics.time.CryptoHelper;
import selvolix.smartalytics.time.StringUtil;
import selvolix.smartalytics.tool.core.SupervisorAgent;
import selvolix.smartalytics.tool.core.config.ConfigManager;
import selvolix.smartalytics.tool.core.monitor.DeviceMonitorService;
import selvolix.smartalytics.tool.core.monitor.SignalStrengthListener;
import selvolix.smartalytics.tool.integration.Launcher;
import selvolix.smartalytics.tool.models.StatusCode;

import com.google.gson.JsonArray;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListSet;

public class SimSlotCollector extends Measurement<Measurement.KeyedProvider<SimSlotCollector.SimSlot>> {

    private static SimSlotCollector instance = null;

    protected static Map<String, Integer> simStateCodes;

    protected Map<Integer, String> ratNames;
    protected Map<String, Integer> ratCodes;
    protected Map<Integer, String> networkTypeLabels;

    protected TelephonyManager telephonyManager;
    protected SubscriptionManager subscriptionManager;

    protected CellArea lastCellArea;

    protected Map<Integer, SimSlot> slots;
    protected Set<String> pendingKeys;
    protected SimSlot primarySlot, secondarySlot;

    protected Set<String> slotKeys, firstSlotKeys, secondSlotKeys, reportKeys, simOnlyKeys;

    public static String getImeiForSlot(int slotIndex) {
        SimSlotCollector collector = SimSlotCollector.getInstance();
        // This throwaway slot uses subscription id 0 only to carry the slot index, and its
        // constructor still performs subscriber and RAT lookups.
        return collector.getImei(collector.new SimSlot(slotIndex, 0));
    }

    /**
     * Per-slot snapshot. The cell, signal and RAT fields are filled by refreshSlots,
     * updateCellInfo and the signal listeners.
     */
    public class SimSlot {
        TelephonyManager telephony;
        String subscriberId, serialNumber;
        String mcc, mnc;
        Integer slotIndex, subscriptionId;
        Integer dbm, cellCode, radioTech;
        CellRecord cell;
        String cellSource;
        long lastUpdate;

        public SimSlot(int slotIndex, int subscriptionId) {
            this.slotIndex = slotIndex;
            this.subscriptionId = subscriptionId;
            // The constructor queries telephony right away. slot.telephony is still null here, so
            // these lookups use the shared manager even when refreshSlots later assigns a
            // per-subscription one.
            subscriberId = getSubscriberId(this);
            refreshRat();
        }

        public void parseOperator(String main) {
            // A string needs more than 3 characters to set mcc, and only two MNC digits are kept:
            // "310260" gives mcc "310" and mnc "26". The "N/A" default changes nothing.
            if (main.length() > 3) {
                mcc = main.substring(0, 3);
                if (main.length() >= 5) mnc = main.substring(3, 5);
            }
        }

        public boolean matchesMccMnc(int mccValue, int mncValue) {
            String mcc_mnc = (subscriberId != null && subscriberId.length() > 5) ?
                    subscriberId.substring(0, 5) : "";
            // The first five digits of the subscriber id are compared with mcc*100+mnc: mcc 262
            // with mnc 1 expects "26201", and mnc 10 expects "26210". An id of five characters or
            // fewer, "N/A" included, never matches.
            return mcc_mnc.equals("" + (mccValue * 100 + mncValue));
        }

        public boolean refreshRat() {
            try {
                // getSlotNetworkType returns an int, so this yields false only when it throws.
                radioTech = getSlotNetworkType(this);
                return null != radioTech;
            } catch (Exception e) {
            }
            return false;
        }

        public void touchTimestamp() {
            lastUpdate = SystemClock.elapsedRealtime();
        }

        @Override
        public String toString() {
            StringBuilder s = new StringBuilder("slot ").append(slotIndex);
            if (subscriptionId != null) s.append(" / ").append(subscriptionId);
            s.append(": ");
            if (subscriberId != null) s.append(subscriberId).append(" | ");

            if (cell != null) {
                s.append(cell.mcc).append(cell.mnc);
                s.append(" ++ ");
                if (cell.dbm != 0) s.append(cell.dbm).append('-');
                if (cell.bitErrorRate != null) s.append(cell.bitErrorRate);
                if (radioTech != null) s.append(" rat=").append(ratNames.get(radioTech));
            }
            return s.toString();
        }

        public synchronized void updateSignal(Integer dbm, Integer bitErrorRate) {
            int generation = -1;

            // radioTech is null only when the constructor's refreshRat threw, so this retries
            // once. A stored 0 means an unknown type, not a missing one.
            if (this.radioTech != null || refreshRat()) {
                generation = getRatCategory(radioTech);
                if (dbm != null) {
                    // For 2G and 3G the reading is taken as ASU and becomes 2*|asu| - 113 dBm: 20
                    // gives -73, 31 gives -51. A negative input gives the same result as its
                    // absolute value.
                    if (generation == 1 || generation == 2) {
                        this.dbm = 2 * Math.abs(dbm) - 113; // asu to dbm
                    } else {
                        this.dbm = dbm;
                    }
                }

                // Without bit 0x20 in the code classes, a 2G slot keeps no error code and its
                // 505/515 record is removed.
                final boolean hasCelloEnabled = 0 != (SupervisorAgent.getCodeClasses() & 0x20);
                if (1 == generation && !hasCelloEnabled) {
                    this.cellCode = null;
                    records.remove(0 == slotIndex ? StatusCode.CODE_505 : StatusCode.CODE_515);
                } else if (null != bitErrorRate) {
                    this.cellCode = bitErrorRate;
                }
            }

            // cell records sometimes carry signal info we need
            if (this.dbm == null && cell != null && cell.dbm != 0) {
                this.dbm = cell.dbm;
            }
            applySignal(this.dbm);

            // just store N/A to clear pending codes
            String error = "N/A";
            if (cellCode != null) error = String.valueOf(cellCode);
            else if (cell != null && cell.bitErrorRate != null) {
                error = cell.bitErrorRate.toString();
            }

            StatusCode errorCode = (0 == slotIndex) ?
                    StatusCode.CODE_505 : StatusCode.CODE_515;
            if (pendingKeys.contains(errorCode.getCode())) store(errorCode.getCode(), error);

            // This clears this slot's pending keys only. Only the first signal update for a slot
            // after collect can store values, and later callbacks for it store nothing until the
            // next collect.
            pendingKeys.remove(errorCode.getCode());
            pendingKeys.remove(((0 == slotIndex) ? StatusCode.CODE_504 : StatusCode.CODE_514).getCode());
        }

        public SimSlot(SimSlot source) {
            slotIndex = source.slotIndex;
            subscriptionId = source.subscriptionId;
            subscriberId = source.subscriberId;
            serialNumber = source.serialNumber;
            mnc = source.mnc;
            mcc = source.mcc;
            dbm = source.dbm;
            cellCode = source.cellCode;
            radioTech = source.radioTech;
            cell = source.cell;
            cellSource = source.cellSource;
            lastUpdate = source.lastUpdate;
            telephony = source.telephony;
        }

        public void bindCell(CellRecord cell, String source) {
            Logger2.logObjects("mopro- slot " + slotIndex + " updated with info from " + source);
            this.cell = cell;
            this.cellSource = source;
            touchTimestamp();
            this.dbm = cell.dbm;
        }

        public TelephonyManager getTelephonyManager() {
            if (null == this.telephony) {
                telephony = telephonyManager;
            }
            return telephony;
        }

        void applySignal(Integer dbmSignal) {
            StatusCode signalCode = (0 == slotIndex) ?
                    StatusCode.CODE_504 : StatusCode.CODE_514;
            String signalCodeKey = signalCode.getCode();

            // Only readings strictly between -128 and -30 dBm count, so -140 or 0 is dropped and
            // the key stays pending. remove() both tests and consumes the key, so a value is
            // stored at most once per collect.
            if (dbmSignal != null && dbmSignal > -128 && dbmSignal < -30 &&
                    pendingKeys.remove(signalCodeKey)) {
                store(signalCodeKey, String.valueOf(dbmSignal));
            }
        }
    }

    private boolean dualSim;


    private void detectDualSim() {
        if (Build.VERSION.SDK_INT >= 23) {
            dualSim = 1 < telephonyManager.getPhoneCount();
        } else {
            Integer slots = (Integer) ReflectionHelper.invokeMethod(TelephonyManager.class,
                    telephonyManager, "getPhoneCount");
            if (null == slots) {
                String simInfo = SystemProperties.get("ro.telephony.sim.count", null);
                // A missing property makes parseInt throw, which leaves slots null.
                try {
                    slots = Integer.parseInt(simInfo);
                } catch (Exception e) {
                }
            }

            if (null == slots) {
                String multiSimConfig = SystemProperties.get("persist.radio.multisim.config", null);
                if (multiSimConfig != null) {
                    // This is reached only when neither reflection nor ro.telephony.sim.count gave
                    // a count. Only "dsds" and "dsda" count as dual.
                    List<String> supportedModes = Arrays.asList(new String[]{"dsds", "dsda"});
                    if (supportedModes.contains(multiSimConfig)) dualSim = true;
                }
            }
            if (slots != null) dualSim = 1 < slots;
        }
    }

    public static synchronized SimSlotCollector getInstance() {
        if (null == instance) instance = new SimSlotCollector();
        return instance;
    }

    public void startListening(final SignalStrengthListener listener) {
        listener.markRequested();
        telephonyManager.listen(listener, listener.getSampleLimit());
        final Handler mainHandler = DeviceMonitorService.getHandler();
        if (null != mainHandler) {
            // The registration ends after 10000 ms. Without a handler it stays active until
            // stopListening is called.
            mainHandler.postDelayed(() -> stopListening(listener), 10000);
        }
    }

    public void stopListening(final SignalStrengthListener listener) {
        if (listener.isRequested()) {
            telephonyManager.listen(listener, PhoneStateListener.LISTEN_NONE);
            listener.setRequested(false);
        }
    }

    public void refreshOperator() {
        try {
            String op = SystemProperties.get("gsm.operator.numeric", "N/A");

            if (dualSim) {
                // Comma-separated per slot: entry 0 feeds the primary, entry 1 the secondary.
                String multiOp[] = op.split(",");
                if (null != multiOp && 0 < multiOp.length) {
                    if (multiOp.length > 1 && null != secondarySlot)
                        secondarySlot.parseOperator(multiOp[1]);
                    if (primarySlot != null) primarySlot.parseOperator(multiOp[0]);
                }
            } else if (primarySlot != null) {
                primarySlot.parseOperator(op);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getCurrentNetworkType() {
        Callable<Integer> callable = () -> telephonyManager.getDataNetworkType();
        int result = ObjectUtils.callOrDefault(callable, TelephonyManager.NETWORK_TYPE_UNKNOWN);

        // fall back to the general network type when the data type is unknown
        if (result == TelephonyManager.NETWORK_TYPE_UNKNOWN) {
            callable = () -> telephonyManager.getNetworkType();
            result = ObjectUtils.callOrDefault(callable, TelephonyManager.NETWORK_TYPE_UNKNOWN);
        }

        return result;
    }

    public int[] getActiveSubscriptionIds() {
        int[] result = null;
        try {
            Method getIds = subscriptionManager.getClass().getDeclaredMethod("getActiveSubscriptionIdList");
            result = (int[]) getIds.invoke(subscriptionManager);
        } catch (Exception e) {
        }
        return result;
    }

    public int getSlotNetworkType(SimSlot slot) {
        int result = 0;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            TelephonyManager slotManager = telephonyManager.createForSubscriptionId(slot.subscriptionId);
            result = slotManager.getNetworkType();
            Logger2.logObjects(">mobnetpro netType[slot ", slot.slotIndex, " ]= ", result, " || ",
                    telephonyManager.getDataNetworkType());
        } else {
            boolean hasPhoneState = PermissionUtils.hasPhoneStatePermission();
            if (hasPhoneState) {
                ServiceState serviceState = (ServiceState) ReflectionHelper.invokeMethod(TelephonyManager.class,
                        slot.getTelephonyManager(), "getServiceStateForSubscriber", slot.subscriptionId);

                if (null != serviceState) {
                    int dataRat = (int) ReflectionHelper.invokeMethod(ServiceState.class,
                            serviceState, "getRilDataRadioTechnology");
                    int voiceRat = (int) ReflectionHelper.invokeMethod(ServiceState.class,
                            serviceState, "getRilVoiceRadioTechnology");

                    // Data RAT is preferred, and the voice RAT is used only when data maps to 0.
                    if ((result = toInternalRatCode(dataRat)) == 0) result = toInternalRatCode(voiceRat);
                } else {
                    Integer netType = (Integer) ReflectionHelper.invokeMethod(TelephonyManager.class,
                            slot.getTelephonyManager(), "getNetworkType", slot.subscriptionId);

                    if (null != netType) result = netType;
                    else {
                        try {
                            String strType = getGsmNetworkType(slot.subscriptionId);

                            if (null != strType && ratCodes.containsKey(strType)) {
                                result = ratCodes.get(strType);
                            }
                        } catch (Exception e) {
                            // ignore
                        }
                    }
                }
            }
        }
        return result;
    }

    String getNotAvailable(SimSlot slot) {
        return "N/A";
    }

    public String getImei(SimSlot slot) {
        String imei = "N/A";

        boolean hasPhoneState = PermissionUtils.hasPhoneStatePermission();
        if (hasPhoneState) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                imei = telephonyManager.getImei(slot.slotIndex);
                if (null == imei) {
                    imei = telephonyManager.getMeid(slot.slotIndex);
                }
            } else if (telephonyManager.getDeviceId() != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    imei = telephonyManager.getDeviceId(slot.slotIndex);
                } else {
                    imei = telephonyManager.getDeviceId();
                }
            }
        }

        // Anything StringUtil.isValid rejects, null included, is reported as "N/A".
        if (!StringUtil.isValid(imei)) imei = "N/A";

        return imei;
    }

    public boolean isDualSim() {
        return dualSim;
    }

    public String getMcc(SimSlot slot) {
        return null != slot.cell && slot.cell.mcc > 0 ? String.valueOf(slot.cell.mcc) : "N/A";
    }

    /**
     * Rebuilds the slot table from the active subscriptions, falling back to placeholder slots
     * when no subscription info is available.
     */
    public void refreshSlots() {
        // Without the permission the previous slot table and primary/secondary choice stay as they
        // are.
        if (!PermissionUtils.isGranted("android.permission.READ_PHONE_STATE")) return;

        synchronized (slots) {
            slots.clear();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                final List<SubscriptionInfo> subList = subscriptionManager.getActiveSubscriptionInfoList();
                if (subList != null) {
                    for (SubscriptionInfo subInfo : subList) {
                        final int slotIndex = subInfo.getSimSlotIndex();
                        // Slots are keyed by slot index, so a second subscription reporting the
                        // same index replaces the first.
                        SimSlot slot = new SimSlot(slotIndex, subInfo.getSubscriptionId());
                        slots.put(slotIndex, slot);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            // This is assigned after construction, so only later calls use the
                            // per-subscription manager.
                            slot.telephony = telephonyManager.createForSubscriptionId(slot.subscriptionId);
                        }
                    }
                }
            }

            primarySlot = null;
            secondarySlot = null;

            // With more than two slots neither role is set, so slot-bound keys store nothing and
            // only simOnlyKeys are reported.
            if (slots.size() > 2) {
                Logger2.logAt("execution",
                        "found device with more than quite a few SIM slots (" + slots + ")",
                        (byte) 3);
            } else if (slots.size() > 0) {
                Iterator<SimSlot> sims = slots.values().iterator();
                primarySlot = sims.next();
                if (slots.size() > 1) {
                    secondarySlot = sims.next();
                    // Map iteration order is not tied to slot index, so the lower index is forced
                    // into the primary role.
                    if (primarySlot.slotIndex > secondarySlot.slotIndex) {
                        SimSlot buff = primarySlot;
                        primarySlot = secondarySlot;
                        secondarySlot = buff;
                    }
                }
                // a single SIM sitting in a later slot of a dual-SIM device is the secondary one
                if (dualSim && null != primarySlot) {
                    if (primarySlot.slotIndex >= 1) {
                        secondarySlot = primarySlot;
                        primarySlot = null;
                    }
                }
            } else // full fallback placeholder
            {
                int modemRadioTech = (Integer) ReflectionHelper.invokeMethod(TelephonyManager.class,
                        telephonyManager, "getNetworkType");

                // Placeholder subscription ids 1 and 2 are assigned here rather than read from the
                // platform.
                primarySlot = new SimSlot(0, 1);
                slots.put(primarySlot.slotIndex, primarySlot);
                if (dualSim) {
                    secondarySlot = new SimSlot(1, 2);
                    slots.put(secondarySlot.slotIndex, secondarySlot);
                }
            }
        }
    }

    public String getSimState(SimSlot slot) {
        String state = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // String.valueOf never returns null, so on N and later the property fallback below is
            // never reached.
            state = String.valueOf(slot.getTelephonyManager().getSimState());
        }

        if (null == state) {
            String simStateList = SystemProperties.get("gsm.sim.state", "N/A");

            if (simStateList.contains(",")) {
                String stateParts[] = simStateList.split(",");

                // When the property lists fewer entries than the slot index, state stays null and
                // normalizes to "0".
                if (stateParts.length > slot.slotIndex) {
                    state = stateParts[slot.slotIndex];
                }
            } else state = simStateList;
        }
        return normalizeSimState(state);
    }

    public String getTypeAllocationCode(SimSlot slot) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return telephonyManager.getTypeAllocationCode();
        }
        return "N/A";
    }

    public boolean isSimReady(SimSlot slot) {
        String simState = getSimState(slot);

        boolean ready = false;
        try {
            Logger2.logObjects("sim " + slot.slotIndex + " / subId " + slot.subscriptionId + " state " + simState);
            // normalizeSimState always returns digits, so only "5" counts as ready.
            ready = (5 == Integer.parseInt(simState)); // SIM_STATE_READY == 5
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ready;
    }

    public void startListening(SignalStrengthListener listener, int events) {
        // Stopping first means a new event mask replaces the old one instead of adding to it.
        stopListening(listener);
        listener.markRequested();
        telephonyManager.listen(listener, events);
    }

    public void updateSlots(Integer subscriptionId, Integer dbm, Integer bitErrorRate) {
        synchronized (slots) {
            for (SimSlot slot : slots.values()) {
                if (slot.subscriptionId != null && slot.subscriptionId.equals(subscriptionId)) {
                    slot.updateSignal(dbm, bitErrorRate);
                }
            }
        }
    }

    public String getRatName(SimSlot slot) {
        int type = getSlotNetworkType(slot);
        String name = ratNames.get(type);
        return null == name ? "N/A" : name;
    }

    public String getSubscriberId(SimSlot slot) {
        boolean hasPhoneState = PermissionUtils.hasPhoneStatePermission();
        String subscriberId = "N/A";
        if (!hasPhoneState) return subscriberId;
        if (slot.subscriberId != null)
            subscriberId = slot.subscriberId;
        else {
            try {
                subscriberId = (String) ReflectionHelper.invokeMethod(TelephonyManager.class,
                        slot.getTelephonyManager(), "getSubscriberId", slot.subscriptionId);
            } catch (Exception e) {
                try {
                    subscriberId = (String) ReflectionHelper.invokeMethod(TelephonyManager.class,
                            slot.getTelephonyManager(), "getSubscriberId", slot.subscriptionId.intValue());
                } catch (Exception e2) {
                    subscriberId = "N/A";
                }
            }
            if (null == subscriberId || subscriberId.isEmpty()) {
                subscriberId = "N/A";
            }
        }
        return subscriberId;
    }

    public String getMnc(SimSlot slot) {
        return null != slot.cell && slot.cell.mnc > 0 ? String.valueOf(slot.cell.mnc) : "N/A";
    }

    public String getArfcn(SimSlot slot) {
        String arfcn = "N/A";
        try {
            // A null cell or arfcn throws and is caught as "N/A". Integer.MAX_VALUE is the
            // platform's value for unavailable, so it is excluded.
            if (slot.cell.arfcn.intValue() > 0 && slot.cell.arfcn.intValue() < Integer.MAX_VALUE) {
                arfcn = String.valueOf(slot.cell.arfcn);
            }
        } catch (Exception e) {
        }
        return arfcn;
    }

    public String getMobileDataState(SimSlot slot) {
        try {
            String enabled;

            if (isDualSim()) {
                // On dual SIM the per-subscription key uses subscriptionId. Any value other than
                // "0" counts as enabled.
                String setting = "mobile_data" + slot.subscriptionId;
                enabled = (String) ReflectionHelper
                        .readSettings().get(setting);
            } else {
                enabled = (String) ReflectionHelper
                        .readSettings().get("mobile_data");
            }

            if (null != enabled) {
                if ("0".equals(enabled)) return "NO";
            } else {
                enabled = (String) ReflectionHelper
                        .readSettings().get("mobile_data");
                // When no per-subscription value exists, the global flag must be "1" and
                // multi_sim_data_call must equal this slot's index. A missing or non-numeric value
                // gives "NO".
                if (null == enabled) {
                    return "N/A";
                }
                try {
                    if (!"1".equals(enabled)) {
                        return "NO";
                    }
                    enabled = (String) ReflectionHelper
                            .readSettings().get("multi_sim_data_call");

                    int simIndex = slot.slotIndex;
                    if (simIndex != Integer.parseInt(enabled)) {
                        return "NO";
                    } // disabled on this SIM
                } catch (Throwable e) {
                    return "NO";
                }
            }

        } catch (Throwable e) {
            return "N/A";
        }

        return "YES";
    }

    // 0 = unknown
    // 1 = SIM_STATE_ABSENT
    // 2 = SIM_STATE_PIN_REQUIRED
    // 3 = SIM_STATE_PUK_REQUIRED
    // 4 = SIM_STATE_NETWORK_LOCKED
    // 5 = SIM_STATE_READY
    // 6 = SIM_STATE_NOT_READY
    // 7 = SIM_STATE_PERM_DISABLED
    // 8 = SIM_STATE_CARD_IO_ERROR
    // 9 = SIM_STATE_CARD_RESTRICTED
    public static String normalizeSimState(String simStateName) {
        Integer simStateCode = 0;
        if (null != simStateName) {
            simStateName = simStateName.trim().toUpperCase();

            // make sure negative values, a non-number or a number out of bounds result in 0
            try {
                simStateCode = Integer.parseInt(simStateName);
            } catch (NumberFormatException e) {
                simStateCode = null;
            }

            if (null == simStateCode || simStateCode < 0 || simStateCode > 5) {
                simStateCode = simStateCodes.get(simStateName);

                // A name must map to 1..size (1-9). A number above 5, such as "7", is looked up as
                // a name, finds nothing, and becomes 0.
                if (null == simStateCode || simStateCode < 0 || simStateCode >= 1 + simStateCodes.size()) {
                    simStateCode = 0;
                }
            }
        }
        return String.valueOf(simStateCode);
    }

    @NonNull
    public List<SimSlot> getSlotList() {
        List<SimSlot> slotList = new ArrayList<>();
        for (SimSlot slot : slots.values()) {
            // Each copy is shallow, so cell and telephony are shared with the live slot. The
            // weakly consistent iteration needs no lock.
            slotList.add(new SimSlot(slot));
        }
        return slotList;
    }

    private com.google.gson.JsonObject toRecord(CellRecord cell) {
        com.google.gson.JsonObject newRecord = new com.google.gson.JsonObject();

        newRecord.addProperty("cellId", cell.cid);
        newRecord.addProperty("dBm", cell.dbm);
        newRecord.addProperty("ASU", cell.asuLevel);
        newRecord.addProperty("type", cell.radioType);
        // Out-of-range MCC or MNC values are written as -1.
        newRecord.addProperty("mcc", isValidMcc(cell.mcc) ? cell.mcc : -1);
        newRecord.addProperty("mnc", isValidMnc(cell.mnc) ? cell.mnc : -1);

        return newRecord;
    }

    public static boolean isValidMcc(int mcc) {
        return mcc > 0 && mcc < 1000;
    }

    public static boolean isValidMnc(int mnc) {
        return mnc > 0 && mnc < 1000;
    }

    protected JsonArray cellSignals;

    public String getCellSignals(SimSlot slot) {
        return null == cellSignals || 0 >= cellSignals.size() ?
                "N/A" : cellSignals.toString();
    }

    public class CellArea {
        private long timestamp;
        public int slotIndex;
        public int netType;
        public int mcc;

        public CellArea(int slotIndex, int netType, int mcc) {
            this.slotIndex = slotIndex;
            this.netType = netType;
            this.mcc = mcc;
            this.timestamp = SystemClock.elapsedRealtime();
        }

        public long getAgeMillis() {
            return SystemClock.elapsedRealtime() - timestamp;
        }

        public boolean isExpired() {
            // elapsedRealtime keeps the age correct across wall-clock changes and counts time
            // spent asleep.
            return getAgeMillis() > 120000;
        }

        @Override
        public String toString() {
            return "[ mcc:" + mcc + " @" + timestamp + " ]";
        }
    }

    public CellArea getLastCellArea() {
        return lastCellArea;
    }

    public boolean isMccFiltered() {
        boolean filtered = false;

        if (!ConfigManager.isWhitelistEmpty()) {
            // The cached area is reused for 120000 ms (2 minutes). An empty key list matches cells
            // to slots but neither resets cellSignals nor stores signals.
            if (null == lastCellArea || lastCellArea.isExpired()) {
                updateCellInfo(Collections.EMPTY_LIST);
                Logger2.logObjects("mccfilter : updated last mcc " + lastCellArea);
            }

            if (null != lastCellArea) {
                // An unknown or invalid MCC never filters. Only a valid MCC missing from a
                // non-empty whitelist does.
                if (isValidMcc(lastCellArea.mcc)) {
                    filtered = !ConfigManager.isMccWhitelisted(
                            String.valueOf(lastCellArea.mcc));
                }
            }
        }
        return filtered;
    }

    @Nullable
    public int getRatCode(String rat) {
        return ratCodes.get(rat);
    }

    public String getSerialNumber(SimSlot slot) {
        if (slot.subscriptionId != null) {
            String serialNumber = (String) ReflectionHelper.invokeMethod(TelephonyManager.class,
                    slot.getTelephonyManager(), "getSimSerialNumber", slot.subscriptionId);

            // The serial is cached on the slot only when it has more than 2 characters, and
            // getHashedSubscriber reuses that cache.
            if (serialNumber != null && 2 < serialNumber.length()) {
                slot.serialNumber = serialNumber;
                return serialNumber;
            }
        }

        return "N/A";
    }

    @Override
    public synchronized boolean refresh(Collection<String> interestingKeys) {
        // Records and pending keys from the previous round are dropped before any provider runs.
        records.clear();
        pendingKeys.clear();

        try {
            boolean takeSignalPriority = false, sampleSignals = false;

            refreshSlots();

            Set<String> operatorKeys = new HashSet<>();
            operatorKeys.add(StatusCode.CODE_507.getCode());
            operatorKeys.add(StatusCode.CODE_508.getCode());
            operatorKeys.add(StatusCode.CODE_517.getCode());
            operatorKeys.add(StatusCode.CODE_518.getCode());

            // The operator property is read only when an MCC or MNC key is requested.
            operatorKeys.retainAll(interestingKeys);

            if (!operatorKeys.isEmpty()) {
                refreshOperator();
            }

            // Signal keys must be pending before updateCellInfo runs, because applySignal stores
            // only keys that are still pending.
            for (String key : interestingKeys) {
                if (firstSlotKeys.contains(key)) {
                    pendingKeys.add(key);
                    sampleSignals = true;
                } else if (secondSlotKeys.contains(key)) {
                    pendingKeys.add(key);
                    takeSignalPriority = true;
                }
            }

            updateCellInfo(interestingKeys);

            for (String key : interestingKeys) {
                KeyedProvider<SimSlot> providerMethod = measurementMethods.get(key);
                if (null != providerMethod) {
                    // Any key outside slotKeys reads the secondary slot, so CODE_108 and the
                    // 51x/52x group go there.
                    SimSlot targetSlot =
                            this.slotKeys.contains(key) ? primarySlot : secondarySlot;
                    // simOnlyKeys are stored even when no slot exists, so their providers receive
                    // a null slot and must not use it.
                    if (targetSlot != null || simOnlyKeys.contains(key)) {
                        store(key, providerMethod.get(targetSlot));
                    }
                }
            }

            // signal values arrive asynchronously through the listeners
            boolean signalRequested = false;
            if (null != primarySlot && sampleSignals) {
                SignalStrengthListener listener =
                        DeviceMonitorService.getSignalListener(primarySlot.subscriptionId.intValue());
                if (null != listener) {
                    startListening(listener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
                } else {
                    signalRequested = true;
                }
            }
            if (null != secondarySlot && takeSignalPriority) {
                SignalStrengthListener listener =
                        DeviceMonitorService.getSignalListener(secondarySlot.subscriptionId.intValue());
                if (null != listener) {
                    startListening(listener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
                } else {
                    signalRequested = true;
                }
            }
            // When no listener exists for a slot's subscription, the monitor service is started if
            // needed and its handler is notified instead.
            if (signalRequested) {
                if (!DeviceMonitorService.isRunning()) {
                    Launcher.startMonitor();
                }
                Handler mainHandler = DeviceMonitorService.getHandler();
                if (null != mainHandler) {
                    mainHandler.sendEmptyMessage(31513);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // This returns true even when collection threw.
        return true;
    }

    @Nullable
    public List<CellRecord> updateCellInfo(Collection<String> interestingKeys) {
        List<CellRecord> result = null;

        try {
            CellArea cellArea = null;
            List<CellArea> cellAreas = new ArrayList<>();

            // cellSignals is replaced only when a report key (504, 514 or 529) is requested.
            // Otherwise the previous sample stays and is reported again.
            Set<String> cellKeys = new ConcurrentSkipListSet<>(reportKeys);
            cellKeys.retainAll(interestingKeys);
            boolean logSignals = false;
            if (!cellKeys.isEmpty()) {
                logSignals = true;
                cellSignals = new JsonArray();
            }

            if (PermissionUtils.hasLocationPermission()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    List<CellInfo> cellInfoList = telephonyManager.getAllCellInfo();
                    if (null != cellInfoList && !cellInfoList.isEmpty()) {
                        result = new ArrayList<>(cellInfoList.size());
                        for (CellInfo info : cellInfoList) {
                            if (info != null) {
                                CellRecord record = null;

                                if (info instanceof CellInfoLte) {
                                    record = CellRecord.fromLte((CellInfoLte) info);
                                } else if (info instanceof CellInfoWcdma) {
                                    record = CellRecord.fromWcdma((CellInfoWcdma) info);
                                } else if (info instanceof CellInfoGsm) {
                                    record = CellRecord.fromGsm((CellInfoGsm) info);
                                } else if (info instanceof CellInfoCdma) {
                                    record = CellRecord.fromCdma((CellInfoCdma) info);
                                }

                                // Only registered cells are matched to slots, sampled and
                                // returned. Other neighbours are skipped.
                                if (info.isRegistered() && null != record) {
                                    SimSlot slot = matchSlot(record, info.toString());

                                    if (logSignals) {
                                        cellSignals.add(toRecord(record));
                                        Logger2.logObjects(">mobnetpro sig ", record);

                                        if (interestingKeys.contains(StatusCode.CODE_504.getCode())
                                                || interestingKeys.contains(StatusCode.CODE_514.getCode())) {
                                            if (slot != null) slot.applySignal(record.dbm);
                                        }
                                    }

                                    cellAreas.add(new CellArea(-1, record.radioType, record.mcc));
                                    result.add(record);
                                }
                            }
                        }

                        // prefer the lowest slot index that got a cell assigned
                        for (SimSlot slot : slots.values()) {
                            // Among the slots holding a cell, the lowest slot index wins.
                            if (slot.cell != null && (null == cellArea || cellArea.slotIndex > slot.slotIndex)) {
                                int slotNetType = ObjectUtils.callOrDefaultLogged(() -> slot.cell.radioType, 0);
                                int slotMcc = ObjectUtils.callOrDefaultLogged(() -> slot.cell.mcc, 0);
                                cellArea = new CellArea(slot.slotIndex, slotNetType, slotMcc);
                                Logger2.logObjects("mccfilter : update from slot " + slot.slotIndex);
                            }
                        }

                        // otherwise take the registered cell with the highest network type
                        if (null == cellArea) {
                            for (CellArea entry : cellAreas) {
                                // The entries made from cells carry slotIndex -1, and the highest
                                // radioType among them wins.
                                if (null == cellArea || cellArea.netType < entry.netType) {
                                    Logger2.logObjects("mccfilter : update from netclass "
                                            + entry.netType);
                                    cellArea = entry;
                                }
                            }
                        }

                        // This is assigned even when null, so a round without a registered cell
                        // clears the cached area. An empty cell list leaves the cache untouched.
                        lastCellArea = cellArea;

                        if (null != cellArea) {
                            Logger2.logObjects("last MCC ", cellArea.mcc);
                            // This range is wider than isValidMcc (1-999), so a four-digit value
                            // is still passed on as a clue.
                            if (0 < lastCellArea.mcc && lastCellArea.mcc < 10000) {
                                String clue = String.valueOf(lastCellArea.mcc);
                                ThreadHelper.executeOnThreadPool(() ->
                                        CountryResolver.putClue("mcc", clue));
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public String getPreferredNetworkMode(SimSlot slot) {
        String result = "N/A";
        try {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
                ContentResolver cr = Session.getContentResolver();
                // The per-subscription key is tried first, then the global one. A missing setting
                // returns null rather than "N/A".
                if (slot.subscriptionId >= 0) {
                    String subId = String.valueOf(slot.subscriptionId);
                    result = Settings.Global.getString(cr,
                            "preferred_network_mode" + subId);

                    if (null == result) {
                        result = Settings.Global.getString(cr,
                                "preferred_network_mode");
                    }
                } else {
                    result = Settings.Global.getString(cr,
                            "preferred_network_mode");
                }
            }
        } catch (Exception e) {
            Logger2.logThrowable(e, "execution", (byte) 3);
        }
        return result;
    }

    public String getApnSummary(SimSlot slot) {
        String summary = "N/A";

        try {
            refreshOperator();

            String mcc = null;
            List<String> mncList = new ArrayList<>();

            if (null != primarySlot) {
                mcc = primarySlot.mcc;
                if (null != primarySlot.mnc) {
                    mncList.add(primarySlot.mnc);
                }
            }
            // The secondary slot contributes only when the primary gave no MCC, so its MNC is
            // never mixed with the primary's MCC.
            if (mcc == null && null != secondarySlot) {
                mcc = secondarySlot.mcc;
                if (null != secondarySlot.mnc && !mncList.contains(secondarySlot.mnc)) {
                    mncList.add(secondarySlot.mnc);
                }
            }

            if (null != mcc && !mncList.isEmpty()) {
                ApnParser apnParser = new ApnParser(mcc, mncList);
                apnParser.parseAll();

                List<ApnInfo> parsedApnList = apnParser.getApns();
                if (null != parsedApnList && !parsedApnList.isEmpty()) {
                    JsonArray apnSeries = new JsonArray();
                    for (ApnInfo apn : parsedApnList) {
                        apnSeries.add(apn.toString());
                    }
                    summary = apnSeries.toString();
                }

            }
        } catch (Exception e) {
            Logger2.trace("failed reading APNs : " + e.toString());
        }
        return summary;
    }

    public static boolean hasTelephonyManager() {
        return getInstance().telephonyManager != null;
    }

    public String getCellId(SimSlot slot) {
        return null == slot.cell ||
                null == slot.cell.cid || 0 >= slot.cell.cid ? "N/A" :
                slot.cell.cid.toString();
    }

    public String getLac(SimSlot slot) {
        // Only 1..0xFFFF (1..65535) is reported as a LAC.
        return null == slot.cell || 0 >= slot.cell.lac || 0xFFFF < slot.cell.lac ?
                "N/A" : String.valueOf(slot.cell.lac);
    }

    void initRatLabels() {
        networkTypeLabels = ObjectUtils.newHashMap(
                "0", "WCDMA/GSM",
                "1", "GSM",
                "2", "WCDMA",
                "3", "GSM/WCDMA",
                "4", "CDMA/EvDo",
                "5", "CDMA",
                "6", "EvDo",
                "7", "GSM/WCDMA/CDMA/EvDo",
                "8", "LTE/ CDMA/EvDo",
                "9", "LTE/GSM/WCDMA",
                "10", "LTE/ CDMA/ EvDo/ GSM/WCDMA",
                "11", "LTE",
                "12", "LTE/WCDMA",
                "13", "TD-SCDMA",
                "14", "TD-SCDMA/WCDMA",
                "15", "TD-SCDMA/LTE",
                "16", "TD-SCDMA/GSM",
                "17", "TD-SCDMA,GSM/LTE",
                "18", "TD-SCDMA/GSM/WCDMA",
                "19", "TD-SCDMA/WCDMA/LTE",
                "20", "TD-SCDMA/GSM/WCDMA/LTE",
                "21", "TD-SCDMA/GSM/WCDMA/CDMA/EvDo",
                "22", "TD-SCDMA/LTE/CDMA/EvDo/GSM/WCDMA",
                "23", "NR 5G",
                "24", "NR 5G/LTE",
                "25", "NR 5G/LTE/CDMA/EvDo",
                "26", "NR 5G/LTE/GSM/WCDMA",
                "27", "NR 5G/LTE/WCDMA",
                "28", "NR 5G/LTE/WCDMA",
                "29", "NR 5G/LTE/TD-SCDMA",
                "30", "NR 5G/LTE/TD-SCDMA/GSM",
                "31", "NR 5G/LTE/TD-SCDMA/WCDMA",
                "32", "NR 5G/LTE/TD-SCDMA/GSM/WCDMA",
                "33", "NR 5G/LTE/TD-SCDMA/CDMA/EvDo/GSM/WCDMA"
        );
    }

    public String getHashedSubscriber(SimSlot slot) {
        // This reads the subscriber id afresh rather than using the cached slot.subscriberId.
        String subscriberId = (String) ReflectionHelper.invokeMethod(TelephonyManager.class,
                slot.getTelephonyManager(), "getSubscriberId", slot.subscriptionId);
        String serialNumber = null != slot.serialNumber ? slot.serialNumber :
                getSerialNumber(slot);

        String hashValue = "N/A";
        try {
            // Non-numeric ids such as "N/A", or a serial with letters, make BigDecimal throw, and
            // a zero subscriber makes the division throw. Both cases leave "N/A".
            BigDecimal subscriber = new BigDecimal(subscriberId);
            BigDecimal serial = new BigDecimal(serialNumber);
            // Rounding mode 3 is ROUND_FLOOR at 128 decimals. Subscriber 4 and serial 6 give 10/4
            // = 2.5 followed by 127 zeros, so the hashed text is "4" + "2.500…0" + "6".
            String formatted = String.format("%s%s%s", subscriber,
                    subscriber.add(serial).divide(subscriber, 128, 3), serial);

            byte paillierInput[] = formatted.getBytes();
            hashValue = CryptoHelper.digestHex("SHA-512", paillierInput);
        } catch (Exception e) {
        }

        return hashValue;
    }

    @Nullable
    public String getNetworkTypeLabel(String netTypeString) {
        return networkTypeLabels.get(netTypeString);
    }

    @NonNull
    public Set<Integer> getCellSlotIds() {
        Set<Integer> slotIds = new HashSet<>();

        List<CellRecord> cells = updateCellInfo(
                Arrays.asList(StatusCode.CODE_507.getCode(), StatusCode.CODE_517.getCode()));
        if (cells != null) {
            for (CellRecord cell : cells) {
                // The set holds the distinct positive MCCs of registered cells, not slot indices.
                if (cell.mcc > 0) {
                    slotIds.add(cell.mcc);
                }
            }
        }
        return slotIds;
    }

    public String getDataRoaming(SimSlot slot) {
        String roamingStatus = "N/A";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            TelephonyManager manager = slot.getTelephonyManager();
            roamingStatus = ObjectUtils.callOrDefaultLogged(() ->
                    (manager.isDataRoamingEnabled() ? "1" : "0"), "N/A");
        } else {
            Integer result = null;

            if (isDualSim()) {
                // This per-slot key uses slotIndex, unlike mobile_data, which uses subscriptionId.
                String prefKey = "data_roaming" + slot.slotIndex;
                result = ThreadHelper.callSafely(() -> Settings.Global.getInt(
                        Session.getContentResolver(), prefKey),
                        (error) -> Logger2.logObjects(error));
            } else {
                result = ThreadHelper.callSafely(() -> Settings.Global.getInt(
                        Session.getContentResolver(), Settings.Global.DATA_ROAMING),
                        (error) -> Logger2.logObjects(error));
            }

            if (null != result) {
                roamingStatus = "" + result;
            }
        }
        return roamingStatus;
    }

    // @return network type string (non-normalized)
    String getGsmNetworkType(int subscriptionId) {
        String result = null;

        String networkTypeList = SystemProperties.get("gsm.network.type", null);

        if (null != networkTypeList && !networkTypeList.isEmpty()) {
            String sim1Type = networkTypeList, sim2Type = null;
            String[] typeParts = networkTypeList.split(",");
            if (null != typeParts && 0 < typeParts.length) {
                sim1Type = typeParts[0];
                if (typeParts.length > 1) sim2Type = typeParts[1];
            }

            if (null != sim1Type || null != sim2Type) {
                synchronized (slots) {
                    int sims = slots.size();

                    // The part is chosen by the slot's position in map iteration, not by
                    // slotIndex: with "LTE,HSPA" the first slot iterated gets "LTE".
                    if (sims > 1) {
                        Iterator<SimSlot> iterator = slots.values().iterator();
                        int slotIndex = 0;
                        while (iterator.hasNext()) {
                            SimSlot slot = iterator.next();
                            // The Integer is unboxed, so ids compare by value. A slot with a null
                            // subscriptionId would throw here.
                            if (slot.subscriptionId == subscriptionId) {
                                if (slotIndex != 0) {
                                    result = sim2Type;
                                } else {
                                    result = sim1Type;
                                }
                                break;
                            }
                            slotIndex += 1;
                        }
                    } else if (sims == 1) {
                        // With a single slot the first non-empty part wins, so ",LTE" yields
                        // "LTE".
                        if (null != sim1Type && !sim1Type.isEmpty()) result = sim1Type;
                        else result = sim2Type;
                    }
                }
            }
        }

        return result;
    }

    public String getAirplaneMode(SimSlot slot) {
        return SystemSettings.isAirplaneModeOn(Session.getContext()) ? "YES" : "NO";
    }

    public static String getGenerationName(int rat) {
        switch (getRatCategory(rat)) {
            case 1:
                return "2G";
            case 2:
                return "3G";
            case 3:
                return "4G";
            case 4:
                return "5G";
            default:
                return "N/A";
        }
    }

    /**
     * Maps network type codes to generation classes 1-4 (2G to 5G).
     *
     * @param rat network type code.
     *
     * @return generation class 1-4, or 0 when unknown.
     */
    public static int getRatCategory(int rat) {
        // 0 covers an unknown type as well as unlisted codes such as 19.
        switch (rat) {
            case 1: // GPRS
            case 2: // EDGE
            case 4: // CDMA
            case 7: // 1xRTT
            case 11: // IDEN
            case 16: // GSM
                return 1;
            case 3: // UMTS
            case 5: // EVDO_0
            case 6: // EVDO_A
            case 8: // HSDPA
            case 9: // HSUPA
            case 10: // HSPA
            case 12: // EVDO_B
            case 14: // EHRPD
            case 15: // HSPAP
            case 17: // TD_SCDMA
                return 2;
            case 13: // LTE
            case 18: // IWLAN
                return 3;
            case 20: // NR
                return 4;
            default:
                return 0;
        }
    }

    /**
     * Maps a radio technology code read from {@link ServiceState} to a network type code.
     */
    public static int toInternalRatCode(int radioTech) {
        // Codes 4 and 5 both map to 4, 6 maps to 7, 13 and 14 swap (13→14, 14→13), and 19 or
        // anything unlisted gives 0.
        switch (radioTech) {
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 3;
            case 4:
            case 5:
                return 4;
            case 6:
                return 7;
            case 7:
                return 5;
            case 8:
                return 6;
            case 9:
                return 8;
            case 10:
                return 9;
            case 11:
                return 10;
            case 12:
                return 12;
            case 13:
                return 14;
            case 14:
                return 13;
            case 15:
                return 15;
            case 16:
                return 16;
            case 17:
                return 17;
            case 18:
                return 18;
            case 20:
                return 20;
            default:
                return 0;
        }
    }

    /**
     * Assigns a cell record to a slot that has no cell yet, preferring one with matching
     * MCC/MNC and network class.
     *
     * @param cell      the cell record.
     * @param cellInfo  the raw cell info text, kept as the source of the record.
     *
     * @return the slot the record was assigned to, or null.
     */
    @Nullable
    protected SimSlot matchSlot(CellRecord cell, String cellInfo) {
        Map<Integer, SimSlot> netTypeMap = new HashMap<>();

        synchronized (slots) {
            SimSlot candidate = null;

            for (SimSlot slot : slots.values()) {
                // A slot takes at most one cell until refreshSlots rebuilds the slot objects.
                if (null == slot.cell) {
                    int classNetType = null != slot.radioTech ? getRatCategory(slot.radioTech) : 0;
                    netTypeMap.put(classNetType, slot);

                    // The fallback candidate is the slot with the oldest lastUpdate among the
                    // slots that have no cell yet.
                    if (null == candidate || candidate.lastUpdate > slot.lastUpdate) {
                        candidate = slot;
                    }

                    if (slot.matchesMccMnc(cell.mcc, cell.mnc)) {
                        // This compares the slot's generation class (0-4) with the cell's
                        // radioType. A slot with an unknown RAT has class 0.
                        if (classNetType == cell.radioType) {
                            slot.bindCell(cell, cellInfo);
                            return slot;
                        }
                    }
                }
            }

            SimSlot result = netTypeMap.get(cell.radioType);
            // This path applies only when every slot lacks a cell and each has a distinct
            // generation class. Two slots of the same class collapse into one map entry, which
            // makes the sizes differ.
            if (netTypeMap.size() == slots.size() && null != result) {
                result.bindCell(cell, cellInfo);
                return result;
            } else if (null != candidate) {
                // This assigns the cell without bindCell, so lastUpdate, cellSource and dbm keep
                // their previous values.
                candidate.cell = cell;
                return candidate;
            }
        }

        return null;
    }

    private SimSlotCollector() {
        register(StatusCode.CODE_107, this::getImei);
        register(StatusCode.CODE_108, this::getImei);
        register(StatusCode.CODE_501, this::getSimState);
        register(StatusCode.CODE_502, this::getRatName);
        register(StatusCode.CODE_503, this::getArfcn);
        register(StatusCode.CODE_504, this::getNotAvailable);
        register(StatusCode.CODE_505, this::getNotAvailable);
        register(StatusCode.CODE_506, this::getMobileDataState);
        register(StatusCode.CODE_507, this::getMcc);
        register(StatusCode.CODE_508, this::getMnc);
        register(StatusCode.CODE_509, this::getSubscriberId);
        register(StatusCode.CODE_510, this::getPreferredNetworkMode);
        register(StatusCode.CODE_521, this::getCellId);
        register(StatusCode.CODE_523, this::getSerialNumber);
        register(StatusCode.CODE_525, this::getLac);
        register(StatusCode.CODE_527, this::getHashedSubscriber);
        register(StatusCode.CODE_541, this::getDataRoaming);

        register(StatusCode.CODE_511, this::getSimState);
        register(StatusCode.CODE_512, this::getRatName);
        register(StatusCode.CODE_513, this::getArfcn);
        register(StatusCode.CODE_514, this::getNotAvailable);
        register(StatusCode.CODE_515, this::getNotAvailable);
        register(StatusCode.CODE_516, this::getMobileDataState);
        register(StatusCode.CODE_517, this::getMcc);
        register(StatusCode.CODE_518, this::getMnc);
        register(StatusCode.CODE_519, this::getSubscriberId);
        register(StatusCode.CODE_520, this::getPreferredNetworkMode);
        register(StatusCode.CODE_522, this::getCellId);
        register(StatusCode.CODE_524, this::getSerialNumber);
        register(StatusCode.CODE_526, this::getLac);
        register(StatusCode.CODE_528, this::getHashedSubscriber);
        register(StatusCode.CODE_542, this::getDataRoaming);

        register(StatusCode.CODE_529, this::getCellSignals);
        register(StatusCode.CODE_540, this::getApnSummary);

        register(StatusCode.CODE_550, this::getAirplaneMode);

        register(StatusCode.CODE_122, this::getTypeAllocationCode);

        // keys collected even without a SIM slot
        simOnlyKeys = new HashSet<>();
        simOnlyKeys.add(StatusCode.CODE_529.getCode());
        simOnlyKeys.add(StatusCode.CODE_540.getCode());
        simOnlyKeys.add(StatusCode.CODE_550.getCode());
        simOnlyKeys.add(StatusCode.CODE_122.getCode());

        // keys read from the primary slot, all others from the secondary one
        slotKeys = new HashSet<>();
        slotKeys.add(StatusCode.CODE_107.getCode());
        slotKeys.add(StatusCode.CODE_501.getCode());
        slotKeys.add(StatusCode.CODE_502.getCode());
        slotKeys.add(StatusCode.CODE_503.getCode());
        slotKeys.add(StatusCode.CODE_504.getCode());
        slotKeys.add(StatusCode.CODE_505.getCode());
        slotKeys.add(StatusCode.CODE_506.getCode());
        slotKeys.add(StatusCode.CODE_507.getCode());
        slotKeys.add(StatusCode.CODE_508.getCode());
        slotKeys.add(StatusCode.CODE_509.getCode());
        slotKeys.add(StatusCode.CODE_510.getCode());
        slotKeys.add(StatusCode.CODE_521.getCode());
        slotKeys.add(StatusCode.CODE_523.getCode());
        slotKeys.add(StatusCode.CODE_525.getCode());
        slotKeys.add(StatusCode.CODE_527.getCode());
        slotKeys.add(StatusCode.CODE_541.getCode());

        firstSlotKeys = new HashSet<>();
        firstSlotKeys.add(StatusCode.CODE_504.getCode());
        firstSlotKeys.add(StatusCode.CODE_505.getCode());

        secondSlotKeys = new HashSet<>();
        secondSlotKeys.add(StatusCode.CODE_514.getCode());
        secondSlotKeys.add(StatusCode.CODE_515.getCode());

        ratNames = new HashMap<>();
        ratNames.put(1, "GPRS");
        ratNames.put(2, "EDGE");
        ratNames.put(4, "CDMA");
        ratNames.put(7, "1xRTT");
        ratNames.put(11, "IDEN");
        ratNames.put(3, "UMTS");
        ratNames.put(5, "EVDO_0");
        ratNames.put(6, "EVDO_A");
        ratNames.put(8, "HSDPA");
        ratNames.put(9, "HSUPA");
        ratNames.put(10, "HSPA");
        ratNames.put(12, "EVDO_B");
        ratNames.put(14, "EHRPD");
        ratNames.put(15, "HSPAP");
        ratNames.put(13, "LTE");
        ratNames.put(16, "GSM");
        ratNames.put(17, "TD_SCDMA");
        ratNames.put(18, "IWLAN");
        ratNames.put(20, "NR");

        ratCodes = new HashMap<>();
        // The RAT names are unique, so the inverse map loses no entries.
        for (Map.Entry<Integer, String> rat : ratNames.entrySet()) {
            ratCodes.put(rat.getValue(), rat.getKey());
        }

        // normalizeSimState is static but reads this map, so the singleton must exist before it is
        // called.
        simStateCodes = new HashMap<>();
        simStateCodes.put("ABSENT", 1);
        simStateCodes.put("PIN_REQUIRED", 2);
        simStateCodes.put("PUK_REQUIRED", 3);
        simStateCodes.put("NETWORK_LOCKED", 4);
        simStateCodes.put("READY", 5);
        simStateCodes.put("NOT_READY", 6);
        simStateCodes.put("PERM_DISABLED", 7);
        simStateCodes.put("CARD_IO_ERROR", 8);
        simStateCodes.put("CARD_RESTRICTED", 9);

        initRatLabels();

        slots = new ConcurrentHashMap<>();
        // Listener callbacks and collect touch this set from different threads.
        pendingKeys = new ConcurrentSkipListSet<>();

        // Requesting any of these keys resets and fills cellSignals during updateCellInfo.
        reportKeys = new ConcurrentSkipListSet<>();
        reportKeys.add(StatusCode.CODE_504.getCode());
        reportKeys.add(StatusCode.CODE_514.getCode());
        reportKeys.add(StatusCode.CODE_529.getCode());

        // This runs last: detectDualSim needs telephonyManager, and slot creation needs the RAT
        // maps above.
        initTelephony();
    }

    protected void initTelephony() {
        if (telephonyManager == null) {
            telephonyManager = (TelephonyManager) Session.getSystemService("phone");
        }

        if (subscriptionManager == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            subscriptionManager = (SubscriptionManager) Session.getSystemService("telephony_subscription_service");
        }

        detectDualSim();
    }
}
