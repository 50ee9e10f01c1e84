/*
 * Builds AI insight requests for app screens, charges the wallet, calls the evaluation API, parses
 * the reply into article cards and keeps the raw reply in a per-screen file. createRequest picks
 * the parameter source registered for a screen key and adds the stored persona. fetchInsights
 * sends that request and hands the parsed articles, with a fetch time, to a callback, while
 * loadCachedInsights replays the last stored reply through the same parser. The persona choice
 * lives in a preference and is announced to one static listener. A static in-memory map holds
 * formatted card values that parameter sources write and later read back.
 */
package selvolix.smartalytics.insights;

import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.app.wallet.Wallet;
import selvolix.smartalytics.core.ActivityLauncher;
import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.action.MessageAction;
import selvolix.smartalytics.action.OverlayAction;
import selvolix.smartalytics.core.files.FileOps;
import selvolix.smartalytics.core.function.Consumer;
import selvolix.smartalytics.telephony.IdentityStore;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.tracking.Analytics2;
import selvolix.smartalytics.convert.Formats;
import selvolix.smartalytics.convert.Function;
import selvolix.smartalytics.convert.JsonMapper;
import selvolix.smartalytics.core.prefs.PrefItem;
import selvolix.smartalytics.core.convert.time.TimeUtils;
import selvolix.smartalytics.eval.model.net.AiInsightReqData;
import selvolix.smartalytics.eval.model.net.InsightArticle;
import selvolix.smartalytics.eval.model.topic.TopicsLot;
import selvolix.smartalytics.evaluation.StringRes2;
import selvolix.smartalytics.evalclient.EvalApiClient;
import selvolix.smartalytics.tool.core.monitor.DeviceMonitorService;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;

public class InsightManager {

    /**
     * Single listener told of each accepted persona change; setPersona reads it once into a local
     * before calling it.
     */
    public static Consumer<String> personaListener;
    public static final List<String> personaNames = ObjectUtils.newArrayList(
            "Zinny", "Holmes", "Jarvis", "Alfred", "Gandalf", "Data",
            "Sassy Best Friend", "Musk", "Jobs", "Einstein", "Rambo", "Terminator", "Yoda", "Dee Dee");
    /**
     * These names are hidden only from personaChoices; setPersona still accepts them because it
     * checks personaNames.
     */
    public static List<String> excludedPersonas = ObjectUtils.newArrayList("Zinny", "Holmes");
    public static final String defaultPersona = personaNames.get(0);
    public static final PrefItem<String> personaSetting = new PrefItem<>("pk_aiPersona", String.class);

    static Function<String, String> statusLabels;
    /**
     * Maps a screen key to its parameter source; createRequest returns null for any key missing
     * here. "first_diagnostic" has no entry in the click-event or title maps, so fetching for it
     * tracks no click and uses the key itself as the title in the wallet description.
     */
    private static Map<String, InsightParamSource> screenTopics = ObjectUtils.newHashMap(
            "first_diagnostic", new DashboardInsights(),
            "dashboard", new DashboardInsights(),
            "phone_tests", new PhoneTestsInsights(),
            "Internet", new TopicInsights(TopicsLot.createTopic("internetTopic", 1, 1, 1)),
            "battery", new BatteryInsights(),
            "camera", new TopicInsights(TopicsLot.createTopic("cameraTopic", 1, 1, 1)),
            "communication", new TopicInsights(TopicsLot.createTopic("communicationTopic", 1, 1, 1)),
            "display", new TopicInsights(TopicsLot.createTopic("screenTopic", 1, 1, 1)),
            "hardware", new HardwareInsights(),
            "memory", new TopicInsights(TopicsLot.createTopic("memoryTopic", 1, 1, 1)),
            "sensors", new TopicInsights(TopicsLot.createTopic("sensorsTopic", 1, 1, 1)),
            "software info", new TopicInsights(TopicsLot.createTopic("securityTopic", 1, 1, 1)),
            "sound", new TopicInsights(TopicsLot.createTopic("soundTopic", 1, 1, 1)),
            "storage", new TopicInsights(TopicsLot.createTopic("storageTopic", 1, 1, 1))
    );

    /**
     * The analytics event is tracked only after the fee is taken; screen keys without an entry
     * track nothing.
     */
    private static Map<String, String> screenClickEvents = ObjectUtils.newHashMap(
            "dashboard", "click_AI_diag_dash",
            "phone_tests", "click_AI_diag_Pcheck",
            "Internet", "click_AI_diag_internet",
            "battery", "click_AI_diag_bat",
            "camera", "click_AI_diag_camera",
            "communication", "click_AI_diag_com",
            "display", "click_AI_diag_disp",
            "hardware", "click_AI_diag_hw",
            "memory", "click_AI_diag_mem",
            "sensors", "click_AI_diag_sens",
            "software info", "click_AI_diag_soft",
            "sound", "click_AI_diag_sound",
            "storage", "click_AI_diag_storage"
    );

