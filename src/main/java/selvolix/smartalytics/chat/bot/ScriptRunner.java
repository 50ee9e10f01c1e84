/*
 * Runs a text script line by line against a chat shown in a WebView and records each line with the
 * bot's reply in a log that is saved as a file in the downloads directory. startScript takes the
 * script Uri from an intent and creates a ScriptRun, which reads the file on a thread-pool thread.
 * Each line is sent to the web view on the main thread, then the chat HTML is polled until an
 * answer is appended to the log or about four seconds pass. After the last line, onScriptFinished
 * writes the log, broadcasts the file path and clears run so another script can start.
 */
package selvolix.smartalytics.chat.bot;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import selvolix.smartalytics.action.MessageAction;
import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.core.ActivityLauncher;
import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.core.ThreadHelper;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.convert.Clock;
import selvolix.smartalytics.convert.Formats;
import selvolix.smartalytics.core.files.FileOps;
import selvolix.smartalytics.core.function.Consumer;
import selvolix.smartalytics.core.text.DelimitedReplacer;
import selvolix.smartalytics.chat.DrawableIds;
import selvolix.smartalytics.device.ThrowingRunnable;
import selvolix.smartalytics.ui.popup.LanguagePopup;
import selvolix.smartalytics.ui.activity.BaseActivity;

import java.io.File;
import java.io.InputStream;
import java.util.List;

public class ScriptRunner {

    class ScriptRun {

        public Uri scriptUri;

        Consumer<ScriptRun> onDone;

        long delayMs;

        String separator;

        /**
         * Length of the chat HTML at the last handled poll, so that only text past it is searched
         * for a new answer; it is shared between the script thread and the callbacks posted to the
         * main thread.
         */
        volatile int lastLength;

        /**
         * Holds a header line, then one row per script line: number, separator, script line,
         * separator, bot answer, newline.
         */
        volatile StringBuffer log;

        public ScriptRun(Uri scriptUri, Consumer<ScriptRun> onDone) {
            this.scriptUri = scriptUri;
            this.onDone = onDone;
            delayMs = 800;
            separator = " | ";
            log = new StringBuffer();
            log.append("# @ ")
                    .append(Formats.formatTimeDate(System.currentTimeMillis()))
                    .append(" / ")
                    .append(this.scriptUri)
                    .append("\n");
        }

        /**
         * Blocks through repeated sleeps, so it must run off the main thread, as start arranges.
         */
        void runScript() {
            try {
                InputStream in = Session.getContentResolver().openInputStream(scriptUri);
                String scriptBody = FileOps.readStream(in);
                Logger2.logObjects(">scrpl - read script : ", scriptBody);
                String[] lines = scriptBody.split("\n");
                int i = 0;
                lastLength = 0;
                for(String line : lines) {
                    log.append(++i).append(separator).append(line);
                    // WebView calls are made on the main thread, so sending is posted there while
                    // this thread keeps timing.
                    ThreadHelper.runOnMainThread(() -> runLine(line));
                    long timeAsked = SystemClock.elapsedRealtime();
                    log.append(separator);
                    // The log length right after the separator; any append by handleWebText, an
                    // answer or "???", ends the wait below.
                    int curLength = log.length();
                    // poll the chat until an answer got logged or 4 seconds passed
                    do {
                        Thread.sleep(delayMs);
                        ThreadHelper.runOnMainThread(() -> readChat(this::handleWebText));
                    }
                    while ((log.length() == curLength)  && (Clock.elapsedSince(timeAsked) < 4000) );
                    log.append("\n");
                    Thread.sleep(delayMs);
                }
                if( onDone != null ) {
                    onDone.accept(this);
                }
            } catch ( Throwable t) {
                Logger2.logObjects(">scrpl - error reading script ", t);
                // Clearing run lets startScript accept a new script; onDone is not called here, so
                // no log file is written.
                run = null;
            }
        }

        public void start() {
            ThreadHelper.executeOnThreadPool(this::runScript);
        }

