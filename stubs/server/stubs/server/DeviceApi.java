package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.server.ReplacementServer.Reply;
import stubs.server.ReplacementServer.Req;

import static stubs.server.ReplacementServer.authed;
import static stubs.server.ReplacementServer.jsonBody;

/**
 * The device-management API: identity (smids), config, terms, ISP, push tokens, subscription expiry,
 * device specs and catalogue, battery/charging comparisons, KPI series, articles and AI insights.
 */
final class DeviceApi {

    static final String D = "/device-management/rest";

    private final ReplacementServer server;
    /** model -> discharge rates (levels per hour) / charging rates, from every device's uploads */
    private final Map<String, List<Double>> dischargeRates = new ConcurrentHashMap<>();
    private final Map<String, List<Double>> chargeRates = new ConcurrentHashMap<>();
    /** token -> battery level samples [time, level] from the performance uploads */
    private final Map<String, List<double[]>> levels = new ConcurrentHashMap<>();
    /** terms versions accepted, by the tempid sent */
    final Map<String, String> acceptedTerms = new ConcurrentHashMap<>();
    /** push token by caller */
    final Map<String, String> fcmTokens = new ConcurrentHashMap<>();
    /** device specs by caller */
    final Map<String, JsonObject> specs = new ConcurrentHashMap<>();

    DeviceApi(ReplacementServer server) {
        this.server = server;
    }

    void register() {
        server.route("POST", D + "/v3/smids", this::smid);
        server.route("POST", D + "/v4/smids", jsonBody(JsonElement::isJsonObject, this::smid));
        server.route("GET", D + "/v2/configs/([^/]+)", this::config);
        server.route("GET", D + "/v2/agreements/latest", (req, m) -> Reply.json(server.data("terms.json")));
        server.route("POST", D + "/v2/agreements/([^/]+)", this::acceptTerms);
        server.route("GET", D + "/v2/isp", (req, m) -> Reply.ok(isp(req.remote)[1]));
        server.route("GET", D + "/v1/isp-details", (req, m) -> {
            String[] isp = isp(req.remote);
            JsonObject o = new JsonObject();
            o.addProperty("asn", isp[0]);
            o.addProperty("ispName", isp[1]);
            return Reply.json(o);
        });
        server.route("GET", "/ip", (req, m) -> Reply.ok(req.remote));
        server.route("POST", D + "/v1/fcmtokens", authed(this::fcmToken));
        server.route("GET", D + "/v1/google/subscriptions", this::subscription);
        server.route("POST", D + "/v1/devices-specs", authed(jsonBody(JsonElement::isJsonObject, this::deviceSpecs)));
        server.route("POST", D + "/v1/fake-detections", authed(jsonBody(JsonElement::isJsonObject, this::fakeDetection)));
        server.route("GET", D + "/v1/models/search", authed(this::modelSearch));
        server.route("GET", D + "/v1/phone-statuses", authed(this::phoneStatus));
        server.route("POST", D + "/v1/performance/battery-consumption", authed(jsonBody(JsonElement::isJsonObject, this::discharge)));
        server.route("POST", D + "/v1/performance/charging-speed", authed(jsonBody(JsonElement::isJsonObject, this::charging)));
        server.route("POST", D + "/v1/phone-stats", authed(jsonBody(JsonElement::isJsonObject, this::phoneStats)));
        server.route("GET", D + "/v1/product-recommendations", authed(this::recommendations));
        server.route("GET", D + "/v1/learn-more-articles", this::stories);
        server.route("GET", D + "/v1/phone-insights", authed(this::insights));
        server.route("POST", D + "/v1/ai-insights", authed(jsonBody(JsonElement::isJsonObject, this::aiInsight)));
    }

    // ---------------------------------------------------------------- identity, config, terms

