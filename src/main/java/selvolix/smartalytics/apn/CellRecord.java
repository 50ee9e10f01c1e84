/*
 * Turns Android cell info for GSM, WCDMA and LTE cells into one flat record of network codes, cell
 * id, area code, channel number and signal readings. Each factory reads the cell identity through
 * public getters. It reads the channel number and one extra signal value from non-public framework
 * fields by name through ReflectionHelper. It fills the signal values only when the
 * signal-strength object is present. When debug mode is on, logSignal writes each filled record to
 * the log as a one-line summary.
 */
package selvolix.smartalytics.apn;

import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthWcdma;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.util.ReflectionHelper;

/**
 * Represents info about a cell and its signal strength.
 */
public class CellRecord {

    /**
     * Set by the factories to 1 for GSM, 2 for WCDMA and 3 for LTE; toString adds one to get the
     * generation label.
     */
    public int radioType;
    public int mcc;
    public int mnc;
    /**
     * Boxed, like arfcn and bitErrorRate, so that a value can be absent.
     */
    public Integer cid;
    public int lac;
    /**
     * Filled from mArfcn, mUarfcn or mEarfcn depending on the radio type.
     */
    public Integer arfcn;

    /**
     * dbm and asuLevel stay 0 when the cell info carries no signal-strength object.
     */
    public int dbm;
    public int asuLevel;

    /**
     * For LTE cells this receives the signal's mRsrq field instead of a bit error rate.
     */
    public Integer bitErrorRate;

    public CellRecord(int radioType, int mcc, int mnc, Integer cid, int lac, Integer arfcn) {
        this.radioType = radioType;
        this.mcc = mcc;
        this.mnc = mnc;
        this.cid = cid;
        this.lac = lac;
        this.arfcn = arfcn;
    }

    /**
     * Converts a GSM {@link CellInfoGsm} to a CellRecord.
     */
    @Nullable
    @RequiresApi(api = 18)
    public static CellRecord fromGsm(CellInfoGsm cellInfo) {
        CellIdentityGsm cid = cellInfo.getCellIdentity();
        // The channel number is read from a field by name through ReflectionHelper instead of a
        // public getter, and is cast from the helper's result.
        Integer arfcn = (Integer)ReflectionHelper.getField(CellIdentityGsm.class, cid, "mArfcn");
        CellRecord ret = new CellRecord(1, cid.getMcc(), cid.getMnc(), cid.getCid(), cid.getLac(),
                                        arfcn);

        CellSignalStrengthGsm signal = cellInfo.getCellSignalStrength();
        // Without a signal object the record is still returned, with only its identity fields
        // filled.
        if( signal != null ) {
            ret.dbm = signal.getDbm();
            ret.asuLevel = signal.getAsuLevel();
            ret.bitErrorRate = (Integer)ReflectionHelper.getField(CellSignalStrengthGsm.class,
                                                                  signal, "mBitErrorRate");
            logSignal("2G", ret, cellInfo, ret.dbm, ret.asuLevel);
        }
        return ret;
    }

    @Override
    public String toString() {
        // The generation is radioType plus one, so GSM (1) prints "2G" and LTE (3) prints "4G".
        // mcc and mnc are joined with no separator, so 262 and 1 print as "2621".
        return (radioType + 1) + "G cell [" + mcc + mnc + " id=" + cid + " lac=" + lac;
    }

    /**
     * Converts a WCDMA {@link CellInfoWcdma} to a CellRecord.
     */
    @Nullable
    @RequiresApi(api = 18)
    public static CellRecord fromWcdma(CellInfoWcdma cellInfo) {
        CellIdentityWcdma cid = cellInfo.getCellIdentity();
        Integer arfcn = (Integer)ReflectionHelper.getField(CellIdentityWcdma.class, cid, "mUarfcn");
        CellRecord ret = new CellRecord(2, cid.getMcc(), cid.getMnc(), cid.getCid(), cid.getLac(),
                                        arfcn);

        CellSignalStrengthWcdma signal = cellInfo.getCellSignalStrength();

        if( signal != null ) {
            ret.dbm = signal.getDbm();
            ret.asuLevel = signal.getAsuLevel();
            ret.bitErrorRate = (Integer)ReflectionHelper.getField(CellSignalStrengthWcdma.class,
                                                                  signal, "mBitErrorRate");
            logSignal("3G", ret, cellInfo, ret.dbm, ret.asuLevel);
        }
        return ret;
    }

    public static CellRecord fromCdma(CellInfoCdma cellInfo) {
        return null;
    }

    /**
     * Converts an LTE {@link CellInfoLte} to a CellRecord.
     */
    @Nullable
    public static CellRecord fromLte(CellInfoLte cellInfo) {
        CellIdentityLte cid = cellInfo.getCellIdentity();
        Integer arfcn = (Integer)ReflectionHelper.getField(CellIdentityLte.class, cid, "mEarfcn");
        // The LTE cell identity and tracking area code go into the cid and lac fields used for the
        // other radio types.
        CellRecord ret = new CellRecord(3, cid.getMcc(), cid.getMnc(), cid.getCi(), cid.getTac(),
                                        arfcn);

        CellSignalStrengthLte signal = cellInfo.getCellSignalStrength();
        if( signal != null ) {
            ret.dbm = signal.getDbm();
            ret.asuLevel = signal.getAsuLevel();
            ret.bitErrorRate = (Integer)ReflectionHelper.getField(CellSignalStrengthLte.class,
                                                           signal, "mRsrq");
            logSignal("4G", ret, cellInfo, ret.dbm, ret.asuLevel);
        }
        return ret;
    }

    @RequiresApi(api = 18)
    protected static void logSignal(String networkType, CellRecord cell, CellInfo cellInfo,
                                    int dbm, int asuLevel) {
        // The summary string is not built at all outside debug sessions.
        if( !Session.isDebug() ) return;

        StringBuilder sb = new StringBuilder("SIGNAL ");
        sb.append(networkType)
                .append(" |").append(cell.mcc)
                .append("_").append(cell.mnc)
                .append(" : ").append(dbm).append(" dBm")
                .append(" (").append(asuLevel).append( " ASU ) / ")
                .append(" cell[").append(cell.cid).append(" ]");

        // Marks the cell the device is registered on.
        if( cellInfo.isRegistered() ) sb.append(" *R* - ");
        Logger2.logObjects(new Object[]{sb.toString()});
    }

}