        String extractBotAnswer(String rawHtml) {
            String botAnswer = "\\u003Cdiv class=\\\"msg bot\\\">";
            String timestampDiv = "\\u003Cdiv class=\\\"timestmap\\\">";
            int start = rawHtml.lastIndexOf(botAnswer);
            int end = rawHtml.lastIndexOf(timestampDiv);
            return rawHtml.substring(start + botAnswer.length(), end);
        }

        void handleWebText(String webText) {
            // An unchanged length counts as no new reply; nothing is appended, so the poll loop
            // keeps waiting.
            if(lastLength == webText.length()) {
                Logger2.logObjects(">screx no new responses #", lastLength);
                return;
            }
            List<String> wrapLines = Formats.wrapText(chunker.replaceDelimited(webText), 128);
            Logger2.logObjects("\n\n ");
            for(String wrapLine : wrapLines) {
                Logger2.logObjects(">screx wrepl: ", wrapLine);
            }
            try {
                // Only the part after the previous length is searched, so an earlier answer is not
                // logged again: with lastLength 1200 and 1500 characters now, indexes 1200 to 1499
                // are checked. If the HTML got shorter, the whole text is searched.
                String toTest = lastLength < webText.length() ? webText.substring(lastLength) : webText;
                lastLength = webText.length();
                String newAnswer = extractBotAnswer(toTest);
                String filteredAnswer = chunker.replaceDelimited(newAnswer);
                Logger2.logObjects(">screx filtBotAns :", filteredAnswer);
                log.append(filteredAnswer);
            } catch (Throwable t) {
                Logger2.logObjects(">screx failed extracting bot answer", t);
                log.append("??? ");
            }
        }
    }

    protected ScriptRun run;

    protected BaseActivity activity;

    protected WebView webView;

    protected Runnable onFinished;

    protected DelimitedReplacer chunker;

    public ScriptRunner(BaseActivity activity, Runnable onFinished, WebView chatView) {
        this.activity = activity;
        this.onFinished = onFinished;
        this.webView = chatView;
        // The delimiters are the escaped tag start and '>', matching the escaped HTML that
        // extractBotAnswer works on.
        chunker = new DelimitedReplacer("\\u003C",">");
    }

    public void addMenuEntry(LanguagePopup popup) {
        popup.addItem("Run script file",
                UiUtils.getDrawable2(DrawableIds.ic_features_v), v -> onFinished.run());
    }

    void runLine(String line) {
        WebBridge.sendChatMessage(webView, line, this::logWebViewValue);
    }

    void readChat(ValueCallback<String> callback) {
        WebBridge.readElementHtml(webView, "chat-container", 0, callback);
    }

    void logWebViewValue(String value) {
        Logger2.logObjects("|>scrplr wv= ", value);
    }

    public void startScript(Intent intent) {
        // Only one ScriptRun may be active; run is cleared when it finishes or fails.
        if(run == null) {
            Uri uri = intent.getData();
            run = new ScriptRun(uri, this::onScriptFinished);
            ActivityLauncher.broadcastAction(new MessageAction("starting running script :" + uri.getLastPathSegment()));
            run.start();
        } else {
            ActivityLauncher.broadcastAction(new MessageAction("last script still running; please wait for it to finish!"));
        }
    }

    void onScriptFinished(ScriptRun finishedRun) {
        StringBuffer msg = new StringBuffer("script finished running, conversation saved in ");
        ThreadHelper.runSafely((ThrowingRunnable) () -> {
            String output = finishedRun.log.toString();
            Logger2.logObjects(">scrpl - script # ", finishedRun.scriptUri.getLastPathSegment(), " executed: \n", output);
            // The file name is the current time in milliseconds as hex, with no extension.
            File dest = new File(FileOps.downloadsDirectory(), Long.toHexString(System.currentTimeMillis()));
            msg.append(dest.getAbsolutePath());
            FileOps.writeFile(output, dest);
        }, Logger2::logObjects);
        // Broadcast even when writing failed; the path is in the message only if the step above
        // reached its append.
        ActivityLauncher.broadcastAction(new MessageAction(msg.toString()));
        run = null;
    }
}
