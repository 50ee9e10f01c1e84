/*
 * Tracks mobile data usage in the current billing cycle against a monthly allowance and notifies
 * once usage passes an early-warning percentage. Config holds the billing day (CellTrafic, default
 * 1), the allowance (monthlyCellTrafic, default 5) and two percentages (ewCellTraffic 75,
 * highCellTraffic 90). The constructor calls loadTrafficRef, which adds the first stored CODE_530
 * and CODE_531 chart entries after the billing day into trafficRefBytes. getTrafficUsed subtracts
 * that reference from the device's current mobile counters, and bindExtras, getLeftPercent and
 * onMeasurement all build on its result. getBillingCycle separately works out the days left and
 * the total days of the cycle.
 */
package selvolix.smartalytics.upkeep.alerts;

import android.content.Intent;
import android.graphics.Color;
import android.net.TrafficStats;
import android.view.ViewGroup;
import android.widget.TextView;

import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.app2.ViewFactory;
import selvolix.smartalytics.cards2.ConfigEditItem;
import selvolix.smartalytics.theme3.AppTheme;
import selvolix.smartalytics.core.IntentFactory;
import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.core.ThreadHelper;
import selvolix.smartalytics.core.convert.time.TimeUtils;
import selvolix.smartalytics.convert.Formats;
import selvolix.smartalytics.convert.Pair;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.battery.TrafficProvider;
import selvolix.smartalytics.time.LocalStorage;
import selvolix.smartalytics.tool.models.StatusCode;
import selvolix.smartalytics.tool.models.data.ChartEntry;
import selvolix.smartalytics.tool.models.data.ChartEntry_;
import selvolix.smartalytics.tool.models.data.MeasurementRecord;
import selvolix.smartalytics.upkeep.activity.AlertsActivity;
import selvolix.smartalytics.modules.ColorRes2;
import selvolix.smartalytics.modules.DimenRes2;
import selvolix.smartalytics.modules.DrawableRes2;
import selvolix.smartalytics.modules.StringRes2;
import selvolix.smartalytics.upkeepui.cards.DeviceWatcherCard;
import selvolix.smartalytics.alerts.AlertManager;

import com.google.gson.JsonPrimitive;

import io.objectbox.query.QueryBuilder;

import java.util.Calendar;
import java.util.Date;

public class CellTrafficAlert extends MeasurementAlert<TrafficProvider> {

    protected ConfigEditItem billingRow;
    protected ConfigEditItem includedRow;
    protected ConfigEditItem ewRow;
    protected ConfigEditItem highRow;

    protected int orangeColor;
    protected int redColor;

    /**
     * Reference total summed from stored chart entries; while it is 0 or negative, getTrafficUsed
     * reports 0.
     */
    protected long trafficRefBytes;

    public CellTrafficAlert(String category) {

        super(category, TrafficProvider.getInstance(), ObjectUtils.newArrayList(StatusCode.CODE_530.getCode()),
                AppTheme.getTintedDrawable(DrawableRes2.ic_cell_signal_v), StringRes2.upkeep_title_common_alert, StringRes2.upkeep_alert_cell_traffic_description) ;

        config = this.loadConfig(new Pair("CellTrafic", new JsonPrimitive(1)),
                        new Pair("monthlyCellTrafic", new JsonPrimitive(5)),
                        new Pair("ewCellTraffic", new JsonPrimitive(75)),
                        new Pair("highCellTraffic", new JsonPrimitive(90))

        );

        orangeColor = UiUtils.getColor(ColorRes2.orange);
        redColor = UiUtils.getColor( ColorRes2.red);

        // Has to run after loadConfig, because the query needs the billing day from config.
        loadTrafficRef();
    }

