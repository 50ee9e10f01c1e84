/*
 * Walks an XmlPullParser one event at a time and turns each domain-config element into a
 * DomainConfig, filled from the text of its domain and pin children. The name of the last start
 * tag is remembered so that a text event goes to the right list, and every end tag clears it. Only
 * complete configs are returned, and a parse error ends the walk early.
 */
package selvolix.smartalytics.pinning;

import androidx.annotation.NonNull;

import selvolix.smartalytics.core.logging.Logger2;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class DomainConfigParser {

    @NonNull
    public static List<DomainConfig> parseDomainConfigs(XmlPullParser parser) {

        List<DomainConfig> ret = new ArrayList<>();
        DomainConfig currentConfig = null;
        String prev = null;
        try {
            // the parser is expected to be positioned at the start of the document
            int eventType = XmlPullParser.START_DOCUMENT;
            while(eventType != XmlPullParser.END_DOCUMENT){
                // The name is read before next() advances. Text events have no name, which is why
                // text is routed by prev instead.
                String name = parser.getName();

                switch (eventType){

                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        // A nested or repeated domain-config start tag discards any config still
                        // in progress.
                        if("domain-config".equals(name))
                            currentConfig = new DomainConfig();
                        prev = name;
                        break;
                    case XmlPullParser.TEXT:
                        // Text outside a domain-config is ignored, and so is text after an end
                        // tag, such as whitespace between elements.
                        if(currentConfig == null || prev == null)
                            break;

                        // The text is stored as-is, without trimming.
                        String val = parser.getText();
                        switch (prev){
                            case "domain":
                                currentConfig.domains.add(val);
                                break;
                            case "pin":
                                currentConfig.pins.add(val);
                                break;
                        }
                        break;
                    case XmlPullParser.END_TAG:

                        if("domain-config".equals(name)){
                            // Example:
                            // <domain-config><domain>h</domain><pin>p</pin></domain-config> yields
                            // one config with domains [h] and pins [p]. A config with no pin
                            // element is dropped.
                            if(currentConfig != null && currentConfig.isValid()){
                                Logger2.logDebug(currentConfig.toString());
                                ret.add(currentConfig);
                            }
                            currentConfig = null;
                            prev = null;
                        } else{
                            prev = null;
                        }
                        break;
                }

                eventType = parser.next();
            }
        } catch (Exception e) {
            // a parse error ends parsing; the configs completed so far are returned
        }

        return ret;
    }
}
