/*
 * Keeps evaluation result records in a process-wide in-memory map and in a local object store, and
 * uses each record's expired flag to track whether it has been uploaded. putRecord builds a record
 * and caches it in memory only; collectIds later saves a batch and returns the store ids, and
 * markUploaded sets expired to true once an upload succeeds. getCachedResult and preloadCache
 * query the store when the map lacks an id, while uploadPending gathers the records not yet marked
 * and hands them to EvalResultHandler for another upload attempt.
 */
package selvolix.smartalytics.cards;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import selvolix.smartalytics.core.ThreadHelper;
import selvolix.smartalytics.convert.JsonMapper;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.time.Converters;
import selvolix.smartalytics.time.LocalStorage;
import selvolix.smartalytics.result.TestResult;
import selvolix.smartalytics.tool.core.monitor.DeviceMonitorService;
import selvolix.smartalytics.tool.models.data.CacheRecord;
import selvolix.smartalytics.tool.models.data.CacheRecord_;

import com.google.gson.JsonObject;

import io.objectbox.query.QueryBuilder;
import io.objectbox.query.QueryFilter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Handles caching of newly finished evaluations and related upload status.
 */
public class EvalResultCache {

    /**
     * In-memory records keyed by the bare evaluation key, without the "eval#" prefix and "|"
     * suffix that the stored record key carries; filled by putRecord and preloadCache and kept for
     * the life of the process.
     */
    private static volatile Map<String, CacheRecord> cache = new ConcurrentHashMap<>();

    /**
     * Builds the stored key "eval#<prefix>|<evalId>". A null evalId gets a random UUID, so prefix
     * "abc" gives "eval#abc|" plus a fresh UUID; an empty evalId gives just "eval#abc|", which
     * getCachedResult uses as a query prefix matching every record for that key.
     */
    static String buildCacheKey(String prefix, @Nullable String evalId) {
        if (evalId == null) {
            evalId = UUID.randomUUID().toString();
            Logger2.logDebug("eval res cache id " + evalId);
        }
        return String.format("eval#%s|%s", prefix, evalId);
    }

    /**
     * Looks up evaluation result in cache. If not currently present, it's loaded/retrieved
     * from persistence store.
     * @return evaluation result or null if nothing cached.
     */
    @Nullable
    public static <T> TestResult<T> getCachedResult(@NonNull String evalId) {
        CacheRecord rec = cache.get(evalId);
        if (rec == null) {
            // On a miss, the store is asked for records whose key starts with "eval#<evalId>|",
            // and the one with the greatest timestamp is taken; the found record is not added to
            // the map.
            rec = LocalStorage.runInBox(CacheRecord.class,
                    box -> {
                        QueryBuilder<CacheRecord> q = box.query();
                        q.startsWith(CacheRecord_.key, buildCacheKey(evalId, ""), QueryBuilder.StringOrder.CASE_INSENSITIVE);
                        q.orderDesc(CacheRecord_.timestamp);
                        CacheRecord result = q.build().findFirst();
                        return result;
                    });
        }
        if (rec != null) {
            String json = rec.getValue();
            if (json != null)
                return JsonMapper.fromJson(json, TestResult.class);
        }
        return null;
    }

    @Nullable
    public static List<CacheRecord> getRecordsByExpired(boolean expired) {
        return LocalStorage.runInBox(CacheRecord.class,
                    box -> {
                        QueryBuilder<CacheRecord> q = box.query();
                        q.startsWith(CacheRecord_.key, "eval#", QueryBuilder.StringOrder.CASE_INSENSITIVE);
                        q.equal(CacheRecord_.expired, expired);
                        return q.build().find();
                    });
    }

