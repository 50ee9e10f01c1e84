/*
 * Builds a hardware-topic request whose detail values are the cached entries for the topic's
 * frequency card keys rather than its detail card texts.
 */
package selvolix.smartalytics.insights;

import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.eval.model.topic.HardwareTopic;
import selvolix.smartalytics.eval.model.topic.TopicsLot;

public class HardwareInsights extends TopicInsights {

    public HardwareInsights() {
        super(TopicsLot.createTopic("hardwareTopic", 1, 1, 1));
    }

    @Override
    protected String detailParams() {
        return cardParams(ObjectUtils.newVector(((HardwareTopic)topic).freqCardKeys));
    }
}
