/*
 * Collects APN entries for one mobile country code and a set of network codes from
 * /etc/apns-conf.xml. The constructor only opens the file. Callers must run the inherited
 * parseAll, which feeds each pull event to handleEvent, before getApns returns anything.
 */
package selvolix.smartalytics.carrier;

import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.apn.ApnInfo;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class ApnParser extends XmlParser {

    protected List<ApnInfo> apns;
    protected String mcc;
    /**
     * Exact strings compared against each entry's mnc attribute.
     */
    protected List<String> mncs;

    public ApnParser(String mcc, List<String> mncs) {
        this.mcc = mcc;
        this.mncs = mncs;
        this.apns = new ArrayList<>();

        loadFile("/etc/apns-conf.xml", "UTF-8");
    }

    @Override
    public void handleEvent(int eventType) {
        try {
            if (eventType == XmlPullParser.START_TAG) {
                if ("apn".equals(parser.getName())) {
                    String mcc = parser.getAttributeValue("", "mcc");
                    String mnc = parser.getAttributeValue("", "mnc");

                    // Entries whose mcc differs or whose mnc is not listed are skipped, and a
                    // missing attribute reads as null and matches no non-null mcc. If the stored
                    // mcc is null, the equals call throws and is logged below, and no entry is
                    // collected.
                    if (!this.mcc.equals(mcc) || !mncs.contains(mnc)) {
                        return;
                    }
                    ApnInfo apnInfo = new ApnInfo();
                    apns.add(apnInfo);

                    apnInfo.setMcc(mcc);
                    apnInfo.setMnc(mnc);

                    apnInfo.setApn(parser.getAttributeValue("", "apn"));
                    // The carrier attribute becomes the description; attributes beyond these four
                    // are not read.
                    apnInfo.setDescription(parser.getAttributeValue("", "carrier"));
                }
            }
        } catch (Exception e) {
            Logger2.logDebug("et " + eventType + " :" + e.toString());
        }
    }

    public List<ApnInfo> getApns() {
        return apns;
    }
}
