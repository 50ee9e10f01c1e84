package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;

import stubs.server.ReplacementServer.Reply;
import stubs.server.ReplacementServer.Req;

import static stubs.server.ReplacementServer.authed;
import static stubs.server.ReplacementServer.jsonBody;

/**
 * Next-phone listings (filtered, scored, counted and sorted from data/listings.json by the filters
 * sent), the phone rating, brands, buy events, app category usage and the buyback/repair partners
 * (data/providers.json).
 */
final class MarketApi {

    static final String N = DeviceApi.D + "/v1/next-phone";

    /** PropertyFilter name -> listing field, and whether more is better. */
    static final Map<String, String> FIELDS = new LinkedHashMap<>();
    static final Set<String> LESS_IS_BETTER = new HashSet<>();

    static {
        FIELDS.put("screenSize", "screenSize");
        FIELDS.put("screenResolution", "resolution");
        FIELDS.put("camera", "camera");
        FIELDS.put("batteryLife", "batteryAutonomy");
        FIELDS.put("batteryCapacity", "batteryCapacity");
        FIELDS.put("memory", "memory");
        FIELDS.put("storage", "storage");
        FIELDS.put("androidVersion", "osVersion");
        FIELDS.put("phonePerformance", "performance");
        FIELDS.put("weight", "weight");
        FIELDS.put("modelAge", "modelAge");
        LESS_IS_BETTER.add("weight");
        LESS_IS_BETTER.add("modelAge");
    }

    private final ReplacementServer server;

    MarketApi(ReplacementServer server) {
        this.server = server;
    }

    void register() {
        server.route("POST", N + "/model-details", authed(jsonBody(JsonElement::isJsonObject, this::modelDetails)));
        server.route("POST", N + "/recommendations", authed(jsonBody(JsonElement::isJsonObject, this::recommendations)));
        server.route("POST", N + "/recommendations/count", authed(jsonBody(JsonElement::isJsonArray, this::count)));
        server.route("GET", N + "/brands", authed((req, m) -> {
            TreeSet<String> brands = new TreeSet<>();
            for (JsonObject l : listings()) brands.add(l.get("brandName").getAsString());
            JsonArray a = new JsonArray();
            brands.forEach(a::add);
            return Reply.json(a);
        }));
        server.route("POST", N + "/events/buy-events", authed(this::buyEvent));
        server.route("POST", DeviceApi.D + "/v1/app-category-usage", authed(jsonBody(JsonElement::isJsonArray, this::appCategoryUsage)));
        server.route("GET", DeviceApi.D + "/v1/partners", authed(this::partners));
    }

