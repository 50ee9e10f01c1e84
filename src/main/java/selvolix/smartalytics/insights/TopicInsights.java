/*
 * Builds a topic screen's request from device info, the topic's stats grid, cached values of its
 * detail cards, optional named card values and the results of its evaluation items. Subclasses set
 * paramNames or override detailParams to change which card values are sent.
 */
package selvolix.smartalytics.insights;

import selvolix.smartalytics.app2.items.model.BaseItem;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.eval.model.net.AiInsightReqData;
import selvolix.smartalytics.eval.model.topic.DeviceTopic;
import selvolix.smartalytics.evaluation.items.EvalItem;

import java.util.ArrayList;
import java.util.List;

public class TopicInsights implements InsightParamSource {

    public DeviceTopic topic;
    /**
     * Card keys read live through collectParams; null means none are read.
     */
    protected String[] paramNames;

    public TopicInsights(DeviceTopic topic) {
        this.topic = topic;
    }

    @Override
    public void fillParameters(AiInsightReqData data) {
        // Detail values are read from the shared map before collectParams adds this topic's named
        // values, so values collected here reach cardParams only in later requests.
        StringBuilder params = new StringBuilder();
        //add dev info
        params.append(deviceInfo());
        //add stats info
        appendStats(params);
        //add detail cards data
        params.append(detailParams());
        //add selected params for each screen
        if (paramNames != null) params.append(collectParams(paramNames));

        List<EvalItem> tests = new ArrayList<>();

        for (EvalItem dt: topic.evalItems)
            tests.add(dt);

        appendTests(tests, params);
        data.setParameters(params.toString());
        Logger2.logObjects(">tpinsbld params", data.getParameters());
    }

    protected String detailParams() {
        List<String> detailKeys = new ArrayList<>();
        // Each detail card's text is used as the lookup key into the shared value map.
        for (BaseItem item: topic.detailCards)
            detailKeys.add(item.getText());

        return cardParams(detailKeys);
    }

    protected void appendStats(StringBuilder c) {
        try {
            // Stats are initialised before the grid is read. Each row holds a label then its
            // content; rows whose content is 300 characters or longer are left out, and a failing
            // row is skipped without stopping the rest.
            topic.initStats();
            String content;

            for (int i = 0; i < topic.statsGridContent.length; i++) {
                try {
                    content = topic.statsGridContent[i][1];

                    if (content.length() < 300)
                        c.append(formatLine(topic.statsGridContent[i][0], content));
                }
                catch (Throwable t) {
                    Logger2.logException("tpinsbld fill stats threw ", t);
                }
            }
        }
        catch (Throwable t3) {
            Logger2.logException("tpinsbld fill stats threw ", t3);
        }
    }
}
