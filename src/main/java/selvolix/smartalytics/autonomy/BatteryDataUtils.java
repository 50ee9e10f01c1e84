/*
 * Stores and reloads battery samples as JSON arrays of records keyed by COLUMN_NAMES, with summary
 * numbers encoded in the file name. persistRecords writes an array to a file named
 * timestamp_start_end_duration. loadRecords and showSummary read such a file back, split its name
 * on underscores and pass the parts to a BatteryHistoryView. The other helpers build x-axis ticks,
 * step or scale y-axis limits, and format minutes as hours.
 */
package selvolix.smartalytics.autonomy;

import androidx.annotation.Nullable;

import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.charging.BatteryHistoryView;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.convert.Formats;
import selvolix.smartalytics.convert.JsonMapper;
import selvolix.smartalytics.core.files.FileOps;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

public class BatteryDataUtils {

    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd MMMM yyyy HH:mm:ss");

    /**
     * Position matters: addSample maps its values to these keys by index, and loadRecords reads
     * them back in the same order.
     */
    public static final String[] COLUMN_NAMES = new String[] { "time", "%", "V", "A", "T" };


    /**
     * Passing more than five values overruns COLUMN_NAMES and throws. A null varargs array still
     * appends an empty record.
     */
    public static void addSample(JsonArray series, double... columnValues) {

        JsonObject rec = new JsonObject();
        if(columnValues != null) {
            for (int ix = 0; ix < columnValues.length; ix++) {
                rec.addProperty(COLUMN_NAMES[ix], columnValues[ix]);
            }
        }

        series.add(rec);
    }

    /** load records from existing file into the chart view:
     *  - read the file json data into a record series and extract chart data
     *  - extract the metadata from the file name and set it
     *  */
    public static void loadRecords(BatteryHistoryView chartView) {

        // Reading and parsing run inside callOrDefault with a null default. A null or empty series
        // returns before the view is touched.
        final File dataFile = chartView.getFile();
        JsonArray dataSeries =
            ObjectUtils.callOrDefault(
            () -> {
                String json = FileOps.readFile(dataFile);
                return JsonMapper.getTree().parse(json).getAsJsonArray();
            }, null);

        int items = dataSeries != null ? dataSeries.size() : 0;
        if(dataSeries == null || items == 0)
            return;

        Vector<Double> xValues = new Vector<>(items);
        Vector<Double> yLevels = new Vector<>(items);
        Vector<Double> yVoltage = new Vector<>(items);
        Vector<Double> yCurrent = new Vector<>(items);
        Vector<Double> yTemper = new Vector<>(items);

        // Every record needs all five keys: Gson's get returns null for a missing key, and
        // getAsDouble on it throws.
        for(int ix = 0 ; ix < items ; ix++) {
            JsonObject r = dataSeries.get(ix).getAsJsonObject();
            xValues.add(r.get(COLUMN_NAMES[0]).getAsDouble());
            yLevels.add(r.get(COLUMN_NAMES[1]).getAsDouble());
            yVoltage.add(r.get(COLUMN_NAMES[2]).getAsDouble());
            yCurrent.add(r.get(COLUMN_NAMES[3]).getAsDouble());
            yTemper.add(r.get(COLUMN_NAMES[4]).getAsDouble());
        }
        chartView.setData(xValues, yLevels, yVoltage, yCurrent, yTemper);

        // Names follow persistRecords, for example "1000_  4_  4_90.0". parts[0] must parse as a
        // long, otherwise the exception escapes. Float.parseFloat trims the padding spaces.
        String name = chartView.getFile().getName();
        String[] parts = name.split("_");
        long startTime = Long.parseLong(parts[0]);

        float duration0 = ObjectUtils.callOrDefault(() -> Float.parseFloat(parts[1]), Float.MIN_VALUE);
        float duration1 = ObjectUtils.callOrDefault(() -> Float.parseFloat(parts[2]), Float.MIN_VALUE);
        float duration2 = ObjectUtils.callOrDefault(() -> Float.parseFloat(parts[3]), -1f);
        // The fourth name part, the duration, is passed first, matching the argument order used in
        // showSummary.
        chartView.showSpeeds(duration2, duration0, duration1);
    }


    /** x-axis tick step */
    private static final double TIME_TICK_GRANULARITY = 60d;