    private static Map<String, Integer> screenTitleIds = ObjectUtils.newHashMap(
            "dashboard", StringRes2.nav_dashboard,
            "phone_tests", StringRes2.nav_checks,
            "Internet", StringRes2.nav_internet,
            "battery", StringRes2.topic_battery,
            "camera", StringRes2.topic_camera,
            "communication", StringRes2.topic_communication,
            "display", StringRes2.topic_screen,
            "hardware", StringRes2.topic_hardware,
            "memory", StringRes2.topic_memory,
            "sensors", StringRes2.topic_sensors,
            "software info", StringRes2.topic_security,
            "sound", StringRes2.topic_sound,
            "storage", StringRes2.topic_storage
    );

    /**
     * Latest formatted value per card key, filled by collectParams and read by cardParams, so a
     * card value appears in a request only after some source has collected it.
     */
    private static Map<String, String> insightCache = new ConcurrentHashMap<>();

    /**
     * Returns null for unknown screen keys or when building the request throws. A failure while
     * setting the persona is only logged, so the request is still returned without it.
     */
    @Nullable
    public static AiInsightReqData createRequest(String screenKey) {
        AiInsightReqData data = null;

        try {
            InsightParamSource fn = screenTopics.get(screenKey);

            if (fn != null) {
                data = fn.buildRequest();
                data.setScreenName(screenKey);

                try { data.setAiPersona(currentPersona()); }
                catch (Throwable t) {
                    Logger2.logException(">ains failed setting persona ", t);
                }
            }
            else Logger2.logObjects(">ains can't create req for ", screenKey);
        }
        catch (Throwable t) {
            Logger2.logException(">ains create req data threw ", t);
        }

        return data;
    }

    /**
     * Only the screen key names the cache file; lang and persona do not change the result.
     */
    static String cacheKey(@NonNull String screenKey, @Nullable String lang, @Nullable String persona) {
        return screenKey;
    }

    /**
     * The label function is built on first use. Status "1" maps to the passed label and "7" to the
     * warning label, with the failed label as the fallback value; if the whole lookup fails, the
     * raw status string is returned.
     */
    public static String statusLabel(String resultStatus) {
        if (statusLabels == null) {
            final Map<String, Integer> stats = ObjectUtils.newHashMap(
                    "1", StringRes2.eval_status_passed,
                    "7", StringRes2.eval_status_warning
            );

            statusLabels = new Function<String, String>() {
                @Override
                public String apply(String status) {
                    Integer code = ObjectUtils.callOrDefaultLogged(() -> stats.get(status), StringRes2.eval_status_failed);
                    return ObjectUtils.callOrDefaultLogged(() -> UiUtils.getString2(code), "");
                }
            };
        }

        return ObjectUtils.callOrDefaultLogged(() -> statusLabels.apply(resultStatus), resultStatus);
    }

    @NonNull
    public static String currentLanguage() {
        // Gives the language code of the first configured locale, such as "de", or "en" when
        // reading it fails.
        return ObjectUtils.callOrDefaultLogged(() -> {
            Locale loc = Session.getContext().getResources().getConfiguration().getLocales().get(0);
            return loc.getLanguage();
        }, "en");
    }

    /**
     * Parses the ai response.
     *
     * @param jsonResponse
     * @return insight article list
     */
    static List<InsightArticle> parseInsights(String jsonResponse) {
        List<InsightArticle> output = new ArrayList<>();

        try {
            JsonParser tree = JsonMapper.getTree();
            // The reply is an object whose "json" string holds the model text; a missing field or
            // a reply that is not an object throws into the catch below.
            String json = tree.parse(jsonResponse).getAsJsonObject().get("json").getAsString();

            // Takes the text from the first '[' to the last ']' inclusive, so wording around a
            // card array is dropped: "Tips: [{..}] done" becomes "[{..}]".
            int jsBounds = json.indexOf("["),
                    jsEndBounds = Math.min(json.length(), json.lastIndexOf("]") + 1);

            // A reply without '[' becomes one untitled article at position 1 that holds the whole
            // text.
            if (jsBounds < 0) { //not an array, just a simple text without cards
                InsightArticle ia = new InsightArticle();

                ia.setDescription(json);
                ia.setTitle("");
                ia.setPosition(1);
                ia.setDestination("mdActivityDest");
                output.add(ia);
            }
            else {
                Logger2.logObjects(">ains js bounds ", jsBounds, " .. ", jsEndBounds);

                json = json.substring(jsBounds, jsEndBounds);
                Logger2.logObjects(">ains js to parse ", json);

                JsonArray array = tree.parse(json).getAsJsonArray();

                for (int i = 0; i < array.size(); ++i) {
                    JsonElement insightNode = array.get(i);
                    InsightArticle article = parseArticle(insightNode.getAsJsonObject(), i);
                    output.add(article);
                }
            }
        }
        catch (Throwable t) {
            // On any failure, the error and the raw reply are broadcast as an overlay, and the
            // articles parsed so far are returned, possibly none; callers never see the exception.
            ActivityLauncher.broadcastAction(new OverlayAction(t.toString(), jsonResponse));
            Logger2.logException(">ainshld insight parsing threw ", t);
        }

        return output;
    }

