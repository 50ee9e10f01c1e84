package selvolix.smartalytics.chat.bot;

import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import androidx.annotation.Nullable;

import selvolix.smartalytics.convert.Formats;
import selvolix.smartalytics.convert.JsonMapper;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.core.function.Consumer;
import selvolix.smartalytics.remote.handling.commands.CommandRouter;
import selvolix.smartalytics.remote.model.Request;

import com.google.gson.JsonElement;

/**
 * Connects Java and the chat WebView in both directions. Static helpers inject JavaScript through
 * loadUrl or evaluateJavascript and must be called on the main thread. An instance registered as
 * "MobileClient" receives calls from the page: send forwards text to the callback, and the execute
 * family turns page calls into requests for CommandRouter.
 */
public class WebBridge {

    /**
     * May be null, in which case send only logs.
     */
    protected Consumer<String> callback;

    public WebBridge(@Nullable Consumer<String> callback) {
        this.callback = callback;
    }

    /**
     * arguments is pasted in as JavaScript source, so string arguments must already be quoted and
     * escaped. Exceptions are printed, not thrown.
     */
    public static void runJs(WebView webView, String functionName, String arguments) {
        try {
            Logger2.logDebug("call js : " + functionName + " with: \n" + arguments);
            webView.loadUrl("javascript: (function() {" + functionName + "(" + arguments + ");" + " }) ();");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void execute(String json, String functionName) {
        Logger2.logDebug("js handle " + functionName);
        try {
            JsonElement tree = JsonMapper.getTree().parse(functionName);
            if( null != tree ) {
                Request request = new Request(tree, json);
                Logger2.logDebug("js handle " + " - submitting");
                CommandRouter.dispatch(request);
            }
        } catch ( Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * getLocationStatus and postActivity are aliases that give the page more names for the same
     * dispatch path.
     */
    @JavascriptInterface
    public void getLocationStatus(String json, String functionName) {
        this.execute(json, functionName);
    }

    @JavascriptInterface
    public void postActivity(String json, String functionName) {
        this.execute(json, functionName);
    }

    @JavascriptInterface
    public void send(String result) {
        Logger2.logDebug("jsInterface.send(" + result);
        if (callback != null) {
            callback.accept(result);
        }
    }

    /**
     * The callback receives the innerHTML as a JSON-encoded string. If no element matches at that
     * index, the script throws and the callback gets "null".
     */
    public static void readElementHtml(WebView webView, String elementClassName, int index, ValueCallback<String> callback) {
        String js = "(function() { return ( document.getElementsByClassName('" + elementClassName + "')[" + index +
                "].innerHTML ); } ) ();";

        webView.evaluateJavascript(js, callback);
    }

    /**
     * Depends on the page defining window.chat.sendMessage. The message sits inside single quotes
     * after escapeQuotes.
     */
    public static void sendChatMessage(WebView webView, String msg, ValueCallback<String> callback) {
        String js = "(function() { window.chat.sendMessage('" + Formats.escapeQuotes(msg) + "'); } )();";
        webView.evaluateJavascript(js, callback);
    }

    /**
     * The name "MobileClient" must match the one that chatHtml's buttonClick calls.
     */
    public static void registerBridge(WebBridge bridge, WebView webView) {
        webView.addJavascriptInterface(bridge, "MobileClient");
    }

    public static void appendHtml(String contentHtml, WebView webView) {
        // run on uiHandle!
        Logger2.logDebug("adding content :" + contentHtml);
        webView.loadUrl("javascript: " +
                "(function() { " +
                "var chatEl = document.getElementById(\"chatcontainer\");" +
                // backslashes are escaped first so the content cannot close the JS string literal; line
                // breaks and percent signs are escaped so the javascript: URL keeps them
                "chatEl.innerHTML +='" + contentHtml.replace("\\", "\\\\").replaceAll("'", "\\\\'").replace("\n", "\\n").replace("\r", "\\r")
                        .replace("%", "\\x25").replace("\u2028", "\\u2028").replace("\u2029", "\\u2029") + "';" +
                "window.scrollTo(0,document.body.scrollHeight);" +
                "})" + " ();");
    }

    /**
     * elementId and styleAttr are inserted inside double-quoted JavaScript strings without
     * escaping, so they must not contain double quotes.
     */
    public static void setElementStyle(String elementId, String styleAttr, WebView webView, boolean scrollDown) {
        // run on uiHandle!
        StringBuilder jsBuilder = new StringBuilder();
        jsBuilder.append("javascript: (function() { var elem = document.getElementById(\"").append(elementId)
                .append("\");elem.setAttribute(\"style\", \"").append(styleAttr).append("\");");
        if( scrollDown ) {
            jsBuilder.append("window.scrollTo(0,document.body.scrollHeight);");
        }
        jsBuilder.append("})" + " ();");

        webView.loadUrl(jsBuilder.toString());
    }
}