    private Reply smid(Req req, java.util.regex.Matcher m) {
        JsonObject body;
        try {
            JsonElement e = req.json();
            body = e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (Exception e) {
            body = new JsonObject();
            body.addProperty("raw", req.text());
        }
        server.keep("smids", req);
        return Reply.ok(server.devices.register(req.q("tempid"), body));
    }

    private Reply config(Req req, java.util.regex.Matcher m) {
        JsonObject data = server.data("config.json").getAsJsonObject();
        long now = System.currentTimeMillis();
        JsonObject config = new JsonObject();
        config.add("id", data.get("version"));
        config.addProperty("description", data.get("description").getAsString() + " " + m.group(1));
        config.add("configDetails", data.get("configDetails"));
        config.add("services", data.get("services"));
        config.add("mccWhitelist", data.get("mccWhitelist"));
        config.addProperty("refdate", now);
        // the licence is always answered as expired: since before the server first saw the key
        config.addProperty("licenceExpired", true);
        config.addProperty("licenceExp", server.devices.licenceFirstSeen(req.header("license"), now) - 1);
        return Reply.json(config);
    }

    private Reply acceptTerms(Req req, java.util.regex.Matcher m) {
        String version = m.group(1);
        String known = server.data("terms.json").getAsJsonObject().get("version").getAsString();
        if (!known.equals(version)) return Reply.text(404, "no terms version " + version);
        server.keep("agreements", req);
        acceptedTerms.put(req.q("tempid") == null ? "" : req.q("tempid"), version);
        return Reply.ok(version);
    }

    /** [asn, name] of the network the caller comes from. */
    static String[] isp(String address) {
        try {
            InetAddress a = InetAddress.getByName(address);
            if (a.isLoopbackAddress()) return new String[]{"AS0", "Loopback (this machine)"};
            if (a.isSiteLocalAddress() || a.isLinkLocalAddress()) return new String[]{"AS0", "Private network"};
        } catch (Exception ignored) {
        }
        return new String[]{"AS0", "Unknown network " + address};
    }

    private Reply fcmToken(Req req, java.util.regex.Matcher m) {
        String token = req.header("FcmToken");
        if (token == null || token.isEmpty()) return Reply.text(400, "missing FcmToken header");
        server.keep("fcmtokens", req);
        String previous = fcmTokens.put(req.auth(), token);
        return Reply.ok(previous == null ? "registered" : previous.equals(token) ? "unchanged" : "replaced");
    }

    // ---------------------------------------------------------------- subscription expiry

    /**
     * Answers from the purchase the billing stand-in recorded under the token sent
     * (system property billing.purchase.&lt;token&gt; = productId,purchaseTimeMillis).
     */
    private Reply subscription(Req req, java.util.regex.Matcher m) {
        String pkg = req.q("packageName"), subId = req.q("subscriptionId"), token = req.q("token");
        if (pkg == null || pkg.isEmpty() || subId == null || token == null || token.isEmpty()) {
            return Reply.text(400, "packageName, subscriptionId and token are required");
        }
        String recorded = System.getProperty("billing.purchase." + token);
        if (recorded == null) return Reply.text(404, "no purchase with this token");
        String[] parts = recorded.split(",");
        String productId = parts[0];
        long start = Long.parseLong(parts[1].trim());
        boolean matches = false;
        for (String id : subId.split(",")) matches |= id.trim().equals(productId);
        if (!matches) return Reply.text(404, "purchase is for " + productId + ", not " + subId);

        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.setTimeInMillis(start);
        String p = productId.toLowerCase(Locale.ROOT);
        if (p.contains("year")) c.add(Calendar.YEAR, 1);
        else if (p.contains("week")) c.add(Calendar.DAY_OF_YEAR, 7);
        else c.add(Calendar.MONTH, 1);
        long expiry = c.getTimeInMillis();

        JsonObject o = new JsonObject();
        o.addProperty("kind", "androidpublisher#subscriptionPurchase");
        o.addProperty("productId", productId);
        o.addProperty("startTimeMillis", Long.toString(start));
        o.addProperty("expiryTimeMillis", Long.toString(expiry));
        o.addProperty("autoRenewing", false);
        o.addProperty("paymentState", expiry > System.currentTimeMillis() ? 1 : 0);
        o.addProperty("acknowledgementState", 1);
        o.addProperty("orderId", "LOCAL." + Devices.hash(token).substring(0, 16));
        return Reply.json(o);
    }

    // ---------------------------------------------------------------- device specs and catalogue

    private Reply deviceSpecs(Req req, java.util.regex.Matcher m) {
        server.keep("devices-specs", req);
        JsonObject s = req.json().getAsJsonObject();
        JsonObject before = specs.put(req.auth(), s);
        JsonObject o = new JsonObject();
        o.addProperty("fields", s.size());
        o.addProperty("changedFields", before == null ? s.size() : changed(before, s));
        return Reply.json(o);
    }

    static int changed(JsonObject a, JsonObject b) {
        int n = 0;
        for (String k : b.keySet()) if (!b.get(k).equals(a.get(k))) n++;
        return n;
    }

    private Reply modelSearch(Req req, java.util.regex.Matcher m) {
        String query = req.q("query") == null ? "" : req.q("query").toLowerCase(Locale.ROOT).trim();
        JsonArray out = new JsonArray();
        for (JsonObject model : server.marketApi.catalogue()) {
            String name = (model.get("brandAlias").getAsString() + " " + model.get("modelAlias").getAsString()).toLowerCase(Locale.ROOT);
            boolean all = true;
            for (String word : query.split("\\s+")) all &= word.isEmpty() || name.contains(word);
            if (all) out.add(model);
        }
        return Reply.json(out);
    }

    /** Compares the specs the phone reports with the catalogue's for the model it claims to be. */
    private Reply fakeDetection(Req req, java.util.regex.Matcher m) {
        String modelId = req.q("modelId");
        JsonObject model = null;
        for (JsonObject c : server.marketApi.catalogue()) if (c.get("id").getAsString().equals(modelId)) model = c;
        if (model == null) return Reply.text(404, "unknown model " + modelId);
        JsonObject reported = req.json().getAsJsonObject();
        // reported spec key -> catalogue key; the detected specs hold the catalogue's values under
        // the phone's keys, or the reported value where the two agree
        String[][] pairs = {{"Brand", "brandAlias"}, {"Model", "modelAlias"}, {"RAM", "memory"}, {"Storage", "storage"},
                {"Battery_Capacity", "batteryCapacity"}, {"Screen_Resolution", "resolution"}};
        JsonObject detected = new JsonObject();
        boolean sameModel = true;
        int mismatched = 0;
        for (int i = 0; i < pairs.length; i++) {
            JsonElement actual = reported.get(pairs[i][0]);
            JsonElement expected = model.get(pairs[i][1]);
            if (expected == null) continue;
            boolean present = actual != null && !actual.isJsonNull();
            // brand and model are names, the others figures
            boolean match = present && (i < 2 ? actual.getAsString().trim().equalsIgnoreCase(expected.getAsString().trim())
                    : sameValue(actual.getAsString(), expected.getAsString()));
            detected.add(pairs[i][0], match ? actual : expected);
            if (i < 2) sameModel &= match;
            else if (!match) mismatched++;
        }
        JsonObject o = new JsonObject();
        o.addProperty("modelId", modelId);
        o.addProperty("fakeDetectionVerdict", !sameModel ? "WRONG_MODEL" : mismatched == 0 ? "OK" : "NOK");
        o.addProperty("specs", detected.toString());
        return Reply.json(o);
    }

    static boolean sameValue(String a, String b) {
        try {
            double x = Double.parseDouble(a.replaceAll("[^0-9.]", "")), y = Double.parseDouble(b.replaceAll("[^0-9.]", ""));
            return Math.abs(x - y) <= Math.max(0.1 * Math.abs(y), 0.5);
        } catch (Exception e) {
            return a.trim().equalsIgnoreCase(b.trim());
        }
    }

    /** The phone's status as a short markdown text: its first sentence is the notification's title. */
    private Reply phoneStatus(Req req, java.util.regex.Matcher m) {
        String token = req.auth();
        String brand = server.devices.brand(token), model = server.devices.model(token);
        int uploads = 0;
        for (String kind : new String[]{"measurements", "apps", "reports", "devicetests"}) {
            for (ReplacementServer.Upload u : server.uploads(kind)) if (token.equals(u.header("Authorization"))) uploads++;
        }
        String phone = brand == null ? "Your phone" : "Your " + brand + (model == null ? "" : " " + model);
        String text = phone.replace(".", " ") + (server.devices.get(token) != null ? " is registered" : " is not registered") + ".\n\n"
                + "- Device specs: " + (specs.containsKey(token) ? "uploaded" : "not uploaded yet") + "\n"
                + "- Push messages: " + (fcmTokens.containsKey(token) ? "on" : "off") + "\n"
                + "- Uploads received: " + uploads + "\n";
        return Reply.ok(text);
    }

    // ---------------------------------------------------------------- battery and charging

    String modelKey(String token) {
        String model = server.devices.model(token);
        return model == null ? "unknown" : model.toLowerCase(Locale.ROOT);
    }

    private Reply discharge(Req req, java.util.regex.Matcher m) {
        JsonObject b = req.json().getAsJsonObject();
        double hours = hours(b);
        if (hours <= 0 || !b.has("consumption")) return Reply.text(400, "needs consumption and a positive time span");
        server.keep("battery-consumption", req);
        addLevels(req.auth(), b);
        double rate = b.get("consumption").getAsDouble() / hours;
        List<Double> rates = dischargeRates.computeIfAbsent(modelKey(req.auth()), k -> new CopyOnWriteArrayList<>());
        rates.add(rate);
        int asGood = 0;
        for (double r : rates) if (r >= rate) asGood++; // using as much or more than this phone
        JsonObject o = new JsonObject();
        o.addProperty("consumptionPerModel", mean(rates));
        o.addProperty("percent", 100.0 * asGood / rates.size());
        return Reply.json(o);
    }

    private Reply charging(Req req, java.util.regex.Matcher m) {
        JsonObject b = req.json().getAsJsonObject();
        double hours = hours(b);
        if (hours <= 0 || !b.has("chargingSpeed")) return Reply.text(400, "needs chargingSpeed and a positive time span");
        server.keep("charging-speed", req);
        addLevels(req.auth(), b);
        double rate = b.get("chargingSpeed").getAsDouble() / hours;
        List<Double> rates = chargeRates.computeIfAbsent(modelKey(req.auth()), k -> new CopyOnWriteArrayList<>());
        rates.add(rate);
        int asGood = 0;
        for (double r : rates) if (r <= rate) asGood++; // charging as fast or slower than this phone
        JsonObject o = new JsonObject();
        o.addProperty("percent", 100.0 * asGood / rates.size());
        o.addProperty("chargingSpeedPerModel", mean(rates));
        return Reply.json(o);
    }

    static double hours(JsonObject b) {
        if (!b.has("firstTimestamp") || !b.has("lastTimestamp")) return -1;
        return (b.get("lastTimestamp").getAsLong() - b.get("firstTimestamp").getAsLong()) / 3.6e6;
    }

    private void addLevels(String token, JsonObject b) {
        List<double[]> l = levels.computeIfAbsent(token, k -> new CopyOnWriteArrayList<>());
        if (b.has("firstBatteryLevel")) l.add(new double[]{b.get("firstTimestamp").getAsLong(), b.get("firstBatteryLevel").getAsDouble()});
        if (b.has("lastBatteryLevel")) l.add(new double[]{b.get("lastTimestamp").getAsLong(), b.get("lastBatteryLevel").getAsDouble()});
    }

    static double mean(List<Double> values) {
        double s = 0;
        for (double v : values) s += v;
        return values.isEmpty() ? 0 : s / values.size();
    }

    // ---------------------------------------------------------------- KPI series

    /**
     * A KPI series for the caller between the two times the request names, from what the server
     * holds: battery levels from the performance uploads, the catalogue for model maxima, the
     * registration for the battery. KPIs with no data give an empty series.
     */
    private Reply phoneStats(Req req, java.util.regex.Matcher m) {
        JsonObject b = req.json().getAsJsonObject();
        String kpi = null;
        long from = Long.MAX_VALUE, to = Long.MIN_VALUE;
        for (Map.Entry<String, JsonElement> e : b.entrySet()) {
            if (!e.getValue().isJsonPrimitive()) continue;
            JsonPrimitive p = e.getValue().getAsJsonPrimitive();
            if (p.isString() && p.getAsString().matches("[A-Z][A-Z0-9_]+") && kpi == null) kpi = p.getAsString();
            if (p.isNumber() && p.getAsLong() > 100_000_000_000L) {
                from = Math.min(from, p.getAsLong());
                to = Math.max(to, p.getAsLong());
            }
        }
        if (kpi == null) return Reply.text(400, "no KPI name in the request");
        if (from > to) {
            from = 0;
            to = Long.MAX_VALUE;
        }
        String token = req.auth();
        JsonArray series = new JsonArray();
        if (kpi.startsWith("KPI_BATTERY_LEVEL_")) {
            long bucket = kpi.endsWith("HOUR") ? 3_600_000L : 86_400_000L;
            TreeMap<Long, double[]> sums = new TreeMap<>();
            for (double[] p : levels.getOrDefault(token, new ArrayList<>())) {
                long t = (long) p[0];
                if (t < from || t > to) continue;
                double[] s = sums.computeIfAbsent(t - Math.floorMod(t, bucket), k -> new double[2]);
                s[0] += p[1];
                s[1]++;
            }
            SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
            for (Map.Entry<Long, double[]> e : sums.entrySet()) {
                JsonObject rec = new JsonObject();
                rec.addProperty("KpiBatteryLevel.timeFrom", iso.format(new Date(e.getKey())));
                rec.addProperty("KpiBatteryLevel.avgLevel", String.valueOf(e.getValue()[0] / e.getValue()[1]));
                series.add(rec);
            }
        } else if (kpi.equals("KPI_OSV_MAX_MODEL_OS")) {
            String model = server.devices.model(token);
            double max = -1;
            for (JsonObject c : server.marketApi.catalogue()) {
                if (model != null && c.get("modelAlias").getAsString().equalsIgnoreCase(model) && c.has("osVersion")) {
                    max = Math.max(max, c.get("osVersion").getAsDouble());
                }
            }
            if (max >= 0) {
                JsonObject rec = new JsonObject();
                JsonArray v = new JsonArray();
                for (String part : String.valueOf(max).split("\\.")) v.add(Integer.parseInt(part));
                rec.add("KpiOsv.maxOsv", v);
                series.add(rec);
            }
        } else if (kpi.equals("CHARGING_SESSION_BATTERY_CAPACITY")) {
            JsonObject reg = server.devices.get(token);
            JsonElement detail = reg == null ? null : reg.get("modelDetail");
            if (detail != null && detail.isJsonObject() && detail.getAsJsonObject().has("batteryCapacity")) {
                JsonObject rec = new JsonObject();
                rec.add("DeviceDetail.battery", detail.getAsJsonObject().get("batteryCapacity"));
                series.add(rec);
            }
        }
        return Reply.json(series);
    }

    // ---------------------------------------------------------------- articles

    private Reply recommendations(Req req, java.util.regex.Matcher m) {
        String lang = req.q("language"), country = req.q("country");
        JsonArray all = server.data("content.json").getAsJsonObject().getAsJsonArray("recommendations");
        JsonArray out = new JsonArray();
        for (String l : new String[]{lang, "en"}) {
            for (JsonElement e : all) {
                JsonObject r = e.getAsJsonObject();
                boolean langOk = l != null && l.equalsIgnoreCase(r.get("language").getAsString());
                boolean countryOk = !r.has("country") || country != null && country.equalsIgnoreCase(r.get("country").getAsString());
                if (langOk && countryOk) out.add(absolute(r.deepCopy(), "imageUrl", "targetUrl"));
            }
            if (out.size() > 0) break;
        }
        return Reply.json(out);
    }

    private Reply stories(Req req, java.util.regex.Matcher m) {
        String lang = req.q("language") == null ? "en" : req.q("language");
        double os = leadingNumber(req.q("osVersion"));
        JsonArray all = server.data("content.json").getAsJsonObject().getAsJsonArray("stories");
        List<JsonObject> out = new ArrayList<>();
        for (String l : new String[]{lang, "en"}) {
            for (JsonElement e : all) {
                JsonObject s = e.getAsJsonObject();
                if (!l.equalsIgnoreCase(s.get("language").getAsString())) continue;
                if (s.has("minOsVersion") && os < s.get("minOsVersion").getAsDouble()) continue;
                out.add(absolute(s.deepCopy(), "bigPicture", "smallPicture"));
            }
            if (!out.isEmpty()) break;
        }
        out.sort((a, b) -> Integer.compare(a.get("order").getAsInt(), b.get("order").getAsInt()));
        JsonArray arr = new JsonArray();
        out.forEach(arr::add);
        return Reply.json(arr);
    }

    private Reply insights(Req req, java.util.regex.Matcher m) {
        String lang = req.q("language") == null ? "en" : req.q("language");
        JsonArray all = server.data("content.json").getAsJsonObject().getAsJsonArray("insights");
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : all) {
            JsonObject s = e.getAsJsonObject();
            if (lang.equalsIgnoreCase(s.get("language").getAsString())) out.add(absolute(s.deepCopy(), "pageLink"));
        }
        out.sort((a, b) -> Integer.compare(a.get("position").getAsInt(), b.get("position").getAsInt()));
        JsonArray arr = new JsonArray();
        out.forEach(arr::add);
        return Reply.json(arr);
    }

