/*
 * Fetches insight articles once through EvalApiClient on a pool thread and caches them, both as a
 * flat list and grouped by a category taken from each article's destination. Callers get the
 * requested group, or every article for a null category, sorted and delivered on the main thread.
 * While the flat list stays empty, each request triggers a new fetch. A separate lazy map links
 * uppercase topic keys to drawable icons.
 */
package selvolix.smartalytics.cards;

import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.core.ThreadHelper;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.core.function.Consumer;
import selvolix.smartalytics.eval.model.net.InsightArticle;
import selvolix.smartalytics.evalclient.EvalApiClient;
import selvolix.smartalytics.evaluation.DrawableRes2;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

public class InsightLoader {

    static List<InsightArticle> allArticles = new Vector<>();
    static Map<String, List<InsightArticle>> articlesByCategory = new ConcurrentHashMap<>();

    public static void loadInsights(String category, Consumer<List<InsightArticle>> onInsightsLoaded) {
        if (allArticles.isEmpty()) {
            ThreadHelper.executeOnThreadPool(() -> {

                List<InsightArticle> articles = EvalApiClient.getInsights();
                // The caches are cleared and refilled inside one lock, so other code locking the
                // class won't see them half built.
                synchronized (InsightLoader.class) {
                allArticles.clear();
                articlesByCategory.clear();
                if (articles != null) {
                    allArticles.addAll(articles);
                    for (InsightArticle article : articles) {
                        // The category is the text after the first "/ ", so "Tips / Battery" gives
                        // "Battery". A null destination makes the call fail and yield null, which
                        // keeps the article out of every category; it stays in allArticles.
                        String cat = ObjectUtils.callOrDefaultLogged(()-> article.getDestination().substring(article.getDestination().indexOf("/ ")+2) , null);
                        if (cat != null) {
                            List<InsightArticle> set = articlesByCategory.get(cat);
                            if (set == null) {
                                set = new Vector<>();
                                articlesByCategory.put(cat, set);
                            }
                            Logger2.logObjects(">nst adding article ", article.getTitle(), " under ", cat);
                            set.add(article);
                        }
                    }
                    // The callback runs only when the fetch returned a list; with a null result
                    // the caches stay empty and nothing is delivered.
                    deliverInsights(category, onInsightsLoaded);
                }
                }
            });
        } else {
            deliverInsights(category, onInsightsLoaded);
        }


    }

    private static void deliverInsights(String category, Consumer<List<InsightArticle>> onInsightsLoaded) {
        List<InsightArticle> filter = null;
        if (category == null) filter = allArticles;
        else filter = articlesByCategory.get(category);

        Logger2.logObjects(">nst insights for ", category, " : ", filter);
        // Sorts the cached list in place by the articles' natural order. An unknown category
        // delivers null to the consumer.
        if (filter != null) Collections.sort(filter);
        final List<InsightArticle> list = filter;
        ThreadHelper.runOnMainThread(()->onInsightsLoaded.accept(list));
    }

    static Map<String, Integer> iconsByKey;

    public static Map<String, Integer> getIconMap() {

        if (iconsByKey == null) initIcons();
        return iconsByKey;
    }

    static void initIcons() {

        Map<String, Integer> hashMap = ObjectUtils.<String, Integer>newHashMap(
                "BATTERY LEVEL ", DrawableRes2.ic_battery_level_v, "BATTERY TEMPERATURE", DrawableRes2.ic_battery_temperature_v,
                "BATTERY AUTONOMY", DrawableRes2.ic_battery_autonomy_v, "CHARGING", DrawableRes2.ic_charging_v,
                "CONVERSATION VOLUME", DrawableRes2.ic_volume_call_v, "FREE MEMORY", DrawableRes2.ic_memory_load_v,
                "MEMORY LOAD", DrawableRes2.ic_memory_load_v, "BRIGHTNESS", DrawableRes2.ic_brightness_v,
                "STORAGE LOAD", DrawableRes2.ic_storage_load_v, "STORAGE SPEED", DrawableRes2.ic_storage_read_speed_v, "STORAGE", DrawableRes2.ic_storage_load_v,
                "SIGNAL", DrawableRes2.ic_wifi_signal_v, "WIFI SPEED", DrawableRes2.ic_wifi_speed_v, "WIFI", DrawableRes2.ic_wifi_module_v
        );
        // Copying into a TreeMap orders the icon keys alphabetically.
        iconsByKey = new TreeMap<>(hashMap);
    }

}
