/*
 * Supplies three measurement keys: the device's public IP address, the ISP name for that address,
 * and a YES/NO internet reachability flag. refresh clears earlier records and hands the work to
 * background threads, so values reach store later; its return value only says whether any such
 * work was started. The IP comes from an HTTP lookup and is kept in currentIpEntry. The ISP name
 * comes from a per-IP cache that is restored from a preference as JSON and written back to it, or
 * else from the backend. Reachability is judged by the exit status of a single ping.
 */
package selvolix.smartalytics.battery;

import android.net.NetworkInfo;
import android.os.Build;

import androidx.annotation.Nullable;

import selvolix.smartalytics.core.ThreadHelper;
import selvolix.smartalytics.telephony.CountryResolver;
import selvolix.smartalytics.convert.JsonMapper;
import selvolix.smartalytics.core.prefs.PrefItem;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.tool.core.BackgroundTasks;
import selvolix.smartalytics.tool.core.monitor.DeviceMonitorService;
import selvolix.smartalytics.tool.models.CacheEntry;
import selvolix.smartalytics.tool.models.StatusCode;
import selvolix.smartalytics.tool.net.BackendApi;

import java.io.InputStreamReader;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public class IspProvider extends Measurement<Void> {

    private static IspProvider instance;
    // local cache of ISP names by IP address
    private static Map<String, CacheEntry<String>> ispCache;
    /**
     * Persisted JSON form of ispCache: an object keyed by IP whose values are serialized
     * CacheEntry objects. It is read and pruned at construction and rewritten after each server
     * lookup that has an IP.
     */
    private static PrefItem<String> ispCacheStore = new PrefItem<>("pk_spprstntcch", String.class);
    /**
     * Last IP returned by the lookup service; refresh reuses its value instead of sending a new
     * HTTP request while it yields one.
     */
    private static CacheEntry<String> currentIpEntry;

    /**
     * Lazily creates the single instance; synchronized so concurrent first calls cannot build two
     * instances and load the cache twice.
     */
    public static synchronized IspProvider getInstance() {
        if (instance == null)
            instance = new IspProvider();
        return instance;
    }

    private IspProvider() {
        super(StatusCode.CODE_430, StatusCode.CODE_431, StatusCode.CODE_410);
        // Restores ispCache before any refresh or lookup can read it.
        loadIspCache();
    }

    @Override
    public boolean
    refresh(Collection<String> keys) {
        records.clear();
        // Keys are matched by status-code string; requested keys that match none of the three are
        // ignored.
        final boolean ip = keys.contains(StatusCode.CODE_430.getCode());
        boolean netCheck = keys.contains(StatusCode.CODE_410.getCode());
        final boolean isp = keys.contains(StatusCode.CODE_431.getCode());
        boolean wait = false;


        // IP and ISP share one serial task because the ISP lookup needs the IP found first.
        if (ip || isp) {
            wait = true;
            // the IP and ISP lookups block on network operations
            ThreadHelper.executeSerial(() -> {
                String currentIp = null;
                try {
                    // A null value from the cached entry falls through to the HTTP lookup below.
                    if (currentIpEntry != null) {
                        currentIp = currentIpEntry.getValue();
                    }

                    // get current IP
                    if (currentIp == null) {
                        // The whole response body is taken as the IP string; the connect timeout
                        // is 5 s and the read timeout 16 s, both in milliseconds.
                        com.github.kevinsawicki.http.HttpRequest httpRequest = com.github.kevinsawicki.http.HttpRequest.get(selvolix.smartalytics.config.ServerHosts.ipLookup());
                        httpRequest.connectTimeout(5000);
                        httpRequest.readTimeout(16000);
                        int statusCode = httpRequest.code();
                        String body = httpRequest.body();
                        httpRequest.disconnect();

                        // Only a 200 with a non-empty body is accepted; otherwise currentIp stays
                        // null, the IP key gets N/A and lookupIsp goes to the server without
                        // caching.
                        if (statusCode == 200 && body != null && !body.isEmpty()) {
                            currentIpEntry = new CacheEntry<>(body, 5000L);
                            currentIp = body;
                        }
                    }

                    if (ip) {
                        store(StatusCode.CODE_430.getCode(), currentIp != null ? currentIp : "N/A");
                    }
                    if (isp) {
                        // Called even with a null IP; lookupIsp then asks the server and does not
                        // cache the answer.
                        lookupIsp(currentIp);
                    }
                } catch (Exception e) {
                }
            });
        }

        // Reachability runs on its own background task, so a slow ping does not hold up the IP and
        // ISP work.
        if (netCheck) {
            wait = true;
            BackgroundTasks.runInBackground(() -> {
                String hasInternet = checkInternetAccess();
                store(StatusCode.CODE_410.getCode(), hasInternet);
            });
        }

        // True when asynchronous work was scheduled, not when values were stored; with none of the
        // three keys requested it returns false and stores nothing.
        return wait;
    }

    /**
     * Get information about a known IP address from the local cache.
     * @param ip the IP address
     * @return isp information
     */
    @Nullable
    public String
    getCachedIsp(String ip) {
        // A stale entry is evicted on read and null is returned, so the caller falls back to the
        // server.
        CacheEntry<String> cacheEntry = ispCache.get(ip);
        if (cacheEntry != null) {
            if (!cacheEntry.isStale()) {
                return cacheEntry.getValue();
            } else {
                ispCache.remove(ip);
                return null;
            }
        }
        return null;
    }

    /* check if there's internet access (by pinging www.google.com) */
    public String checkInternetAccess() {
        // Any exception while starting or waiting on ping leaves the result NO.
        String hasInternet = "NO";
        try {
            Process process = Runtime.getRuntime().exec("ping -c 1 " + selvolix.smartalytics.config.ServerHosts.pingTarget("www.google.com"));
            InputStreamReader streamReader = new InputStreamReader(process.getInputStream());
            // Blocks until ping ends; exit status 0 means a reply arrived, and only that case
            // yields YES.
            process.waitFor();

            if (process.exitValue() != 0) {
                StringBuilder output = new StringBuilder();
                char[] buffer = new char[256];
                int read;
                while ((read = streamReader.read(buffer)) > 0) {
                    output.append(buffer, 0, read);
                }
            } else {
                hasInternet = "YES";
            }
        } catch (Exception ex) {
        }
        return hasInternet;
    }

    void saveIspCache() {
        // Serializes the whole map, so each save replaces the stored JSON rather than adding to
        // it.
        String json = JsonMapper.toJson(ispCache);
        Logger2.logDebug("ISP cache update: " + json);
        ispCacheStore.setValue(json);
    }

    /**
     * Report the ISP name for an IP, from the local cache or else from the server;
     * a name from the server is saved to the local cache.
     * @param ip current IP - null is allowed, the ISP is then not cached
     */
    public void
    lookupIsp(String ip) {
        // Without a connected active network the ISP key is set to N/A at once and nothing is
        // fetched.
        NetworkInfo activeNetwork = DeviceMonitorService.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected()) {

            // we have active network, try to detect ISP
            if (ip != null) {
                String cached = getCachedIsp(ip);

                // A fresh cached name is stored synchronously and its country clue posted to the
                // pool, skipping the server call.
                if (cached != null) { // in cache
                    Logger2.trace("ISP (cached) " + cached + " / " + ip);
                    store(StatusCode.CODE_431.getCode(), cached);
                    ThreadHelper.executeOnThreadPool(() -> {
                        CountryResolver.putClue("asn", cached);
                    });
                    return;
                }
            }

            // run in background
            ThreadHelper.executeOnThreadPool(() -> {
                // fetchIsp is called without the IP; its answer is cached under ip only when ip is
                // non-null.
                String ispName = BackendApi.fetchIsp();

                if (ispName != null) {
                    Logger2.logAt("execution", "ISP (from server) " + ip + " = " + ispName, (byte) 1);
                    // cache this value for later
                    if (ip != null) {
                        // Saved straight away so loadIspCache can restore the name after a
                        // restart.
                        ispCache.put(ip, new CacheEntry<>(ispName, 1296000000L));
                        saveIspCache();
                    }
                    // ispName is reassigned in the else branch, so it is not effectively final and
                    // the lambda needs this copy.
                    String ispNameFinal = ispName; // clean-copy
                    ThreadHelper.executeOnThreadPool(() -> {
                        CountryResolver.putClue("asn", ispNameFinal);
                    });
                } else {
                    // A null answer stores N/A and caches nothing, so the next lookup asks the
                    // server again.
                    ispName = "N/A";
                }
                store(StatusCode.CODE_431.getCode(), ispName);

            });
        } else {
            store(StatusCode.CODE_431.getCode(), "N/A");
        }
    }

    /** Load stored ISP info from the local cache container, dropping stale entries. */
    void loadIspCache() {
        // The map is static, so it is created only once; later loads add into the existing map.
        if (ispCache == null) {
            ispCache = new ConcurrentHashMap<String, CacheEntry<String>>();
        }

        // A malformed stored value ends loading at the exception, keeping whatever entries were
        // added before it.
        try {
            String cached = ispCacheStore.getValue();
            // Nothing stored yet: the map stays empty.
            if (cached == null)
                return;

            // parse the content into json tree
            com.google.gson.JsonObject jsonRoot = JsonMapper.getTree().parse(cached).getAsJsonObject();
            Logger2.logAt("execution", "init ISP cache " + cached, (byte) 1);
            // deserialize
            if (jsonRoot != null) {
                // Each key is an IP; entries that do not parse into a CacheEntry or are stale are
                // dropped from both the map and the JSON written back below.
                for (String key : jsonRoot.keySet()) {
                    CacheEntry cacheEntry = JsonMapper.fromTree(jsonRoot.get(key), CacheEntry.class);
                    if (cacheEntry != null && !cacheEntry.isStale()) {
                        ispCache.put(key, cacheEntry);
                    } else {
                        jsonRoot.remove(key); // remove the outdated key
                    }
                }
                // dump the pruned collection
                ispCacheStore.setValue(jsonRoot.toString());
            }
        } catch (Exception e) {
        }
    }

    /**
     * Perform a ping test to a given host using a timeout.
     * @param host the host to ping
     */
    public boolean
    pingHost(String host, long timeoutMs) {
        boolean result = false;
        try {
            // Passing arguments as an array runs ping directly, sending one probe.
            final Process process = Runtime.getRuntime().exec(new String[]{"ping", "-c", "1", selvolix.smartalytics.config.ServerHosts.pingTarget(host)});
            // Process.waitFor with a timeout exists only from API 26, so older releases sleep for
            // the full timeout instead.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                process.waitFor(timeoutMs, TimeUnit.MILLISECONDS);
            } else {
                Thread.sleep(timeoutMs);
            }

            // If ping is still running, exitValue throws IllegalThreadStateException; the catch
            // below then leaves the result false.
            if (process.exitValue() == 0) {
                result = true;
            }

            Logger2.logDebug("ping " + host + " retcode " + result);

        } catch (Throwable t) {
        }
        return result;
    }

}
