/*
 * Builds a battery-topic request that also sends live values for screen brightness, GPS,
 * Bluetooth, radio type and Wi-Fi type.
 */
package selvolix.smartalytics.insights;

import selvolix.smartalytics.eval.model.topic.TopicsLot;

public class BatteryInsights extends TopicInsights {

    public BatteryInsights() {
        super(TopicsLot.createTopic("batteryTopic", 1, 1, 1));
        paramNames = new String[] { "Screen brightness", "GPS status", "Bluetooth status", "Radio type", "Wifi Type" };
    }
}