    @Override
    protected void bindExtras(DeviceWatcherCard card){

        // The >> 10 shift divides by 1024, so a getTrafficUsed result of 3072 is shown as 3.
        long used = getTrafficUsed() >> 10;

        StringBuilder sb = new StringBuilder(UiUtils.getString2(StringRes2.upkeep_alert_traffic_during_interval));

        // A negative difference, which happens when the current counters are below the reference,
        // omits the number and shows only the label.
        if(used >= 0){
            sb.append(" ").append(used).append(" ").append(UiUtils.getString2(StringRes2.unit_megabyte));
        }

        TextView ttl = ViewFactory.createTextView(sb.toString(), UiUtils.getDimensionPixelSize2(DimenRes2.text_16), Color.BLACK);

        card.detailsGroup.addView(ttl, ViewFactory.createLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            billingRow = new ConfigEditItem();
            billingRow.bind(UiUtils.getString2(StringRes2.upkeep_alert_billing_date), config.get("CellTrafic").getAsInt() , "");
            billingRow.listener = new ValueSaver(config, "CellTrafic", Integer::parseInt);

            card.detailsGroup.addView(billingRow.getView());

            includedRow = new ConfigEditItem();
            // The allowance is read and saved as a double, so fractional values are accepted here.
            includedRow.bind(UiUtils.getString2(StringRes2.upkeep_alert_included_traffic), config.get("monthlyCellTrafic").getAsDouble(), "");
            includedRow.listener = new ValueSaver(config, "monthlyCellTrafic", Double::parseDouble);

            card.detailsGroup.addView(includedRow.getView());

            ewRow = new ConfigEditItem();
            ewRow.bind(UiUtils.getString2(StringRes2.upkeep_alert_cell_traffic_early_warn), config.get("ewCellTraffic"), "%");
            ewRow.valueEdit.setTextColor(orangeColor);
            ewRow.valueText.setTextColor(orangeColor);
            ewRow.listener = new ValueSaver(config, "ewCellTraffic", Integer::parseInt);

            card.detailsGroup.addView(ewRow.getView());

            highRow = new ConfigEditItem();
            highRow.bind(UiUtils.getString2(StringRes2.upkeep_alert_cell_traffic_high_warn), config.get("highCellTraffic"), "%");
            highRow.valueEdit.setTextColor(redColor);
            highRow.valueText.setTextColor(redColor);
            highRow.listener = new ValueSaver(config, "highCellTraffic", Integer::parseInt);

            card.detailsGroup.addView(highRow.getView());
    }

    public long getTrafficUsed(){

        long received = TrafficStats.getMobileRxBytes();
        long sent = TrafficStats.getMobileTxBytes();

        Logger2.logObjects("@#$ cell traffic watcher recv ", received,  " ;sent: ", sent, " traffic ref= ", trafficRefBytes);

        // Rx and tx are added, divided by 1024 with >> 10, and the reference is subtracted:
        // counters of 2,048,000 and 1,024,000 with a reference of 1,000 give 3,000 - 1,000 =
        // 2,000. Without a reference the result is 0, which getLeftPercent treats as unavailable
        // data.
        return trafficRefBytes > 0 ? ((received + sent) >> 10) - trafficRefBytes : 0;
    }
    public Pair<Integer, Integer> getBillingCycle(){

        // -1 is used when the billing day can't be read.
        int bilstart = (Integer) ObjectUtils.callOrDefaultLogged(() -> config.get("CellTrafic").getAsInt(), -1);

        Calendar cal = Calendar.getInstance();
        Date today = cal.getTime();

        // Only the day changes and the current time of day is kept, so on the billing day itself
        // cal equals today and the else branch applies.
        cal.set(Calendar.DAY_OF_MONTH, bilstart);

        Date endDate;
        Date startDate;


        Logger2.logObjects(">celltrfwtc  ", bilstart, " | today [ ",  Formats.formatTimeDate(today.getTime()),
                " | cal : ", Formats.formatTimeDate(cal.getTime().getTime()));
        // If the billing day is still ahead this month, the cycle ends on it and began a month
        // earlier; otherwise it began on it and ends a month later. Say today is the 20th: billing
        // day 25 gives a cycle from the 25th of last month to the 25th of this month with 5 days
        // left, and billing day 1 gives a cycle from the 1st of this month to the 1st of next
        // month.
        if(cal.getTime().getTime() > today.getTime()){
            endDate = cal.getTime();

            cal.add(Calendar.MONTH, -1);
            startDate = cal.getTime();
        }
        else{
            startDate = cal.getTime();

            cal.add(Calendar.MONTH, 1);
            endDate = cal.getTime();
        }

        // 86400000 ms per day
        int leftDays = (int)((endDate.getTime() - today.getTime()) / 86400000L);

        // Integer division truncates, so both counts are whole days only.
        int days = (int)((endDate.getTime() - startDate.getTime()) / 86400000L);

        Logger2.logObjects(">celltrfwtc bilstart ",  bilstart, " | bil cyc [ ",  Formats.formatDotDate(startDate) , " .. ", Formats.formatDotDate(endDate),
                " ] | days (left / total) ", leftDays, " / ", days);

        return new Pair(leftDays, days);
    }

    /**
     * Returns the percentage still left. Allowed 5 gives 5 * 1024 * 1024
     * = 5,242,880, and used 1,310,720 then gives 75. The result goes negative once used exceeds
     * allowed, and allowed falls back to 1 if it can't be read.
     */
    public int getLeftPercent(){

        double allowed = (Double) ObjectUtils.callOrDefaultLogged(() -> config.get("monthlyCellTrafic").getAsDouble() * 1024 * 1024, 1d);
        long used = getTrafficUsed();

        //distinc beetwen unavailable traffic data, and 0 usage
        // --> 0 would display 0% used. set 1 in this case
        if(used == 0){
            used = 1;
        }
        int left = ObjectUtils.round((allowed - used) * 100 / allowed);

        Logger2.logObjects(">celltrfwtc traffic used ",  used, " / ", allowed, " left ", left, " %");

        return left;
    }

    /**
     * Falls back to 1 when the allowance can't be read, the same fallback getLeftPercent uses.
     */
    public double getIncludedTraffic() {
        return (Double) ObjectUtils.callOrDefaultLogged(() -> config.get("monthlyCellTrafic").getAsDouble(), 1d);
    }

    protected void loadTrafficRef(){
        //ref traffic = recv + sent up to ref date
        try{
            // An exception anywhere in this block is logged and leaves trafficRefBytes as it
            // stood.
            Integer startDay = config.get("CellTrafic").getAsInt();

            // Subtracting 1 ms lets the strict greater() comparison also match an entry stamped
            // exactly at the start of the billing day.
            long startTime = TimeUtils.startOfDayMillis(startDay) - 1;

            Logger2.logObjects("@#$ billing day ", startDay, " == ", startTime);

            ChartEntry pref =  LocalStorage.runInBox(ChartEntry.class,
                    box ->{
                        QueryBuilder<ChartEntry> condition = box.query();
                        condition.greater(ChartEntry_.timestamp, startTime);
                        condition.equal(ChartEntry_.parameterId, StatusCode.CODE_530.getCode(), QueryBuilder.StringOrder.CASE_INSENSITIVE);

                        // findFirst gives the first match or null; a null entry makes the next
                        // getParameterValue call throw into the catch.
                        return condition.build().findFirst();
                    });

            trafficRefBytes = Long.parseLong(pref.getParameterValue());

            Logger2.logObjects("@#$ net recv traf ref ", pref );

            ChartEntry pSent =  LocalStorage.runInBox(ChartEntry.class,
                    box ->{
                        QueryBuilder<ChartEntry> condition = box.query();
                        condition.greater(ChartEntry_.timestamp, startTime);
                        condition.equal(ChartEntry_.parameterId, StatusCode.CODE_531.getCode(), QueryBuilder.StringOrder.CASE_INSENSITIVE);

                        return condition.build().findFirst();
                    });

            // Adds the CODE_531 value to the CODE_530 one; if this second lookup fails, the value
            // from the first lookup stays in place.
            trafficRefBytes += Long.parseLong(pSent.getParameterValue());

            Logger2.logObjects("@#$ net sent traf ref ", pSent, " traffic ref ", trafficRefBytes);

        }
        catch(Exception ex){
            Logger2.logObjects("@#$ failed computing traffic " , ex);
        }
    }

    @Override
    public void onMeasurement(MeasurementRecord record) {

        Logger2.logObjects("@#$ cell traffic watcher ", record.getParameterId(), " : ", record.getParameterValue());

        // Any failure, such as a missing config key, is logged by runSafely and the measurement is
        // dropped.
        ThreadHelper.runSafely(
                () -> {

                    long usedsofar = getTrafficUsed();

                    // getAsInt on a stored double truncates it, so an allowance of 2.5 counts as 2
                    // here while getLeftPercent uses 2.5.
                    Integer includedTraffic = config.get("monthlyCellTrafic").getAsInt();
                    Integer threshold1 = config.get("ewCellTraffic").getAsInt();

                    String message = null;

                    // Each measurement that gets this far first sets state 1; state 127 follows
                    // only while usage is above the threshold.
                    setState((byte) 1);

                    // Long arithmetic: an included amount of 5 at 75% gives (5 << 20) * 75 / 100 =
                    // 3,932,160. The product is computed as a long, so large allowances keep a
                    // positive threshold.
                    if (usedsofar > (((long) includedTraffic << 20) * threshold1) / 100) {

                        message = String.format(UiUtils.getString2(StringRes2.upkeep_alert_cell_traffic_notif_template), threshold1, ((usedsofar >> 10) + " " + UiUtils.getString2(StringRes2.unit_megabyte)));

                        setState((byte) 127);
                    }

                    if (message != null && isNotifDue()) {

                        // Copies message into an effectively final local so the builder lambda can
                        // capture it.
                        String msg = message;

                        AlertManager.buildAlertNotification(this, DrawableRes2.ic_close_32, (b) -> {

                            b.setContentText(msg);
                            Intent intent = new Intent(Session.getContext(), AlertsActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            b.setContentIntent(IntentFactory.activityPendingIntent(1, intent, 0));
                        });
                    }
                },
                (error) -> {
                    Logger2.logObjects(error);});


    }

    @Override
    protected void onListenerAttached(){


    }
}
