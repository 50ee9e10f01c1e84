package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Matcher;

import stubs.server.ReplacementServer.Reply;
import stubs.server.ReplacementServer.Req;

/**
 * The web pages the app loads (survey, coverage map, chat bots, speed test) as local pages from
 * pages/, with the endpoints their scripts call, and images for the catalogue's links.
 */
final class Pages {

    private final ReplacementServer server;

    Pages(ReplacementServer server) {
        this.server = server;
    }

    void register() {
        server.route("GET", "/survey/index\\.html", (req, m) -> page("survey.html"));
        server.route("POST", "/survey/answers", ReplacementServer.jsonBody(JsonElement::isJsonObject, this::surveyAnswers));
        server.route("GET", "/coverage-map/index\\.html", (req, m) -> page("coverage.html"));
        server.route("GET", "/coverage-map/summary", this::coverageSummary);
        server.route("GET", "/chatbot/(ro|openai)/index\\.html", (req, m) -> page("chatbot.html"));
        server.route("GET", "/chatbot/chatbot\\.css", (req, m) -> new Reply(200, "text/css", server.page("chatbot.css")));
        server.route("POST", "/chatbot/messages", ReplacementServer.jsonBody(JsonElement::isJsonObject, this::chatMessage));
        server.route("GET", "/speedtest/test\\.html", (req, m) -> page("speedtest.html"));
        server.route("GET", "/speedtest/download", this::speedDownload);
        server.route("POST", "/speedtest/upload", (req, m) -> {
            server.keep("speedtest", req);
            return Reply.ok(Integer.toString(req.body.length));
        });
        server.route("GET", "/img/([A-Za-z0-9_.-]+)\\.png", this::image);
        server.route("GET", "/(offers|insights)/([A-Za-z0-9_-]+)", this::linkedPage);
    }

    /** The page a data entry links to (an offer, a product, an article): that entry's fields. */
    private Reply linkedPage(Req req, Matcher m) {
        String link = req.path;
        List<JsonObject> entries = new ArrayList<>();
        for (JsonElement e : server.data("listings.json").getAsJsonArray()) entries.add(e.getAsJsonObject());
        JsonObject content = server.data("content.json").getAsJsonObject();
        for (String k : content.keySet()) for (JsonElement e : content.getAsJsonArray(k)) entries.add(e.getAsJsonObject());
        for (JsonObject entry : entries) {
            for (String k : new String[]{"offerLink", "targetUrl", "pageLink"}) {
                if (entry.has(k) && link.equals(entry.get(k).getAsString())) {
                    StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                            .append(escape(link)).append("</title></head><body><table>");
                    for (String f : entry.keySet()) {
                        html.append("<tr><td>").append(escape(f)).append("</td><td>").append(escape(entry.get(f).getAsString())).append("</td></tr>");
                    }
                    return Reply.html(html.append("</table></body></html>").toString());
                }
            }
        }
        return Reply.text(404, "nothing at " + link);
    }

    Reply page(String name) throws Exception {
        return new Reply(200, "text/html; charset=UTF-8", server.page(name));
    }

    static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private Reply surveyAnswers(Req req, Matcher m) {
        JsonObject body = req.json().getAsJsonObject();
        if (!body.has("token") || body.get("token").getAsString().isEmpty()) return Reply.text(400, "token is required");
        JsonElement answers = body.get("answers");
        if (answers == null || !answers.isJsonObject() || answers.getAsJsonObject().size() == 0) return Reply.text(400, "no answers");
        server.keep("survey", req);
        int submissions = 0;
        for (ReplacementServer.Upload u : server.uploads("survey")) {
            if (body.get("token").equals(u.json().getAsJsonObject().get("token"))) submissions++;
        }
        JsonObject o = new JsonObject();
        o.addProperty("answers", answers.getAsJsonObject().size());
        o.addProperty("submissions", submissions);
        return Reply.json(o);
    }