    /**
     * Uploads test results saved in the cache that were stored but not yet uploaded.
     */
    public static void uploadPending() {
        if (!DeviceMonitorService.isUploadAllowed()) return;
        com.google.gson.JsonArray resultSet = new com.google.gson.JsonArray();
        List<Long> ids = new ArrayList<>();
        // Only records not yet marked uploaded are gathered; a null or empty list leaves nothing
        // to send.
        List<CacheRecord> results = getRecordsByExpired(false);
        if (results != null && !results.isEmpty()) {
            for (CacheRecord rec: results) {
                // A record whose JSON fails to parse as an object is skipped and its id is not
                // collected, so it stays unmarked and is tried again on the next call.
                try {
                    String json = rec.getValue();
                    JsonObject tree = (JsonObject) JsonMapper.getTree().parse(json);
                    resultSet.add(tree);
                    ids.add(rec.getId());
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
        if (resultSet.size() > 0) {
            String results2 = resultSet.toString();
            Logger2.logDebug("uploading " + results2);
            // ids and resultSet line up one to one because both are appended together; the post
            // and the marking run on the thread pool, so this method returns before they finish.
            ThreadHelper.executeOnThreadPool(() -> EvalResultHandler.markUploadedStatus(results2, Converters.toLongArray(ids)));
        } else {
            Logger2.logDebug("no results from previous runs to upload (all OK) ");
        }
    }

    /**
     * Preloads the records for recent evaluations. The cache is preserved throughout the
     * entire app process run.
     */
    public static void preloadCache(List<String> evalIds) {
        // Only ids missing from the in-memory map are looked up; if none remain, the store is not
        // touched.
        Collection<String> reqIds = new ArrayList<>(evalIds);
        reqIds.removeAll(cache.keySet());
        if (reqIds.isEmpty()) {
            Logger2.logDebug("cache up to date");
            return;
        }
        LocalStorage.runInBox(CacheRecord.class,
                box -> {
                    QueryBuilder<CacheRecord> q = box.query();
                    q.order(CacheRecord_.timestamp, 1);
                    q.filter((QueryFilter<CacheRecord>) rec -> {
                        // Reduces a stored key to the bare map key, e.g. "eval#abc|123" becomes
                        // "abc"; the id is then removed from reqIds, so for each id only the first
                        // matching record in timestamp order is cached.
                        String key = rec.getKey().replaceFirst("^eval#(.*)\\|[^|]*$", "$1");
                        if (reqIds.contains(key)) {
                            cache.put(key, rec);
                            reqIds.remove(key);
                            Logger2.logDebug("Cache: loaded " + rec);
                            return true;
                        }
                        return false;
                    });
                    // Running the query runs the filter; the list it returns is not used. Results
                    // arrive only through the filter's side effect on the cache.
                    return q.build().find();
                });
    }

    public static <T> CacheRecord putRecord(String evalKey, long evalStart, @Nullable String stringResult) {
        // A null result creates nothing and returns null, which handleResult uses to skip
        // buffering.
        if (stringResult == null) return null;
        String cacheKey = buildCacheKey(evalKey, null);
        // The record is cached under evalKey but not persisted here; collectIds saves it later as
        // part of a batch.
        CacheRecord cacheRecord = new CacheRecord(cacheKey, stringResult, evalStart);
        cache.put(evalKey, cacheRecord);
        return cacheRecord;
    }

    public static long[] collectIds(@Nullable Collection<CacheRecord> buffered) {
        long[] ids = null;
        // Ids are read only after saveAll reports success; on failure null is returned and
        // flushBuffer skips the upload.
        if (LocalStorage.saveAll(buffered)) {
            ids = new long[buffered.size()];
            int i = 0;
            for (CacheRecord rec: buffered) {
                ids[i++] = rec.getId();
            }
            Logger2.logDebug("persisted #" + buffered.size());
        }
        return ids;
    }


    /**
     * Marks eval results specified by cache ids as 'uploaded'.
     * @return true if found items, false if things went wrong
     */
    public static boolean markUploaded(long[] ids) {
        // Each loaded record gets expired set to true, which removes it from
        // getRecordsByExpired(false) and so from later uploadPending runs; a null lookup returns
        // false without saving.
        List<CacheRecord> records = LocalStorage.runInBox(CacheRecord.class,
                box -> {
                    return box.get(ids);
                });
        if (records != null) {
            for (CacheRecord rec: records) {
                rec.setExpired(true);
            }
            Logger2.logDebug("marked " + ids.length + " cached records as uploaded ");
            LocalStorage.saveAll(records);
            return true;
        }
        Logger2.logDebug("no cache entries found ");
        return false;
    }

}
