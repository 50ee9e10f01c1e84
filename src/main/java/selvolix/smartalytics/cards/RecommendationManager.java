/*
 * Caches recommendations fetched from the evaluation API and delivers them to a consumer on the
 * main thread, either all of them or those for one destination. When the cache is empty, a pool
 * thread fetches by device country and default language. It builds a fresh list and a
 * destination-keyed map, publishes both to the static fields and then notifies. Otherwise the
 * cached data is delivered straight away. Both caches are static and shared by every caller.
 */
package selvolix.smartalytics.cards;

import selvolix.smartalytics.core.ThreadHelper;
import selvolix.smartalytics.core.function.Consumer;
import selvolix.smartalytics.telephony.CountryResolver;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.eval.model.net.Recommendation;
import selvolix.smartalytics.evalclient.EvalApiClient;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

public class RecommendationManager {
    /**
     * Never mutated after publishing; a fetch swaps in a new reference, and volatile makes the new
     * one visible to other threads.
     */
    static volatile List<Recommendation> recommendations = new Vector<>();
    static volatile Map<String, List<Recommendation>> recommendationsByDestination = new ConcurrentHashMap<>();

    /**
     * A null destinationUri asks for the full list; when the API returns null, the consumer is
     * never called for that request.
     */
    public static void fetchRecommendations(String destinationUri, Consumer<List<Recommendation>> recommendsConsumer) {
        // An empty cache, including one left by an empty or null response, starts a new fetch on
        // each call.
        if (recommendations.isEmpty()) {
            ThreadHelper.executeOnThreadPool(() -> {

                String country = CountryResolver.getCountryCode();
                String language = Locale.getDefault().getLanguage();
                Logger2.logObjects(">recmgr retrieving recommendations for country ", country, " language ", language);
                List<Recommendation> recommendations = EvalApiClient.getRecommendations(language, country);

                // Both caches are replaced with freshly built ones, even when the response is null.
                List<Recommendation> freshRecs = new Vector<>();
                Map<String, List<Recommendation>> freshByDest = new ConcurrentHashMap<>();

                if (recommendations != null) {
                    freshRecs.addAll(recommendations);
                    for (Recommendation entry : recommendations) {
                        String rawDest = entry.getDestination();
                        // The key is the text after the first '/', trimmed: "x/ home " gives
                        // "home"; with no slash, indexOf gives -1 and the whole string is used. A
                        // null destination throws inside the try, so that entry is left out of the
                        // map but stays in the full list.
                        String destination = null;
                        try {
                            int destVarIdx = entry.getDestination().indexOf("/");
                            Logger2.logObjects(">recmgr dest slash @ ", destVarIdx);
                            destination = rawDest.substring(destVarIdx + 1);
                            Logger2.logObjects(new Object[]{">recmgr dest raw |", destination, "|"});
                            destination = destination.trim();
                        } catch (Throwable exc) {
                        }

                        Logger2.logObjects(">recmgr recommendation dest ", rawDest, "->", destination);
                        if (destination != null) {
                            List<Recommendation> recsByDest = freshByDest.get(destination);
                            if (recsByDest == null) {
                                recsByDest = new Vector<>();
                                freshByDest.put(destination, recsByDest);
                            }

                            Logger2.logObjects(">recmgr adding recommendation ", entry.getSummary(), " under ", destination);
                            recsByDest.add(entry);
                        }
                    }
                    // Collections are published only once fully built, so readers never see a
                    // half-filled cache.
                    RecommendationManager.recommendationsByDestination = freshByDest;
                    RecommendationManager.recommendations = freshRecs;
                    notifyRecommendations(destinationUri, recommendsConsumer);
                } else {
                    RecommendationManager.recommendationsByDestination = freshByDest;
                    RecommendationManager.recommendations = freshRecs;
                    Logger2.logObjects(">recmgr no recommendations recvd");
                }

            });
        } else {
            notifyRecommendations(destinationUri, recommendsConsumer);
        }
    }

    /**
     * The consumer receives null when filterDest has no entries in the map.
     */
    private static void notifyRecommendations(String filterDest, Consumer<List<Recommendation>> consumer) {
        List<Recommendation> recommendations;
        // the consumer is called on the main thread
        if (filterDest == null) {
            recommendations = RecommendationManager.recommendations;
        } else {
            recommendations = RecommendationManager.recommendationsByDestination.get(filterDest);
        }

        // Final local so the lambda captures the list chosen here, not a later replacement.
        final List<Recommendation> recsReady = recommendations;
        ThreadHelper.runOnMainThread(() -> consumer.accept(recsReady));
    }

}
