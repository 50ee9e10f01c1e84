/*
 * Runs the report workflow through shared static state. An upload response stores the server
 * request id in the current ReportRecord and is then handled as the first status response. While
 * the status stays in progress, follow-up status checks are scheduled through AlarmScheduler. A
 * download response writes the stream as a PDF into the downloads directory and saves the record
 * with the file name and download time. Most steps notify the registered UI listeners through
 * BackgroundTasks. A reporting period is kept apart in preferences, with an in-memory copy.
 */
package selvolix.smartalytics.reporting;

import android.Manifest;
import android.content.Intent;
import android.os.SystemClock;

import selvolix.smartalytics.config.AppStringIds;
import selvolix.smartalytics.actions.ReportAction;
import selvolix.smartalytics.time.LocalStorage;
import selvolix.smartalytics.core.IntentFactory;
import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.convert.JsonMapper;
import selvolix.smartalytics.core.prefs.PrefItem;
import selvolix.smartalytics.core.files.FileOps;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.permissions.PermissionUtils;
import selvolix.smartalytics.tool.core.AlarmScheduler;
import selvolix.smartalytics.tool.core.BackgroundTasks;
import selvolix.smartalytics.tool.core.TimeKeeper;
import selvolix.smartalytics.tool.models.PollResponse;
import selvolix.smartalytics.tool.models.data.ReportRecord;
import selvolix.smartalytics.tool.models.data.ReportRecord_;
import selvolix.smartalytics.tool.models.data.SamplingRunRecord;
import selvolix.smartalytics.tool.models.data.SamplingRunRecord_;
import selvolix.smartalytics.tool.net.NetworkTransferService;

import io.objectbox.query.QueryBuilder;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Handles report data upload, status polling and report file download.
 */
public class ReportManager {

    /**
     * Persisted reporting period in milliseconds, mirrored by cachedRepPeriod.
     */
    private static final PrefItem<Long> repPeriodPref = new PrefItem<>("repPeriod", Long.class);
    /**
     * -1 means the preference has not been read yet.
     */
    private static long cachedRepPeriod = -1;

    /** Fired after the report file has been saved */
    protected static Runnable onCompleteListener;

    /** Fired on report status updates; null once the UI is gone */
    protected static Runnable onCancelListener;

    /**
     * Holds the last server status, the HTTP code as text after a failed status call, or a timeout
     * message.
     */
    protected static String reportStatus;

    /**
     * Loaded lazily by ensureReportLoaded; set to null to drop a report that was never downloaded.
     */
    protected static ReportRecord currentReport;

    /**
     * Kept between runs of the task, so it is returned unchanged when the query finds no records.
     */
    protected static volatile long firstSamplingTime;

    /**
     * Limits follow-up polls to 24 per upload. It is private and only changed in this class.
     */
    private static volatile int statusCheckCount;

    /**
     * Day-month-year with two-digit day and month, used in the saved file name.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");

    /**
     * Returns timestamp of first sampling run.
     */
    static final Callable<Long> firstSamplingTimestampTask = () -> {
            List<SamplingRunRecord> records = LocalStorage.runInBox(SamplingRunRecord.class,
                                                (box) -> {
                                                    QueryBuilder<SamplingRunRecord> qb = box.query();
                                                    // Only runs with a timestamp above this fixed cutoff
                                                    // are considered.
                                                    qb.greater(SamplingRunRecord_.timestamp, 1713256836405L);
                                                    // Sorted ascending, so index 0 holds the earliest
                                                    // run.
                                                    qb.order(SamplingRunRecord_.timestamp);
                                                    return qb.build().find();
                                                });

            if(records == null || records.isEmpty()) return firstSamplingTime;

            SamplingRunRecord first = records.get(0);
            if( first != null ) firstSamplingTime = first.getTimestamp();
            SamplingRunRecord last = records.get( records.size() -1 );
            long lastTimeStamp = 0;
            if( last != null ) lastTimeStamp = last.getTimestamp();
            return firstSamplingTime;
    };

