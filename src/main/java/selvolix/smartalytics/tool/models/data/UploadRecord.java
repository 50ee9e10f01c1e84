/*
 * Persisted ObjectBox entity for one upload batch, holding device and consent details, a creation
 * timestamp and two to-many links, one to key records and one to sampling run records.
 * fillInMissingData completes the device fields from SupervisorAgent and TermsManager. getKeysJson
 * flattens the linked keys into a JSON map. persistSample stores a new key, links it and a
 * sampling run, then saves this record so that the cursor writes both relations.
 */
package selvolix.smartalytics.tool.models.data;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import selvolix.smartalytics.convert.Formats;
import selvolix.smartalytics.time.LocalStorage;
import selvolix.smartalytics.battery.SystemMeasurement;
import selvolix.smartalytics.tool.core.SupervisorAgent;
import selvolix.smartalytics.tool.core.TimeKeeper;
import selvolix.smartalytics.tool.core.terms.TermsManager;

import com.google.gson.JsonObject;

import io.objectbox.BoxStore;
import io.objectbox.annotation.Entity;
import io.objectbox.relation.ToMany;

@Entity
public class UploadRecord {
    /**
     * Set by the cursor when the record is put; the ToMany relations below need it to reach the
     * store.
     */
    transient BoxStore __boxStore;

    protected long id;

    protected String smID;

    protected String imei1;
    protected String imei2;

    protected String brand;
    protected String model;
    protected String cpuModel;

    protected String timezone;
    protected String agreementVersion;

    protected Long creationTime;

    /**
     * Both lists are bound to the relation descriptors in UploadRecord_, which decide how each one
     * is stored.
     */
    protected ToMany<KeyRecord> keys = new ToMany<>(this, selvolix.smartalytics.tool.models.data.UploadRecord_.keys);
    protected ToMany<SamplingRunRecord> samplingRecords= new ToMany<>(this, selvolix.smartalytics.tool.models.data.UploadRecord_.samplingRecords);

    /**
     * For ObjectBox usage: default constructor.
     */
    public UploadRecord() {}

    /**
     * Creates a record stamped with the current UTC time.
     */
    public UploadRecord(String smID, String brand, String model, String cpuModel, String timezone, String agreementVersion) {
        this.smID = smID;
        this.brand = brand;
        this.model = model;
        this.cpuModel = cpuModel;
        this.timezone = timezone;
        this.agreementVersion = agreementVersion;
        this.creationTime = TimeKeeper.getUtcTimeMillis();
    }

    /**
     * Fills in a missing smID and agreement version and refreshes the IMEIs from the device.
     *
     * @return true, if the smID is valid.
     */
    public boolean fillInMissingData() {
        if(this.smID == null) {
            this.smID = SupervisorAgent.getSmId();
        }
        // An IMEI is replaced when none is stored yet, or when the device reports a different
        // non-null value. A null device reading therefore never wipes a stored IMEI, while an
        // empty slot takes whatever the device returns, null included.
        String i1 = SupervisorAgent.getDeviceInfo().getImei();
        if(this.imei1 == null || (i1 != null && !imei1.equals(i1))) {
            this.imei1 = i1;
        }
        String i2 = SupervisorAgent.getImeiForSlot(1);
        if(this.imei2 == null || (i2 != null && !imei2.equals(i2))) {
            this.imei2 = i2;
        }
        if(this.agreementVersion == null || this.agreementVersion.isEmpty()) {
            this.agreementVersion = TermsManager.getAcceptedVersion();
        }
        // The result depends only on the smID check; a null IMEI or agreement version does not
        // make it false.
        return SystemMeasurement.isValidHash(smID);
    }


    public long getId() {
        return id;
    }

    public ToMany<KeyRecord> getKeys() {
        return keys;
    }

    @NonNull
    public JsonObject getKeysJson(@Nullable KeyRecord additionalIfNotExists) {
        JsonObject outer = new JsonObject();
        // The extra key goes in first, so a linked key with the same secret id overwrites it,
        // because JsonObject.addProperty replaces a member of the same name. For example, extra
        // (7, "a") and linked (7, "b") give {"7":"b"}.
        if(additionalIfNotExists != null && !keys.contains(additionalIfNotExists)) {
            outer.addProperty(String.valueOf(additionalIfNotExists.getSecretId()), additionalIfNotExists.getKey());
        }
        for (KeyRecord record : keys) {
            outer.addProperty(String.valueOf(record.getSecretId()), record.getKey());
        }
        return outer;
    }

    public ToMany<SamplingRunRecord> getSamplingRecords() {
        return samplingRecords;
    }


    public String getSmID() {
        return smID;
    }

    public void setSmID(String smID) {
        this.smID = smID;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getImei1() {
        return imei1;
    }

    public String getImei2() {
        return imei2;
    }

    public void setImei1(String imei1) {
        this.imei1 = imei1;
    }

    public void setImei2(String imei2) {
        this.imei2 = imei2;
    }

    public Long getCreationTime() {
        return creationTime;
    }

    public String getCpuModel() {
        return cpuModel;
    }

    public void setCpuModel(String cpuModel) {
        this.cpuModel = cpuModel;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public String getAgreementVersion() {
        return agreementVersion;
    }

    public void setAgreementVersion(String agreementVersion) {
        this.agreementVersion = agreementVersion;
    }

    public void persistSample(SamplingRunRecord recData, KeyRecord newKey) {
        // The key is put on its own first, so it is stored even when it is already linked; the
        // contains check then keeps the relation from holding it twice.
        LocalStorage.getBox(KeyRecord.class).put(newKey);

        if (!this.getKeys().contains(newKey)) {
            this.getKeys().add(newKey);
        }
        this.getSamplingRecords().add(recData);

        // Putting this record is what writes the pending relation changes, since the cursor
        // applies both ToMany lists after storing the row.
        LocalStorage.getBox(UploadRecord.class).put(this);
    }


    public void setKeys(ToMany<KeyRecord> keys) {
        this.keys = keys;
    }

    public void setSamplingRecords(ToMany<SamplingRunRecord> samplingRecords) {
        this.samplingRecords = samplingRecords;
    }

    public void setCreationTime(Long creationTime) {
        this.creationTime = creationTime;
    }

    @NonNull
    @Override
    public String toString() {
        return "UpRec#" + this.id + " agr " + this.agreementVersion + " @"+ Formats.formatTimeDate(this.creationTime)
                + " imei1=" + this.imei1
                ;
    }
}
