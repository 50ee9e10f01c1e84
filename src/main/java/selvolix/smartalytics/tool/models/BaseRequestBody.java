package selvolix.smartalytics.tool.models;

import selvolix.smartalytics.tool.core.LicenseManager;
import selvolix.smartalytics.tool.core.TimeKeeper;
import selvolix.smartalytics.tool.models.data.UploadRecord;

import com.google.gson.annotations.SerializedName;

/**
 * The BaseRequestBody is the basic body skeleton for upload requests.
 */
public class BaseRequestBody {

    @SerializedName("smID")
    protected String smId;

    @SerializedName("brand")
    protected String brand;

    @SerializedName("model")
    protected String model;

    @SerializedName("imei1")
    protected String imei1;

    @SerializedName("imei2")
    protected String imei2;

    @SerializedName("cpuModel")
    protected String cpuModel;

    @SerializedName("timezone")
    protected String timezone;

    @SerializedName("agreementVersion")
    protected String agreementVersion;

    @SerializedName("timestamp")
    protected String timestamp;

    @SerializedName("license")
    protected String license;

    /**
     * Leaves every field null. The setters fill all fields except smId and license.
     */
    public BaseRequestBody() {

    }

    /**
     * Only the device fields come from the record. timestamp and license are taken at construction
     * time, so a body built later carries a later timestamp.
     */
    public BaseRequestBody(final UploadRecord record) {
        smId = record.getSmID();
        brand = record.getBrand();
        model = record.getModel();
        imei1 = record.getImei1();
        imei2 = record.getImei2();
        cpuModel = record.getCpuModel();
        timezone = record.getTimezone();
        agreementVersion = record.getAgreementVersion();
        // Epoch milliseconds as decimal text, for example "1500".
        timestamp = Long.toString(TimeKeeper.getUtcTimeMillis());
        license = LicenseManager.getLicenseKey();
    }

    /**
     * Wraps the name in quotes and adds a colon, for example "brand" becomes "brand":. The name is
     * not escaped, so quotes inside it pass through.
     */
    public static String jsonKey(final String name) {
        return new StringBuilder().append(String.format("\"%s\":", name)).toString();
    }

    public void setAgreementVersion(final String agreementVersion) {
        this.agreementVersion = agreementVersion;
    }

    public void setBrand(final String brand) {
        this.brand = brand;
    }

    public void setCpuModel(final String cpuModel) {
        this.cpuModel = cpuModel;
    }

    public void setImei1(final String imei1) {
        this.imei1 = imei1;
    }

    public void setImei2(final String imei2) {
        this.imei2 = imei2;
    }

    public void setModel(final String model) {
        this.model = model;
    }

    public void setTimestamp(final String time) {
        this.timestamp = time;
    }

    public void setTimezone(final String timezone) {
        this.timezone = timezone;
    }

    /** device name of the v4 smid request */
    @SerializedName("deviceName")
    protected String deviceName;

    /** UTC offset of the device's time zone in millis, as text (v4 smid request) */
    @SerializedName("timeOffset")
    protected String timeOffset;

    /** device identifier of the v4 smid request */
    @SerializedName("identifier")
    protected String identifier;

    public void setDeviceName(final String deviceName) {
        this.deviceName = deviceName;
    }

    public void setImei(final String imei) {
        this.imei1 = imei;
    }

    public void setTimeZone(final String timezone) {
        this.timezone = timezone;
    }

    public void setTimeOffset(final String timeOffset) {
        this.timeOffset = timeOffset;
    }

    public void setIdentifier(final String identifier) {
        this.identifier = identifier;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("BaseRequestBody{");
        sb.append("smID='").append(smId).append('\'');
        sb.append(", brand='").append(brand).append('\'');
        sb.append(", model='").append(model).append('\'');
        sb.append(", imei1='").append(imei1).append('\'');
        sb.append(", imei2='").append(imei2).append('\'');
        sb.append(", cpuModel='").append(cpuModel).append('\'');
        sb.append(", timestamp='").append(timestamp).append('\'');
        sb.append(", timezone='").append(timezone).append('\'');
        sb.append(", license='").append(license).append('\'');
        sb.append(", agreementVersion='").append(agreementVersion).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
