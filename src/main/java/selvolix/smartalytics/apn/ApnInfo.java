/*
 * Holds one APN entry: a description, the mobile country and network codes, and the APN name, each
 * set through its own setter and joined into one line by toString.
 */
package selvolix.smartalytics.apn;

public class ApnInfo {

    protected String description;
    protected String mcc;
    protected String mnc;
    protected String apn;

    public void setApn(String apn) {
        this.apn = apn;
    }

    public void setMcc(String mcc) {
        this.mcc = mcc;
    }

    public void setMnc(String mnc) {
        this.mnc = mnc;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        // A field that was never set prints as the text null, so an entry with only the APN set
        // renders as "APN x [null-null]: null".
        return String.format("APN %s [%s-%s]: %s" , apn, mcc , mnc , description);
    }
}