    /**
     * Loads the current report
     */
    static final Callable<ReportRecord> reportLoader = () -> LocalStorage.runInBox(ReportRecord.class,
                            (box) -> {
                                QueryBuilder<ReportRecord> qb = box.query();
                                // Ascending by lastDownloadedAt, so findFirst returns the record
                                // with the smallest value, or null if the box is empty.
                                qb.order(ReportRecord_.lastDownloadedAt);
                                return qb.build().findFirst();
                            });

    public static void onUploadResponse(int respCode, String json ) {
        // On failure the reference is dropped before clearIfNotDownloaded runs, so that call only
        // notifies the listener.
        if( respCode != 200 ) {
            Logger2.logDebug("sending report data failed " + respCode);
            currentReport = null;
            clearIfNotDownloaded();
            return;
        }

        ensureReportLoaded();
        // The loaded or new record is cleared before the new request id is stored.
        currentReport.clear();

        try {
            Logger2.logDebug("report data upload response " + json );
            PollResponse resp = JsonMapper.fromJson( json, PollResponse.class );

            currentReport.setRequestId(resp.getRequestId());
            currentReport.setDataUploadedAt(TimeKeeper.getUtcTimeMillis());
            // Stored with the UTC upload time so the request id survives a restart.
            LocalStorage.saveEntity(currentReport);

            fireCancelListener();
            // Resets the follow-up limit for this new request.
            statusCheckCount = 0;
            // The upload reply is parsed again as a status response, so an in-progress first reply
            // already schedules the first check.
            onStatusResponse(respCode, json);
        }
        catch(Exception ignored) {

        }
    }

