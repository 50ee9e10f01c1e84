/*
 * Persistent record, stored by ObjectBox, that holds four string fields: smId, smToken, imei and
 * cpuModel.
 */
package selvolix.smartalytics.tool.models.data;

import io.objectbox.annotation.Entity;

@Entity
public class PrerequisiteDataRecord {

    /**
     * Stays 0 until the record is first stored. The cursor's put then writes the assigned id back
     * here.
     */
    protected long id;

    private String smId;

    private String smToken;

    private String imei;

    private String cpuModel;

    public PrerequisiteDataRecord() {
    }

    /**
     * smId and smToken stay null here. Null strings are left out when the record is stored.
     */
    public PrerequisiteDataRecord(String imei, String cpuModel) {
        this.imei = imei;
        this.cpuModel = cpuModel;
    }

    public String getCpuModel() {
        return cpuModel;
    }

    public String getImei() {
        return imei;
    }

    public String getSmId() {
        return smId;
    }

    public String getSmToken() {
        return smToken;
    }

    public void setCpuModel(String cpuModel) {
        this.cpuModel = cpuModel;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setSmId(String smId) {
        this.smId = smId;
    }

    public void setSmToken(String smToken) {
        this.smToken = smToken;
    }

    @Override
    public String toString() {
        // smToken appears under the label token. Any null field prints as null inside the quotes.
        return "PrerequisiteData{" +
                "smId='" + smId + '\'' +
                ", token='" + smToken + '\'' +
                ", imei='" + imei + '\'' +
                ", cpuModel='" + cpuModel + '\'' +
                '}';
    }
}