    List<JsonObject> listings() {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : server.data("listings.json").getAsJsonArray()) {
            JsonObject l = server.deviceApi.absolute(e.getAsJsonObject(), "imageLocation", "logo", "offerLink");
            l.addProperty("modelAge", ageYears(l));
            out.add(l);
        }
        return out;
    }

    static double ageYears(JsonObject l) {
        if (!l.has("releaseYear")) return 0;
        return Math.max(0, Calendar.getInstance().get(Calendar.YEAR) - l.get("releaseYear").getAsInt());
    }

    /** One entry per model in the listings: id, brandAlias, modelAlias and its specs. */
    List<JsonObject> catalogue() {
        Map<String, JsonObject> models = new TreeMap<>();
        for (JsonObject l : listings()) {
            String id = (l.get("brandName").getAsString() + "-" + l.get("modelName").getAsString() + "-"
                    + l.get("storage").getAsInt() + "-" + l.get("memory").getAsInt()).toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-");
            if (models.containsKey(id)) continue;
            JsonObject c = new JsonObject();
            c.addProperty("id", id);
            c.add("brandAlias", l.get("brandName"));
            c.add("modelAlias", l.get("modelName"));
            for (String k : new String[]{"storage", "memory", "batteryCapacity", "camera", "weight", "batteryAutonomy",
                    "screenSize", "resolution", "performance", "osVersion", "releaseYear", "modelAge", "imageLocation"}) {
                if (l.has(k)) c.add(k, l.get(k));
            }
            models.put(id, c);
        }
        return new ArrayList<>(models.values());
    }

    // ---------------------------------------------------------------- filters and scores

    /** Hard filters (brand, price, country) pass or fail; the others give the matching score. */
    static final class Filters {
        final Set<String> brands = new HashSet<>();
        Double minPrice, maxPrice;
        final List<String[]> soft = new ArrayList<>(); // name, value, priority

        Filters(JsonArray prefs) {
            for (JsonElement e : prefs) {
                JsonObject p = e.getAsJsonObject();
                String name = p.get("name").getAsString(), value = p.get("value").getAsString();
                String priority = p.has("priority") ? p.get("priority").getAsString() : "1";
                switch (name) {
                    case "brand": brands.add(value.toLowerCase(Locale.ROOT)); break;
                    case "minPrice": minPrice = Double.parseDouble(value); break;
                    case "maxPrice": maxPrice = Double.parseDouble(value); break;
                    default: if (FIELDS.containsKey(name)) soft.add(new String[]{name, value, priority});
                }
            }
        }

        boolean passes(JsonObject l, String country) {
            if (country != null && l.has("country") && !l.get("country").getAsString().equalsIgnoreCase(country)) return false;
            if (!brands.isEmpty() && !brands.contains(l.get("brandName").getAsString().toLowerCase(Locale.ROOT))) return false;
            if (minPrice != null || maxPrice != null) {
                if (!l.has("price") || l.get("price").isJsonNull()) return false;
                double price = l.get("price").getAsDouble();
                if (minPrice != null && price < minPrice) return false;
                if (maxPrice != null && price > maxPrice) return false;
            }
            return true;
        }

        /** 1.0 and above when every wish is met (a little more for a margin), else the weighted share met. */
        double score(JsonObject l) {
            if (soft.isEmpty()) return 1.0;
            double weighted = 0, weights = 0, surplus = 0;
            boolean all = true;
            for (String[] f : soft) {
                double wanted = wanted(f[0], Double.parseDouble(f[1]));
                JsonElement v = l.get(FIELDS.get(f[0]));
                double have = v == null || v.isJsonNull() ? 0 : v.getAsDouble();
                double ratio = LESS_IS_BETTER.contains(f[0])
                        ? (have <= 0 ? 1 : wanted <= 0 ? 0 : wanted / have)
                        : (wanted <= 0 ? 1 : have / wanted);
                double w = 1.0 / Math.max(1, Integer.parseInt(f[2]));
                weighted += w * Math.min(ratio, 1);
                weights += w;
                surplus += Math.min(Math.max(ratio - 1, 0), 1);
                all &= ratio >= 1;
            }
            double s = all ? 1 + 0.1 * surplus / soft.size() : weighted / weights;
            return Math.round(s * 1000) / 1000.0;
        }

        /** The app keeps screen sizes in hundredths of an inch. */
        static double wanted(String name, double value) {
            return "screenSize".equals(name) && value > 20 ? value / 100 : value;
        }
    }

    private List<JsonObject> matches(Filters f, String country) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject l : listings()) {
            if (!f.passes(l, country)) continue;
            l.addProperty("matchingScore", f.score(l));
            out.add(l);
        }
        out.sort(Comparator.comparingDouble((JsonObject l) -> -l.get("matchingScore").getAsDouble())
                .thenComparingDouble(l -> l.has("price") && !l.get("price").isJsonNull() ? l.get("price").getAsDouble() : Double.MAX_VALUE));
        return out;
    }

    private Reply recommendations(Req req, Matcher m) {
        JsonObject body = req.json().getAsJsonObject();
        JsonArray prefs = body.has("preferences") && body.get("preferences").isJsonArray() ? body.getAsJsonArray("preferences") : new JsonArray();
        JsonArray out = new JsonArray();
        for (JsonObject l : matches(new Filters(prefs), req.q("country"))) {
            l.remove("country");
            l.remove("modelAge");
            out.add(l);
        }
        return Reply.json(out);
    }

    private Reply count(Req req, Matcher m) {
        int n = 0;
        for (JsonObject l : matches(new Filters(req.json().getAsJsonArray()), req.q("country"))) {
            if (l.get("matchingScore").getAsDouble() >= 1.0) n++;
        }
        return Reply.ok(Integer.toString(n));
    }

    private Reply buyEvent(Req req, Matcher m) {
        String uuid = req.text().trim();
        for (JsonObject l : listings()) {
            if (l.has("uuid") && l.get("uuid").getAsString().equals(uuid)) {
                server.keep("buy-events", req);
                return Reply.ok(uuid);
            }
        }
        return Reply.text(404, "no listing " + uuid);
    }

    // ---------------------------------------------------------------- phone rating

    /**
     * Finds the catalogue model nearest to the phone's properties and rates the phone against the
     * values the catalogue's upper quarter offers.
     */
    private Reply modelDetails(Req req, Matcher m) {
        JsonObject phone = req.json().getAsJsonObject();
        List<JsonObject> catalogue = catalogue();
        String[][] props = {{"storage", "storage"}, {"memory", "memory"}, {"camera", "camera"}, {"screenSize", "screenSize"},
                {"screenResolution", "resolution"}, {"batteryLife", "batteryAutonomy"}, {"androidVersion", "osVersion"}};
        JsonObject nearest = null;
        double best = Double.MAX_VALUE;
        for (JsonObject c : catalogue) {
            double d = 0;
            for (String[] p : props) {
                if (!phone.has(p[0]) || !c.has(p[1])) continue;
                double a = phone.get(p[0]).getAsDouble(), b = c.get(p[1]).getAsDouble();
                d += Math.abs(a - b) / Math.max(Math.abs(b), 1);
            }
            if (d < best) {
                best = d;
                nearest = c;
            }
        }
        JsonObject rec = new JsonObject();
        double ratioSum = 0;
        int ratios = 0;
        for (String[] p : new String[][]{{"storage", "storage"}, {"memory", "memory"}, {"batteryCapacity", "batteryCapacity"},
                {"batteryLife", "batteryAutonomy"}, {"screenSize", "screenSize"}, {"screenResolution", "resolution"},
                {"camera", "camera"}, {"androidVersion", "osVersion"}, {"phonePerformance", "performance"}}) {
            double q = upperQuarter(catalogue, p[1]);
            rec.addProperty(p[0], q);
            JsonElement have = phone.has(p[0]) ? phone.get(p[0]) : nearest != null ? nearest.get(p[1]) : null;
            if (have != null && q > 0) {
                ratioSum += Math.min(have.getAsDouble() / q, 1);
                ratios++;
            }
        }
        rec.addProperty("modelAge", 1.0);
        double score = ratios == 0 ? 0 : 100 * ratioSum / ratios;
        if (phone.has("noTotalTests") && phone.get("noTotalTests").getAsInt() > 0) {
            score *= 0.8 + 0.2 * phone.get("noSuccessTests").getAsDouble() / phone.get("noTotalTests").getAsDouble();
        }
        rec.addProperty("score", Math.round(score * 10) / 10.0);
        rec.addProperty("name", "Upper quarter of " + catalogue.size() + " models");

        JsonObject details = new JsonObject();
        if (nearest != null) {
            details.addProperty("name", nearest.get("brandAlias").getAsString() + " " + nearest.get("modelAlias").getAsString());
            details.add("phoneImageLocation", nearest.get("imageLocation"));
            details.add("batteryCapacity", nearest.get("batteryCapacity"));
            details.add("weight", nearest.get("weight"));
            details.addProperty("modelAge", Math.round(nearest.get("modelAge").getAsDouble() * 10) / 10.0);
            details.add("phonePerformance", nearest.get("performance"));
        }
        for (String k : new String[]{"storage", "memory", "screenSize", "screenResolution", "camera", "androidVersion"}) {
            if (phone.has(k)) details.add(k, phone.get(k));
        }
        details.add("recommendedValues", rec);
        return Reply.json(details);
    }

    static double upperQuarter(List<JsonObject> catalogue, String key) {
        List<Double> values = new ArrayList<>();
        for (JsonObject c : catalogue) if (c.has(key)) values.add(c.get(key).getAsDouble());
        if (values.isEmpty()) return 0;
        values.sort(null);
        return values.get((int) Math.floor(0.75 * (values.size() - 1)));
    }

    // ---------------------------------------------------------------- app category usage

    static final String[][] CATEGORIES = {{"game", "games"}, {"social", "social"}, {"facebook", "social"}, {"instagram", "social"},
            {"whatsapp", "messaging"}, {"messag", "messaging"}, {"telegram", "messaging"}, {"video", "video"}, {"youtube", "video"},
            {"netflix", "video"}, {"music", "music"}, {"spotify", "music"}, {"chrome", "browser"}, {"browser", "browser"},
            {"firefox", "browser"}, {"map", "navigation"}, {"camera", "photo"}, {"photo", "photo"}, {"com.android", "system"},
            {"com.google.android", "system"}};

    static String category(String pkg) {
        String p = pkg.toLowerCase(Locale.ROOT);
        for (String[] c : CATEGORIES) if (p.contains(c[0])) return c[1];
        return "other";
    }

    private Reply appCategoryUsage(Req req, Matcher m) {
        server.keep("app-category-usage", req);
        Map<String, long[]> byCategory = new TreeMap<>();
        long total = 0, launches = 0;
        for (JsonElement e : req.json().getAsJsonArray()) {
            JsonObject u = e.getAsJsonObject();
            if (!u.has("packageName")) continue;
            long fg = u.has("millisInForeground") ? u.get("millisInForeground").getAsLong() : 0;
            long n = u.has("launches") ? u.get("launches").getAsLong() : 0;
            long[] c = byCategory.computeIfAbsent(category(u.get("packageName").getAsString()), k -> new long[3]);
            c[0] += fg;
            c[1] += n;
            c[2]++;
            total += fg;
            launches += n;
        }
        JsonObject categories = new JsonObject();
        for (Map.Entry<String, long[]> e : byCategory.entrySet()) {
            JsonObject c = new JsonObject();
            c.addProperty("millisInForeground", e.getValue()[0]);
            c.addProperty("launches", e.getValue()[1]);
            c.addProperty("apps", e.getValue()[2]);
            c.addProperty("share", total == 0 ? 0 : Math.round(1000.0 * e.getValue()[0] / total) / 10.0);
            categories.add(e.getKey(), c);
        }
        JsonObject o = new JsonObject();
        o.addProperty("millisInForeground", total);
        o.addProperty("launches", launches);
        o.add("categories", categories);
        return Reply.json(o);
    }

    // ---------------------------------------------------------------- partners

    /**
     * Providers with the buyback quotes for the model asked about: the quotes for that model with the
     * memory and storage asked, else for that model, else the provider's quote for any model.
     */
    private Reply partners(Req req, Matcher m) {
        String model = req.q("modelName") == null ? "" : req.q("modelName").trim();
        String memory = req.q("memory"), storage = req.q("storage");
        JsonArray out = new JsonArray();
        for (JsonElement e : server.data("providers.json").getAsJsonArray()) {
            JsonObject p = e.getAsJsonObject();
            p = server.deviceApi.absolute(p, "logo");
            JsonObject buyback = p.has("partnerBuyback") ? p.getAsJsonObject("partnerBuyback") : null;
            if (buyback != null) {
                server.deviceApi.absolute(buyback, "logo");
                JsonArray all = buyback.has("partnerBuybackModelList") ? buyback.getAsJsonArray("partnerBuybackModelList") : new JsonArray();
                JsonArray exact = new JsonArray(), sameModel = new JsonArray();
                for (JsonElement q : all) {
                    JsonObject sub = q.getAsJsonObject().getAsJsonObject("modelSubversion");
                    JsonObject mdl = sub.getAsJsonObject("model");
                    String alias = mdl.get("alias").getAsString();
                    String full = mdl.getAsJsonObject("brand").get("alias").getAsString() + " " + alias;
                    if (!alias.equalsIgnoreCase(model) && !full.equalsIgnoreCase(model)) continue;
                    sameModel.add(q);
                    if (sub.get("memory").getAsString().equals(memory) && sub.get("storage").getAsString().equals(storage)) exact.add(q);
                }
                JsonArray chosen = exact.size() > 0 ? exact : sameModel;
                if (chosen.size() == 0 && buyback.has("defaultQuote")) {
                    JsonObject quote = buyback.getAsJsonObject("defaultQuote").deepCopy();
                    JsonObject sub = new JsonObject(), mdl = new JsonObject(), brand = new JsonObject();
                    brand.addProperty("alias", "");
                    mdl.addProperty("alias", model);
                    mdl.add("brand", brand);
                    mdl.addProperty("description", model);
                    sub.add("model", mdl);
                    sub.addProperty("memory", memory);
                    sub.addProperty("storage", storage);
                    quote.add("modelSubversion", sub);
                    chosen.add(quote);
                }
                buyback.remove("defaultQuote");
                buyback.add("partnerBuybackModelList", chosen);
            }
            out.add(p);
        }
        return Reply.json(out);
    }
}
