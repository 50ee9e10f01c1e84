/*
 * Sets the report period from a feature descriptor whose value is a number of hours, and resets it
 * to 0 when the feature is disabled.
 */
package selvolix.smartalytics.tool.core.config;

import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.reporting.ReportManager;
import selvolix.smartalytics.tool.models.data.FeatureDescriptorRecord;

public class ReportPeriodFeature extends FeatureHandler {
    public ReportPeriodFeature() {
        super(11L);
    }

    @Override
    public void apply(FeatureDescriptorRecord serviceRecord) {
        double hours = Double.parseDouble(serviceRecord.getValue());

        // Hours to milliseconds, rounded down; e.g. value "1.5" gives 1.5 × 3,600,000 = 5,400,000
        // ms. A non-numeric value throws from parseDouble.
        long report_period = ((long) Math.floor(hours * 3.6e6));

        Logger2.logDefault("report", "report period changed to "  + hours + " h = " + report_period + " ms");
        ReportManager.setRepPeriod(report_period);
    }

    @Override
    public void disable() {
        ReportManager.setRepPeriod(0L);
    }
}