    static double leadingNumber(String s) {
        if (s == null) return 0;
        java.util.regex.Matcher num = java.util.regex.Pattern.compile("\\d+(\\.\\d+)?").matcher(s);
        return num.find() ? Double.parseDouble(num.group()) : 0;
    }

    /** Turns the server-relative links of a data entry into links to this server. */
    JsonObject absolute(JsonObject o, String... keys) {
        for (String k : keys) {
            JsonElement v = o.get(k);
            if (v != null && v.isJsonPrimitive() && v.getAsString().startsWith("/")) o.addProperty(k, server.baseUrl() + v.getAsString());
        }
        return o;
    }

    // ---------------------------------------------------------------- AI insights

    /**
     * Reads the "label: value" lines and the test results the app sends and answers with cards
     * about the readings that stand out, in the shape the app parses: {"json": "[{card_title,
     * card_content, message_number}, ...]"}.
     */
    private Reply aiInsight(Req req, java.util.regex.Matcher m) {
        server.keep("ai-insights", req);
        JsonObject b = req.json().getAsJsonObject();
        String params = b.has("parameters") && !b.get("parameters").isJsonNull() ? b.get("parameters").getAsString() : "";
        String persona = b.has("personality") && !b.get("personality").isJsonNull() ? b.get("personality").getAsString() : "";
        List<String[]> cards = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        for (String line : params.split("\n")) {
            int colon = line.indexOf(':');
            if (colon <= 0) continue;
            String label = line.substring(0, colon).trim(), value = line.substring(colon + 1).trim();
            if (label.equals("Tests")) {
                cards.add(testsCard(value));
                continue;
            }
            labels.add(label);
            String l = label.toLowerCase(Locale.ROOT);
            double v = leadingNumber(value);
            boolean hasNumber = value.matches(".*\\d.*");
            if (!hasNumber) continue;
            if ((l.contains("load") || l.contains("usage")) && v >= 80) {
                cards.add(new String[]{label + " is high", label + " is at " + value + ". Closing unused apps or freeing space brings it down."});
            } else if (l.contains("free") && value.contains("%") && v <= 15) {
                cards.add(new String[]{label + " is low", "Only " + value + " left. Cleaning up files and apps gives the phone room to work."});
            } else if (l.contains("temperature") && v >= 40) {
                cards.add(new String[]{label + " is high", "At " + value + " the phone runs hot. Let it cool down and avoid charging while gaming."});
            } else if (l.contains("battery level") && v <= 20) {
                cards.add(new String[]{"Battery is low", "The battery is at " + value + ". Charge soon to avoid a shutdown."});
            }
        }
        String intro = labels.isEmpty() ? "No readings were sent." : labels.size() + " readings reviewed: "
                + String.join(", ", labels.subList(0, Math.min(3, labels.size())))
                + (labels.size() > 3 ? " and " + (labels.size() - 3) + " more." : ".");
        if (cards.isEmpty()) intro += " Nothing stands out; the phone looks fine.";
        cards.add(0, new String[]{persona.isEmpty() ? "Summary" : "Summary (" + persona + ")", intro});
        JsonArray arr = new JsonArray();
        for (int i = 0; i < cards.size(); i++) {
            JsonObject c = new JsonObject();
            c.addProperty("card_title", cards.get(i)[0]);
            c.addProperty("card_content", cards.get(i)[1]);
            c.addProperty("message_number", String.valueOf(i + 1));
            arr.add(c);
        }
        JsonObject o = new JsonObject();
        o.addProperty("json", arr.toString());
        return Reply.json(o);
    }

    static String[] testsCard(String json) {
        int total = 0, failed = 0;
        try {
            JsonElement e = JsonParser.parseString(json);
            Iterable<JsonElement> items = e.isJsonArray() ? e.getAsJsonArray() : e.getAsJsonObject().entrySet().stream().map(Map.Entry::getValue)::iterator;
            for (JsonElement t : items) {
                total++;
                String s = t.toString().toLowerCase(Locale.ROOT);
                if (s.contains("fail") || s.contains("\"2\"")) failed++;
            }
        } catch (Exception ignored) {
        }
        return failed == 0
                ? new String[]{"Checks", total + " checks ran and none failed."}
                : new String[]{"Checks that failed", failed + " of " + total + " checks failed. Run them again, and have the part looked at if they keep failing."};
    }
}
