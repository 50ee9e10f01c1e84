package selvolix.smartalytics.chat.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.webkit.WebView;

import com.github.kevinsawicki.http.HttpRequest;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import selvolix.smartalytics.activities.Screens;
import selvolix.smartalytics.chat.ViewIds;
import selvolix.smartalytics.chat.bot.ScriptRunner;
import selvolix.smartalytics.chat.bot.WebBridge;
import stubs.server.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    static ReplacementServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ReplacementServer.start();
        ReplacementServer.pointAppAt(server);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void aMessageGoesToThePageAndItsAnswerComesBackThroughTheBridge() throws Exception {
        ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class).setup();
        ShadowWebView page = shadowOf((WebView) controller.get().findViewById(ViewIds.chat_history_webview));

        // the user speaks; the text goes to the page's chat
        Intent speech = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<>(Arrays.asList("is my internet ok")));
        controller.get().onActivityResult(3769182, Activity.RESULT_OK, speech);
        assertTrue(page.getLastEvaluatedJavascript().contains("window.chat.sendMessage('is my internet ok')"));

        // the page posts it to the bot and hands the bot's command to the app through the bridge
        JsonObject reply = JsonParser.parseString(HttpRequest.post(server.baseUrl() + "/chatbot/messages")
                .contentType("application/json").send("{\"text\":\"is my internet ok\"}").body()).getAsJsonObject();
        WebBridge bridge = (WebBridge) page.getJavascriptInterface("MobileClient");
        bridge.execute("onBotResult", reply.get("command").toString());

        for (int i = 0; i < 600 && !page.getLastLoadedUrl().contains("onBotResult("); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(page.getLastLoadedUrl().contains("onBotResult({\"messageType\":\"BOT\""));
        // the values measured in the background: the public IP is this machine's
        assertTrue(page.getLastLoadedUrl().contains("{\"id\":\"430\",\"value\":\"127.0.0.1\"}"));
    }

    /** J37: a script file that can't be read ends its run, so the next script may start. */
    @Test
    public void aScriptThatFailsLetsTheNextOneStart() {
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class).setup().get();
        class Runner extends ScriptRunner {
            Runner() {
                super(chat, () -> { }, chat.findViewById(ViewIds.chat_history_webview));
            }

            boolean running() {
                return run != null;
            }
        }
        Runner runner = new Runner();
        Intent missing = new Intent().setData(Uri.fromFile(new File("/no/such/script.txt")));

        runner.startScript(missing);
        assertTrue(Screens.waitFor(() -> !runner.running()));
        runner.startScript(missing);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("starting running script :script.txt", ShadowToast.getTextOfLatestToast());
    }
}