    /** What the phone with this token sent in measurements: how many uploads, over which time. */
    private Reply coverageSummary(Req req, Matcher m) {
        String token = req.q("token");
        if (token == null || token.isEmpty()) return Reply.text(400, "token is required");
        int uploads = 0, samples = 0;
        long first = Long.MAX_VALUE, last = Long.MIN_VALUE;
        for (ReplacementServer.Upload u : server.uploads("measurements")) {
            if (!token.equals(u.header("Authorization"))) continue;
            uploads++;
            JsonElement metrics = u.json().getAsJsonObject().get("metrics");
            if (metrics != null && metrics.isJsonArray()) samples += metrics.getAsJsonArray().size();
            long[] r = CollectorApi.timeRange(u.json());
            first = Math.min(first, r[0]);
            last = Math.max(last, r[1]);
        }
        JsonObject o = new JsonObject();
        o.addProperty("uploads", uploads);
        o.addProperty("samples", samples);
        if (first <= last) {
            o.addProperty("from", first);
            o.addProperty("to", last);
        }
        return Reply.json(o);
    }

    /**
     * The bot's reply to a chat message. Questions about the connection come with a measurement
     * command the page hands to the app (MobileClient.execute); the app answers through the
     * page's callback.
     */
    private Reply chatMessage(Req req, Matcher m) {
        server.keep("chat", req);
        JsonObject body = req.json().getAsJsonObject();
        String text = body.has("text") ? body.get("text").getAsString().trim() : "";
        String lang = body.has("lang") ? body.get("lang").getAsString() : "en";
        String t = text.toLowerCase(Locale.ROOT);
        JsonObject reply = new JsonObject();
        if (text.isEmpty()) {
            reply.addProperty("text", "ro".equals(lang) ? "Cu ce te pot ajuta?" : "How can I help?");
        } else if (t.matches(".*\\b(hi|hello|hey|salut|buna)\\b.*")) {
            reply.addProperty("text", ("ro".equals(lang) ? "Salut! " : "Hello! ") + "Ask me about your internet connection, battery or storage.");
        } else if (t.contains("internet") || t.contains("connection") || t.contains("isp") || t.contains(" ip") || t.startsWith("ip")) {
            reply.addProperty("text", "Let me check your connection.");
            // the bot message the app's bridge reads: content.command {id, args}, phoneValues
            JsonObject command = new JsonObject();
            command.addProperty("id", "measure");
            JsonObject args = new JsonObject();
            JsonArray ids = new JsonArray();
            ids.add("410");
            ids.add("430");
            ids.add("431");
            args.add("paramIds_arg", ids);
            args.addProperty("timeout_arg", "10000");
            command.add("args", args);
            JsonObject content = new JsonObject();
            content.addProperty("answer", reply.get("text").getAsString());
            content.add("prompts", new JsonArray());
            content.addProperty("intent", "");
            content.add("command", command);
            JsonArray phoneValues = new JsonArray();
            phoneValues.add("result");
            content.add("phoneValues", phoneValues);
            JsonObject message = new JsonObject();
            message.addProperty("messageType", "BOT");
            message.add("content", content);
            reply.add("command", message);
        } else if (t.contains("battery")) {
            reply.addProperty("text", "Open the battery check to see how fast your battery drains and charges compared with the same model.");
        } else if (t.contains("storage") || t.contains("space") || t.contains("memory")) {
            reply.addProperty("text", "Open the cleanup tool to see what takes space and free it.");
        } else {
            int words = text.split("\\s+").length;
            reply.addProperty("text", "I read your message (" + words + (words == 1 ? " word" : " words")
                    + ") but can only help with the connection, battery and storage here.");
        }
        return Reply.json(reply);
    }

    private Reply speedDownload(Req req, Matcher m) {
        int bytes;
        try {
            bytes = Integer.parseInt(req.q("bytes"));
        } catch (Exception e) {
            return Reply.text(400, "bytes=<count> is required");
        }
        if (bytes < 0 || bytes > 64 * 1024 * 1024) return Reply.text(400, "bytes must be 0..64 MiB");
        byte[] data = new byte[bytes];
        new Random(bytes).nextBytes(data);
        Reply r = Reply.bytes("application/octet-stream", data);
        r.headers.put("Cache-Control", "no-store");
        return r;
    }

    /** A picture for a catalogue link: a card coloured from the name. */
    private Reply image(Req req, Matcher m) throws Exception {
        String name = m.group(1);
        BufferedImage img = new BufferedImage(64, 96, BufferedImage.TYPE_INT_RGB);
        Color c = new Color(name.hashCode() & 0xffffff);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 96; y++) {
                boolean frame = x < 4 || y < 4 || x >= 60 || y >= 92;
                img.setRGB(x, y, frame ? 0x202020 : c.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return Reply.bytes("image/png", out.toByteArray());
    }
}