    public static void onStatusResponse( int respCode, String json ) {
        // A failed status call schedules no further check; the code is shown to the UI through
        // reportStatus.
        if( respCode != 200 ) {
            Logger2.logDebug("req failed " + respCode );
            reportStatus = respCode + "";
            String loggedData = "HTTP " + respCode;
            fireCancelListener();
            return;
        }

        if( json != null ) {
            try {
                PollResponse resp = JsonMapper.fromJson( json, PollResponse.class );
                String reqId = resp.getRequestId();
                String status = resp.getStatus();
                reportStatus = status;

                // The server sends the poll interval in seconds; for example, 15 becomes 15000 ms.
                long pollTime = resp.getPoolTime() * 1000;

                if( "IN_PROGESS".equals(status)) {
                    // Follow-up checks are scheduled only while a UI listener is registered.
                    if( onCancelListener == null ) {
                        // user closed UI
                        Logger2.logDebug("user closed ReportActivity - stopping status checks");
                    }
                    else {
                        // Each in-progress reply adds one check; once 24 checks have run, the next
                        // in-progress reply sets the timeout status instead of scheduling.
                        if( statusCheckCount < 24 ) {
                            statusCheckCount++;
                            ReportAction followup = new ReportAction(reqId, false);
                            Intent i = IntentFactory.createIntent(Session.getContext() , NetworkTransferService.class , followup);

                            // Scheduled against time since boot: the current elapsed time plus the
                            // poll interval.
                            long firstPollTime = SystemClock.elapsedRealtime() + pollTime;
                            AlarmScheduler.schedule(i, firstPollTime, 1);
                            Logger2.logDebug(" status check #" + statusCheckCount + " " + pollTime);
                        }
                        else {
                            reportStatus = "report timeout ";
                        }
                    }
                    fireCancelListener();
                }
                else if ("DONE".equals(status)) {
                    fireCancelListener();
                }
                else if("FAILED".equals(status) ) {
                    String msg = resp.getMessage();
                    clearIfNotDownloaded();
                }

            }
            catch(Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Updates the in-memory copy along with the preference, so getRepPeriod does not read the
     * preference again.
     */
    public static void setRepPeriod( long millis ) {
        cachedRepPeriod = millis;
        repPeriodPref.setValue(millis);
    }

    public static void clearReportCache() {
        ReportCacheHolder.clear();
    }

    public static long getRepPeriod() {
        if( cachedRepPeriod < 0 ) {
            try {
                // If reading fails the period becomes 0 and stays cached, so the read is not tried
                // again.
                cachedRepPeriod = repPeriodPref.getValue();
            } catch (Exception e) {
                cachedRepPeriod = 0;
            }
        }
        // at most three weeks
        return Math.min(cachedRepPeriod, 1814400000L);
    }

    /**
     * On return currentReport is never null. When nothing is stored or loading throws, it is a new
     * record that has not been saved.
     */
    protected static void ensureReportLoaded() {
        if( currentReport != null ) return;
        try {
            currentReport = reportLoader.call();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if( currentReport == null ) {
            currentReport = new ReportRecord();
        }
    }

    public static void clearIfNotDownloaded() {
        // A report with a non-zero download time is kept so the UI can still offer its file; the
        // listener fires in both cases.
        if(currentReport != null && currentReport.getLastDownloadedAt() == 0) currentReport = null;
        fireCancelListener();
    }

    static void fireCancelListener() {
        if(onCancelListener != null) {
            // The listener runs after an empty background step, through BackgroundTasks.
            BackgroundTasks.runInBackgroundThen( () -> {}, onCancelListener::run);
        }
    }

    /**
     * Behaves the same as clearIfNotDownloaded.
     */
    public static void clearStaleReport( String requestId ) {
        if(currentReport != null && currentReport.getLastDownloadedAt() == 0) currentReport = null;
        fireCancelListener();
    }

    /**
     * Called after report file download has completed.
     * Copies downloaded bytes to a local file.
     */
    public static void onDownloadResponse( int respCode , BufferedInputStream bis ) {
        if( respCode == 200 ) {
            // With no current report or request id, the stream is left unread and nothing is
            // saved.
            if( currentReport != null ) {
                String requestId = currentReport.getRequestId();

                if( requestId != null ) {
                    fireCancelListener();
                    saveReportFile(requestId, bis);
                }
            }
        }
        else {
            Logger2.logDebug("report download failed with code " + respCode);
            String loggedData = "HTTP " + respCode;
            clearIfNotDownloaded();
        }
    }

    /**
     * Quits without notifying any listener when write permission is missing.
     */
    public static void saveReportFile(String requestId, InputStream in) {
        if(!PermissionUtils.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Logger2.logDebug("external storage access denied!");
            return;
        }

        try {
            long utcTime = TimeKeeper.getUtcTimeMillis();
            String ts = dateFormat.format(new Date(utcTime));

            // The name is the app's template string, an underscore, the date and .pdf, so two
            // downloads on the same day get the same name.
            String fileName = String.format("%s_%s.%s",
                                            Session.getContext().getString(AppStringIds.report_file_name_template), ts, "pdf");
            File dir = FileOps.downloadsDirectory();

            // A missing directory is created; if creating it fails, nothing is written.
            if(!FileOps.isExistingDirectory(dir)) {
                Logger2.logDebug(dir.getAbsolutePath() + " not writable!");
                if(!FileOps.ensureDirectory(dir)) return;
            }

            File file = new File(dir, fileName);
            Logger2.logDebug("saving report to " + file.getAbsolutePath());
            FileOps.copyStream( in, file);

            ensureReportLoaded();
            currentReport.setRequestId(requestId );
            // Only the file name is stored, relative to the downloads directory.
            currentReport.setFilePath(file.getName());
            // A non-zero download time protects the record from clearIfNotDownloaded and
            // clearStaleReport.
            currentReport.setLastDownloadedAt(utcTime);
            LocalStorage.saveEntity(currentReport);

            Thread.sleep(500);

            fireCancelListener();
            fireCompleteListener();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    static void fireCompleteListener() {
        if(onCompleteListener != null) {
            BackgroundTasks.runInBackgroundThen( () -> {}, onCompleteListener::run);
        }
    }

    /**
     * Wraps one preference entry whose clear is exposed through clearReportCache.
     */
    static class ReportCacheHolder {
        private static PrefItem<String> cache = new PrefItem<>("rprtrcpcch", String.class );

        public static void clear() {
            cache.clear();
        }
    }
}
