/*
 * Builds the dashboard request from a broad set of live card values and the results of every
 * registered evaluation card, and appends them to whatever parameters the base request already
 * holds. It replaces the topic fill, so no device info, stats grid or detail card values are sent.
 * Each collected value is also stored in the shared insight value map, which later topic requests
 * read back through cardParams.
 */
package selvolix.smartalytics.insights;

import selvolix.smartalytics.eval.model.net.AiInsightReqData;
import selvolix.smartalytics.eval.model.topic.TopicsLot;
import selvolix.smartalytics.cards.EvaluationRegistry;

public class DashboardInsights extends TopicInsights {

    public DashboardInsights() {
        super(TopicsLot.createTopic("internetTopic", 1, 1, 1));
    }

    @Override
    public void fillParameters(AiInsightReqData data) {
        StringBuilder params = new StringBuilder(data.getParameters());

        params.append(
                collectParams(
                        "Remaining energy", "Battery Level", "Battery autonomy",
                        "Battery health", "Battery temperature", "Battery voltage",
                        "Current", "Battery max available capacity", "Battery remaining capacity",

                        "Free memory", "Memory load",

                        "Storage load", "Free storage", "Sd card load", "Sd card free space",

                        "Alarm ring volume", "Ring volume", "Conversation volume", "Media volume",

                        "Screen brightness", "Current connection", "Airplane mode", "Operator name",
                        "Internet service setting", "Cellular signal", "Traffic", "Radio settings",
                        "Roaming", "Sim status", "Wifi radio band", "Signal level",
                        "Wifi speed", "Wifi on", "Wifi name", "Wifi Type", "Internet Provider",

                        "Bluetooth status", "Bluetooth connected", "Bluetooth device names",

                        "GPS status", "GPS time", "GPS location", "Location provider ",

                        "shitver", "spookSpyLevel", "radioVer", "kerver"
                )
        );

        // Tests are added after the card lines, so the parameters end with the JSON test array.
        appendTests(EvaluationRegistry.getCards(), params);

        data.setParameters(params.toString());
    }
}