    /**
     * A name outside personaNames is only logged and changes nothing. The listener field is copied
     * once, so clearing it concurrently between the null check and the call cannot throw.
     */
    public static void setPersona(String personaName) {
        if (personaNames.contains(personaName)) {
            personaSetting.setValue(personaName);
            Consumer<String> listener = personaListener;

            if (listener != null) {
                listener.accept(personaName);
            }
        }
        else {
            Logger2.logObjects(">ains invalid persona selection #", personaName);
        }
    }

    /** drops the excluded personas from the list */
    public static List<String> personaChoices() {
        // Works on a copy so personaNames keeps every name; with the default exclusions, the 14
        // names give 12 choices.
        List<String> personas = new ArrayList<>(personaNames);
        personas.removeAll(excludedPersonas);

        return personas;
    }

    @NonNull
    public static String currentPersona() {
        // Returns the stored preference value, with the first listed persona as the fallback
        // passed to callOrDefaultLogged.
        return ObjectUtils.callOrDefaultLogged(() -> personaSetting.getValue(), defaultPersona);
    }

    /**
     * Stores the raw reply, not the parsed articles, in a file named by the screen key and
     * overwrites the previous one. Failures are only logged, so the fetch still reaches its
     * callback.
     */
    private static void cacheInsights(String screenKey, String content) {
        try {
            File file = new File(cacheDir(), screenKey);
            Logger2.logObjects("caching insights to file ", file.getAbsolutePath());
            FileOps.writeFile(content, file);
        }
        catch (Throwable t) {
            Logger2.logException(">ains cache ins threw ", t);
        }
    }

    /**
     * The checks run in an order that avoids charging for requests that cannot be sent: offline
     * shows a message, a missing token returns silently, and only then is one unit spent from the
     * wallet. The API call returns its reply directly, so the callback runs on the calling thread
     * after the reply arrives.
     */
    public static void fetchInsights(final AiInsightReqData req, final int maxSentences, final BiConsumer<List<InsightArticle>, Long> fn) {
        String token = IdentityStore.getToken();

        if (!DeviceMonitorService.isOnline()) {
            ActivityLauncher.broadcastAction(new MessageAction(UiUtils.getString2(StringRes2.error_offline)));
            return;
        }

        if (token == null || token.isEmpty()) {
            Logger2.logObjects(">evalcli abort retrieving insights due to missing auth header");
            return;
        }

        String screenKey = req.getScreenName();
        String lang = req.getLanguage();
        String persona = req.getAiPersona();
        // Falls back to the screen key when no title resource is mapped, as happens for
        // "first_diagnostic".
        String screenTitle = ObjectUtils.callOrDefaultLogged(() -> UiUtils.getString2(screenTitleIds.get(screenKey)), screenKey);
        String taChargeDesc = Formats.formatWithDefaultLocale(UiUtils.getString2(StringRes2.wallet_tx_type_insights_req), screenTitle);
        // A false result means the fee was not taken, and then no request is sent.
        boolean taken = Wallet.spend(1, taChargeDesc);

        if (taken) {
            String event = ObjectUtils.callOrDefaultLogged(() -> screenClickEvents.get(screenKey), null);
            if (event != null) Analytics2.trackName(event);

            String jsonData = JsonMapper.toJson(req);
            // the request carries the purchase token, so only the screen is logged
            Logger2.logObjects(">ains req data for ", screenKey);

            // Elapsed-realtime stamps time the request without being affected by wall-clock
            // changes; the callback gets wall-clock time instead.
            long brequest = SystemClock.elapsedRealtime();
            String jsonResponse = EvalApiClient.getAiInsight(jsonData, maxSentences);

            if (jsonResponse != null) {
                try {
                    // parseInsights handles its own errors, so this catch covers speed tracking,
                    // caching and the callback. The raw reply is cached even when parsing gives an
                    // empty list.
                    List<InsightArticle> output = parseInsights(jsonResponse);
                    recordResponseSpeed(TimeUtils.elapsedSince(brequest), maxSentences);

                    long fetchTime = System.currentTimeMillis();
                    Logger2.logObjects(">ainshld display ", jsonResponse);
                    String cacheKey = cacheKey(screenKey, lang, persona);
                    cacheInsights(screenKey, jsonResponse);
                    fn.accept(output, fetchTime);
                }
                catch (Throwable t) {
                    Logger2.logException(">ains req insights threw ", t);
                    Analytics2.trackName("app_AI_response_fail");
                }
            }
            else Analytics2.trackName("app_AI_response_fail");
        }
        else ActivityLauncher.broadcastAction(new MessageAction(" failed to take the request fee"));
    }