    /**
     * Produces one tick per 60 units up to the rounded maximum. For a maximum of 120, that is
     * 120/60 = 2, plus 1, giving ticks 0, 60 and 120. An empty vector makes Collections.max throw,
     * so the default 60 applies and yields ticks 0 and 60.
     */
    public static Double[] buildTimeValues(Vector<Double> xValues) {
        final double maxX = ObjectUtils.callOrDefault(() -> Collections.max(xValues), 60d);
        int timeTicks = ObjectUtils.round(maxX / TIME_TICK_GRANULARITY) + 1;
        Double[] timeValues = new Double[timeTicks];

        Logger2.logObjects(">batdtps x -> ", timeTicks);
        for(int ix = 0 ; ix < timeTicks ; ix++)
            timeValues[ix] = ix * TIME_TICK_GRANULARITY;

        return timeValues;
    }

    private static final double MIN_BATT_LEVEL = -20d;

    /** decrease floor Y limit */
    public static Double decrementFloor(Double y0) {
        // The result is clamped at -20; for example, -19.5 gives max(-20, -20.5) = -20. A null
        // argument fails on unboxing.
        return Math.max(MIN_BATT_LEVEL, y0 - 1 /*one step*/);
    }

    private static final double MAX_BATT_LEVEL = 60d;

    /** increase ceiling Y limit */
    public static Double incrementCapped(Double y0) {
        // The result is capped at 60; for example, 59.5 gives min(60, 60.5) = 60.
        return Math.min(MAX_BATT_LEVEL, y0 + 1);
    }

    /** decrease floor Y limit */
    public static Double lowerTolerance(Double y0) {
        double tolerance = 0.02; // 2%
        // Math.abs keeps the shift downward even for negative limits: -50 becomes -50 - 1 = -51.
        return y0 - Math.abs(y0 * tolerance);
    }

    /** increase ceiling Y limit */
    public static Double upperTolerance(Double y0) {
        double tolerance = 0.02; // 2%
        return y0 + Math.abs(y0 * tolerance);
    }

    /** decrease floor Y limit */
    public static Double reduceTenPercent(Double y0) {
        // For y0 = 40 this gives 36, and raiseUpperBound gives 44.
        double tolerance = 0.1; // 10%
        return y0 - Math.abs(y0 * tolerance);
    }

    /** increase ceiling Y limit */
    public static Double raiseUpperBound(Double y0) {
        double tolerance = 0.1; // 10%
        return y0 + Math.abs(y0 * tolerance);
    }

    @Nullable
    public static File persistRecords(File baseDir, JsonArray seriesData, long timestamp, double startVolts, double endVolts, float timeDuration) {
        File dataFile = null;
        try {
            FileOps.ensureDirectory(baseDir);
            long timeTag = timestamp;
            // Locale.ROOT keeps '.' as the decimal separator so the name parses back with
            // Float.parseFloat. Volts are stored as absolute values rounded to whole numbers: 4.2
            // and -3.7 both become "  4".
            String fileName = String.format(Locale.ROOT, "%d_%3.0f_%3.0f_%4.1f", timeTag, Math.abs(startVolts), Math.abs(endVolts), timeDuration);
            dataFile = new File(baseDir, fileName);
            JsonObject holder = new JsonObject();
            holder.add("dataSeries", seriesData);
            // The file holds the bare array, which is the shape loadRecords parses.
            String jsonFormat = seriesData.toString();
            FileOps.writeFile(jsonFormat, dataFile);

        } catch (Throwable e) {
            Logger2.logError(">bdops persist threw ", e);
        }
        return dataFile;
    }

    /**
     * Parses the file name the same way as loadRecords, but the whole body is wrapped so that a
     * malformed name is only logged.
     */
    public static void showSummary(BatteryHistoryView chartView) {
        try {
            File dataFile = chartView.getFile();
            String name = dataFile.getName();
            String[] parts = name.split("_");
            long timestamp = Long.parseLong(parts[0]);
            float voltsLeft = ObjectUtils.callOrDefault(() -> Float.parseFloat(parts[1]), Float.MIN_VALUE);
            float voltsGone = ObjectUtils.callOrDefault(() -> Float.parseFloat(parts[2]), Float.MIN_VALUE);
            float duration = ObjectUtils.callOrDefault(() -> Float.parseFloat(parts[3]), -1f);

            String dateStr = DATE_FORMAT.format(new Date(timestamp));
            chartView.summaryText.setText("" + dateStr);

            chartView.showSpeeds(duration, voltsLeft, voltsGone);

        } catch (Throwable e) {
            Logger2.logError(">bdops readSummary threw", e);
        }
    }

    /**
     * Fractional minutes are truncated by intValue. For example, 135 gives 2 hours and 15 minutes,
     * formatted as "2:15", while 120 returns just "2".
     */
    public static String formatDuration(Number minutes) {
        int nbrMin = minutes.intValue();
        int hours = nbrMin / 60;
        nbrMin -= hours * 60;
        if(nbrMin == 0)
            return String.valueOf(hours);
        return Formats.formatWithDefaultLocale("%d:%02d", hours, nbrMin);
    }
}
