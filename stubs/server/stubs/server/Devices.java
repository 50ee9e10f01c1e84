package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Devices the server issued tokens to, with what they told about themselves. */
final class Devices {

    /** token -> registration body (brand, deviceName, modelDetail, ...) */
    private final Map<String, JsonObject> byToken = new ConcurrentHashMap<>();
    /** licence key -> when the server first saw it */
    private final Map<String, Long> licenceSeen = new ConcurrentHashMap<>();

    /**
     * Issues the token for a registration: the same device (identifier/IMEI) gets the same token,
     * three dot-separated parts whose middle one is base64 JSON with the device's smid.
     */
    String register(String tempId, JsonObject body) {
        String identity = first(body, "identifier", "imei", "imei1", "smID", "deviceId");
        String h = hash((identity != null ? identity : body.toString()) + "|" + tempId);
        String claims = "{\"smid\":\"sm" + h.substring(0, 16) + "\"}";
        String token = "smt." + Base64.getEncoder().encodeToString(claims.getBytes(StandardCharsets.UTF_8)) + "." + h.substring(16, 48);
        byToken.put(token, body);
        return token;
    }

    JsonObject get(String token) {
        return token == null ? null : byToken.get(token);
    }

    int count() {
        return byToken.size();
    }

    /** Brand of the caller, from its registration, or null. */
    String brand(String token) {
        return first(get(token), "brand", "Brand");
    }

    /** Model name of the caller, from its registration, or null. */
    String model(String token) {
        return first(get(token), "deviceName", "model", "Model");
    }

    long licenceFirstSeen(String licence, long now) {
        return licenceSeen.computeIfAbsent(licence == null ? "" : licence, k -> now);
    }

    static String first(JsonObject o, String... keys) {
        if (o == null) return null;
        for (String k : keys) {
            JsonElement e = o.get(k);
            if (e != null && e.isJsonPrimitive() && !e.getAsString().isEmpty()) return e.getAsString();
        }
        return null;
    }

    static String hash(String s) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