    /**
     * A plain file already named "ains" is deleted so that the directory can be created; the
     * directory object is returned even if creation fails.
     */
    static File cacheDir() {
        File dir = FileOps.internalFile("ains");

        if (dir.exists() && !dir.isDirectory()) dir.delete();
        if (!dir.exists()) dir.mkdirs();

        return dir;
    }

    /**
     * The buckets use integer division of maxSentences: with 9, times below 3 count as fast, times
     * below 4 as medium, and the rest as slow.
     */
    static void recordResponseSpeed(long responseTime, long maxSentences) {
        String eventName;

        if (responseTime < maxSentences / 3) eventName = "app_AI_fast_resp";
        else if (responseTime < maxSentences / 2) eventName = "app_AI_med_resp";
        else eventName = "app_AI_slow_resp";

        Analytics2.trackName(eventName);
    }

    /**
     * The fetch time is the cache file's modification time, so the callback sees when the reply
     * was stored. When no file exists, the callback is never called.
     */
    public static void loadCachedInsights(AiInsightReqData req, BiConsumer<List<InsightArticle>, Long> fn) {
        String key = req.getScreenName();
        String lang = req.getLanguage();
        String persona = req.getAiPersona();
        List<InsightArticle> output;
        long fetchTime = System.currentTimeMillis();

        try {
            //first try key with current persona, then without, then without language
            String rawInsights = null;
            // All three candidates pass through cacheKey, which keeps only the screen key, so they
            // name the same file; the loop either stops at the first or checks that file three
            // times.
            String keys[][] = new String[][] {{key, lang, persona}, {key, lang, ""}, {key, "", ""}};
            String errorLog = ">ains no cached insights for ";

            for (String shortKeyElems[] : keys) {
                String fn2 = cacheKey(shortKeyElems[0], shortKeyElems[1], shortKeyElems[2]);
                File f = new File(cacheDir(), fn2);
                if (f.exists()) {
                    rawInsights = FileOps.readFile(f);
                    fetchTime = f.lastModified();
                    break;
                }
                else Logger2.logObjects(new Object[] { errorLog, Formats.join(shortKeyElems, " ")});
            }

            if (rawInsights != null) {
                //parse the raw content and display it
                output = parseInsights(rawInsights);
                Logger2.logObjects(">ainshld display cached ", rawInsights);
                fn.accept(output, fetchTime);
            }
            else {
                Logger2.logObjects("no cached insights for ", key, " ", lang, " ", persona);
            }
        }
        catch (Throwable t) {
            Logger2.logException(">ains load cached insights threw ", t);
        }
    }

    /**
     * Parses a card node of the response into an article.
     *
     * @param node response part
     * @return InsightArticle element for screen list
     */
    static InsightArticle parseArticle(JsonObject node, int position) {
        // Each node needs "card_title", "card_content" and "message_number"; a missing field
        // throws into parseInsights, which then returns the articles parsed before it.
        String title = node.get("card_title").getAsString(),
        description = node.get("card_content").getAsString(),
        number = node.get("message_number").getAsString();

        InsightArticle article = new InsightArticle();

        article.setTitle(title);
        article.setDescription(description);
        // A message_number of "3" sets position 3, while a value such as "3a" leaves the
        // zero-based list index.
        int pos = position;

        try {
            pos = Integer.parseInt(number);
        }
        // keeps the list index when the number is not an integer
        catch (Throwable t) {}

        article.setPosition(pos);
        article.setDestination("mdActivityDest");

        return article;
    }

    /**
     * A later write for the same key replaces the earlier value.
     */
    public static void putCache(String key, String value) {
        synchronized (insightCache) {
            insightCache.put(key, value);
        }
    }

    /**
     * Returns the map's own entry view, so cardParams iterates the live contents rather than a
     * snapshot.
     */
    public static Set<Map.Entry<String, String>> cacheEntries() {
        synchronized (insightCache) {
            return insightCache.entrySet();
        }
    }
}
