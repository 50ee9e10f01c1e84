/*
 * Builds the phone-tests request from device info, the Android version and the results of every
 * registered evaluation card, without any card values.
 */
package selvolix.smartalytics.insights;

import selvolix.smartalytics.eval.model.net.AiInsightReqData;
import selvolix.smartalytics.cards.EvaluationRegistry;
import selvolix.smartalytics.battery.DeviceInfo2;

public class PhoneTestsInsights implements InsightParamSource {

    @Override
    public void fillParameters(AiInsightReqData data) {
        StringBuilder params = new StringBuilder();
        params.append(deviceInfo());
        params.append(formatLine("Android version", DeviceInfo2.getAndroidVersion()));

        appendTests(EvaluationRegistry.getCards(), params);

        data.setParameters(params.toString());
    }
}
