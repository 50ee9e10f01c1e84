/*
 * Sends user text to the bot through luisApp and pulls back its replies, recording errors and
 * replies in the shared history. sendMessage does the send in a background task, stores the
 * returned watermark on the message and on luisApp, and then calls fetchReplies with that
 * watermark. fetchReplies runs on a serial executor, so reply fetches are handled one after
 * another. Both methods do nothing while isBotReady is false. The static HTML builds the chat page
 * whose element ids appendHtml and setProgressVisible target.
 */
package selvolix.smartalytics.chat.bot;

import android.webkit.WebView;

import androidx.annotation.Nullable;

import selvolix.smartalytics.core.ThreadHelper;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.core.net.ApiBase;
import selvolix.smartalytics.core.function.Consumer;
import selvolix.smartalytics.remote.model.KeyValue;
import selvolix.smartalytics.remote.model.LegacyStub;
import selvolix.smartalytics.remote.model.ObserverList;
import selvolix.smartalytics.remote.model.UserMessage;
import selvolix.smartalytics.util2.SafeInvoker;

import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class BotClient {

    private static LegacyStub luisApp;
    public static String userMessageTemplate = "<div class=\"msg user\">%s</div>";
    public static String settingIds = "[\"screen_brightness\", \"screen_brightness_mode\", \"screen_off_timeout\"]";

    /**
     * These are JSON member fragments, not whole objects. They start with a quoted key, so they
     * need enclosing braces before they can be parsed.
     */
    static String readSettingsCommand = "\"command\": {\"id\": \"readSettings\", \"args\": { \"settingIds_arg\": " + settingIds + "}}";
    static String changeSettingCommand = "\"command\": {\"id\": \"changeSetting\", \"args\": { \"settingId_arg\": " + settingIds + "}}";
    /**
     * matches() must cover the whole string, so this accepts any text that contains a tag
     * somewhere, for example "hi <b>x".
     */
    static Pattern matchPattern = Pattern.compile(".*<[a-zA-Z]+>.*");
    /**
     * For "12:05" the group captures "05", because the group must start with a 0 and run to the
     * end of the text.
     */
    static final Pattern matchTimePattern = Pattern.compile(".*0*(0[0-9]+)");
    static String cssUrl = "https://assets.example/chatbot/chatbot.css";
    static final String linkTag = "<link href=\"" + cssUrl + "\" rel=\"stylesheet\"/>";

    static String visibleStyle = "visibility: visible; width: 100%";
    static String hiddenStyle = "visibility: hidden;";

    /**
     * buttonClick calls MobileClient, the name that registerBridge gives a WebBridge, so page
     * buttons reach WebBridge.send. "chatcontainer" is the id that appendHtml writes into, and
     * "eprogress" is the progress bar that setProgressVisible toggles; it starts visible.
     */
    static final String chatHtml =
            "<html>" +
                    "<head>" +
                    "<script type=\"text/javascript\">" +
                    "    function buttonClick(msg) {" +
                    "        MobileClient.send(msg);" +
                    "    }" +
                    "</script>" + linkTag +
                    "</head>" +
                    "<body><div id=\"chatcontainer\" class=\"chat-container\"></div>" +
                    "<p align=\"center\"><progress id=\"eprogress\" style=\" " + visibleStyle + "\"/></p>" +
                    "</body>" +
                    "</html>";

    /**
     * Shared log that receives both the busy error from sendMessage and every reply fetched by
     * fetchReplies.
     */
    public static volatile ObserverList history = new ObserverList();
    ;

    /**
     * onError also receives the bot's replies, because the completion step passes it to
     * fetchReplies as the reply consumer.
     */
    public static void sendMessage(String msg,
                                   @Nullable Consumer<UserMessage> onSent,
                                   @Nullable Consumer<KeyValue> onError) {
        if (isBotReady()) {
            ThreadHelper.executeAsyncTask(ThreadHelper.newAsyncTask(() -> {
                UserMessage userMessage = new UserMessage(msg, null, null);
                try {
                    // A null result means nothing was sent. A non-null result is JSON that carries
                    // activityId and watermark.
                    String sendResult = SafeInvoker.readNameFallback(luisApp, msg);
                    String activityId, watermark;
                    if(sendResult != null) {
                        userMessage.body = sendResult;
                        JSONObject result = new JSONObject(sendResult);
                        activityId = result.optString("activityId");
                        watermark = result.optString("watermark");
                        userMessage.watermark = watermark;
                        Logger2.logDebug("send message " + msg + " @ " + activityId + " , wtrmk " + watermark);
                        luisApp.setName(watermark);
                    } else {
                        // The busy error is reported only while ApiBase reports itself available.
                        // Otherwise the null result passes silently, and no fetch follows because
                        // body stays null.
                        if(ApiBase.isAvailable()) {
                            KeyValue error = new KeyValue("429","Luis is busy right now, try again in a 5 minutes (or change your IP :)");
                            if (onError != null) {
                                onError.accept(error);
                            }
                            history.addObserver(error);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return userMessage;
            }, userMessage -> {
                // Replies are fetched only when the send produced a body, starting from the
                // watermark that the send returned.
                if( onSent != null ) {
                    onSent.accept(userMessage);
                }
                if(null != userMessage.body) {
                    fetchReplies(onError, new KeyValue(userMessage.watermark,null));
                }
            }));
        } else {
            Logger2.logDebug("create the conversation first!");
        }
    }

    /**
     * Posts to the main thread because setElementStyle drives the WebView. Passing true also
     * scrolls the page to the bottom.
     */
    public static void setProgressVisible(boolean visible, WebView webView) {
        ThreadHelper.runOnMainThread(() -> {
            WebBridge.setElementStyle("eprogress", visible ? visibleStyle : hiddenStyle, webView,true);
        });
    }

    /**
     * Each element of the returned JSON array becomes a KeyValue of replyToId and text, which is
     * added to history and passed to onReply in array order. A null body adds nothing. A parse
     * error on one element stops the loop, but replies already delivered stay in history.
     */
    public static void fetchReplies(@Nullable Consumer<KeyValue> onReply, KeyValue lastWaterMark) {
        if (isBotReady()) {
            ThreadHelper.executeSerial(() -> {
                try {
                    String responseBody = SafeInvoker.readName(luisApp, lastWaterMark.getKey());
                    if (null != responseBody) {
                        Logger2.logDebug("luis replied: " + responseBody);
                        JSONArray result = new JSONArray(responseBody);
                        for (int i = 0; i < result.length(); i++) {
                            JSONObject activity = result.getJSONObject(i);
                            String text = activity.optString("text");
                            String refId = activity.optString("replyToId");
                            KeyValue observer = new KeyValue(refId, text);
                            observer.ignoreKey("bot");
                            history.addObserver(observer);
                            if (onReply != null) {
                                onReply.accept(observer);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }
    }

    /**
     * Returns false while no luisApp is held; otherwise it returns luisApp's isEnabled value.
     */
    public static boolean isBotReady() {
        if (luisApp != null) {
            boolean appReady = luisApp.isEnabled();
            return appReady;
        }
        return false;
    }
}
