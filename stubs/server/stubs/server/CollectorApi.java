package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;

import stubs.server.ReplacementServer.Reply;
import stubs.server.ReplacementServer.Req;

import static stubs.server.ReplacementServer.authed;

/**
 * The collector API: keeps the uploads (measurements, app snapshots, logs, usage, check results) and
 * makes reports: report data in, a PDF built from it out.
 */
final class CollectorApi {

    static final String C = "/collector/rest";

    private final ReplacementServer server;
    final Map<String, Report> reports = new ConcurrentHashMap<>();

    CollectorApi(ReplacementServer server) {
        this.server = server;
    }

    void register() {
        server.route("POST", C + "/v3/measurements", authed(this::encryptedUpload));
        server.route("POST", C + "/v2/apps/?", authed(this::encryptedUpload));
        server.route("POST", C + "/v2/devicelogs", authed((req, m) -> {
            if (req.body.length == 0) return Reply.text(400, "no log content");
            server.keep("devicelogs", req);
            return Reply.ok("received " + req.body.length + " bytes");
        }));
        server.route("POST", C + "/v1/app-usage-stats", authed(ReplacementServer.jsonBody(e -> e.isJsonArray() || e.isJsonObject(), (req, m) -> {
            server.keep("app-usage-stats", req);
            JsonElement e = req.json();
            return Reply.ok("received " + (e.isJsonArray() ? e.getAsJsonArray().size() : e.getAsJsonObject().size()));
        })));
        server.route("POST", C + "/v1/devicetests", authed(ReplacementServer.jsonBody(e -> e.isJsonArray() || e.isJsonObject(), (req, m) -> {
            server.keep("devicetests", req);
            JsonElement e = req.json();
            return Reply.ok("received " + (e.isJsonArray() ? e.getAsJsonArray().size() : 1));
        })));
        server.route("POST", C + "/v1/reports", authed(this::reportData));
        server.route("GET", C + "/v1/reports/([^/]+)", authed(this::reportStatus));
        server.route("GET", C + "/v1/reports/([^/]+)/download", authed(this::reportDownload));
    }

    /**
     * Measurements and app snapshots: every encrypted value names the key it was encrypted with,
     * and that wrapped key must travel in the same upload's secretMap.
     */
    private Reply encryptedUpload(Req req, Matcher m) {
        JsonObject body;
        try {
            body = req.json().getAsJsonObject();
        } catch (Exception e) {
            return Reply.text(400, "body is not a JSON object");
        }
        String kind = req.path.contains("/measurements") ? "measurements" : "apps";
        JsonElement secretMap = body.get("secretMap");
        if (secretMap == null || !secretMap.isJsonObject() || secretMap.getAsJsonObject().size() == 0) {
            return Reply.text(400, "secretMap with the wrapped keys is missing");
        }
        List<JsonObject> values = new ArrayList<>();
        JsonElement metrics = body.get("metrics");
        if (metrics != null && metrics.isJsonArray()) {
            for (JsonElement e : metrics.getAsJsonArray()) if (e.isJsonObject()) values.add(e.getAsJsonObject());
        }
        if (body.get("appsMap") != null && body.get("appsMap").isJsonObject()) values.add(body.getAsJsonObject("appsMap"));
        for (JsonObject v : values) {
            JsonElement secretId = v.get("secretId");
            if (secretId != null && !secretMap.getAsJsonObject().has(secretId.getAsString())) {
                return Reply.text(400, "no wrapped key for secretId " + secretId.getAsString());
            }
        }
        server.keep(kind, req);
        JsonObject o = new JsonObject();
        o.addProperty("received", values.size());
        o.addProperty("keys", secretMap.getAsJsonObject().size());
        return Reply.json(o);
    }

    // ---------------------------------------------------------------- reports

    static final class Report {
        final String id, owner;
        final JsonObject data;
        volatile String status = "IN_PROGESS";
        volatile String message;
        volatile byte[] pdf;

        Report(String id, String owner, JsonObject data) {
            this.id = id;
            this.owner = owner;
            this.data = data;
        }
    }

    private Reply reportData(Req req, Matcher m) {
        JsonObject body;
        try {
            body = req.json().getAsJsonObject();
        } catch (Exception e) {
            return Reply.text(400, "report data is not a JSON object");
        }
        if (!body.has("metrics") || !body.get("metrics").isJsonArray()) return Reply.text(400, "report data has no metrics");
        server.keep("reports", req);
        Report report = new Report(UUID.randomUUID().toString(), req.auth(), body);
        reports.put(report.id, report);
        // the report is made in the background; the app polls its status
        Thread maker = new Thread(() -> make(report), "replacement-report");
        maker.setDaemon(true);
        maker.start();
        return Reply.json(status(report));
    }

    private Reply reportStatus(Req req, Matcher m) {
        Report report = reports.get(m.group(1));
        if (report == null || !report.owner.equals(req.auth())) return Reply.text(404, "no report " + m.group(1));
        return Reply.json(status(report));
    }

    private Reply reportDownload(Req req, Matcher m) {
        Report report = reports.get(m.group(1));
        if (report == null || !report.owner.equals(req.auth())) return Reply.text(404, "no report " + m.group(1));
        if (report.pdf == null) return Reply.text(409, "report " + report.id + " is " + report.status);
        Reply reply = Reply.bytes("application/pdf", report.pdf);
        reply.headers.put("Content-Disposition", "attachment; filename=\"report-" + report.id + ".pdf\"");
        return reply;
    }

    static JsonObject status(Report report) {
        JsonObject o = new JsonObject();
        o.addProperty("requestId", report.id);
        o.addProperty("poolTime", 2);
        o.addProperty("status", report.status);
        if (report.message != null) o.addProperty("message", report.message);
        return o;
    }

    /** Builds the report: the device, the period the samples cover and the checks it sent. */
    void make(Report report) {
        try {
            JsonObject d = report.data;
            JsonArray metrics = d.getAsJsonArray("metrics");
            long first = Long.MAX_VALUE, last = Long.MIN_VALUE;
            int encrypted = 0;
            for (JsonElement e : metrics) {
                long[] range = timeRange(e);
                first = Math.min(first, range[0]);
                last = Math.max(last, range[1]);
                if (e.isJsonObject() && e.getAsJsonObject().has("secretId")) encrypted++;
            }
            SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm 'UTC'");
            fmt.setTimeZone(TimeZone.getTimeZone("UTC"));
            List<String> lines = new ArrayList<>();
            lines.add("Device report");
            lines.add("");
            lines.add("Device: " + str(d, "brand") + " " + str(d, "model"));
            lines.add("CPU: " + str(d, "cpuModel"));
            lines.add("Time zone: " + str(d, "timezone"));
            lines.add("Terms version: " + str(d, "agreementVersion"));
            lines.add("Made: " + fmt.format(new Date()));
            lines.add("");
            lines.add("Samples: " + metrics.size() + " (" + encrypted + " encrypted, "
                    + (d.has("secretMap") && d.get("secretMap").isJsonObject() ? d.getAsJsonObject("secretMap").size() : 0) + " keys)");
            if (first <= last) lines.add("Period: " + fmt.format(new Date(first)) + " to " + fmt.format(new Date(last)));
            else lines.add("Period: no timestamps in the samples");
            int checks = 0;
            for (ReplacementServer.Upload u : server.uploads("devicetests")) {
                if (report.owner.equals(u.header("Authorization"))) {
                    JsonElement e = u.json();
                    checks += e.isJsonArray() ? e.getAsJsonArray().size() : 1;
                }
            }
            lines.add("Check results uploaded: " + checks);
            report.pdf = Pdf.make(lines);
            report.status = "DONE";
        } catch (Throwable t) {
            report.message = t.toString();
            report.status = "FAILED";
        }
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "-" : e.getAsString();
    }

    /** Smallest and largest epoch-millisecond value under a "timestamp"-like key. */
    static long[] timeRange(JsonElement e) {
        long[] r = {Long.MAX_VALUE, Long.MIN_VALUE};
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> kv : e.getAsJsonObject().entrySet()) {
                JsonElement v = kv.getValue();
                if (kv.getKey().toLowerCase().contains("time") && v.isJsonPrimitive()) {
                    try {
                        long t = Long.parseLong(v.getAsString());
                        if (t > 100_000_000_000L) {
                            r[0] = Math.min(r[0], t);
                            r[1] = Math.max(r[1], t);
                        }
                    } catch (NumberFormatException ignored) {
                    }
                } else if (!v.isJsonPrimitive()) {
                    long[] inner = timeRange(v);
                    r[0] = Math.min(r[0], inner[0]);
                    r[1] = Math.max(r[1], inner[1]);
                }
            }
        } else if (e.isJsonArray()) {
            for (JsonElement v : e.getAsJsonArray()) {
                long[] inner = timeRange(v);
                r[0] = Math.min(r[0], inner[0]);
                r[1] = Math.max(r[1], inner[1]);
            }
        }
        return r;
    }

    /** A one-page PDF of text lines. */
    static final class Pdf {
        static byte[] make(List<String> lines) {
            StringBuilder text = new StringBuilder("BT /F1 12 Tf 56 780 Td 16 TL\n");
            for (String line : lines) {
                text.append('(').append(escape(line)).append(") Tj T*\n");
            }
            text.append("ET\n");
            String[] objects = {
                    "<< /Type /Catalog /Pages 2 0 R >>",
                    "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                    "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                    "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
                    "<< /Length " + text.length() + " >>\nstream\n" + text + "endstream",
            };
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
            int[] offsets = new int[objects.length];
            for (int i = 0; i < objects.length; i++) {
                offsets[i] = pdf.length();
                pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
            }
            int xref = pdf.length();
            pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
            for (int o : offsets) pdf.append(String.format("%010d 00000 n \n", o));
            pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                    .append(xref).append("\n%%EOF\n");
            byte[] bytes = pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
            out.write(bytes, 0, bytes.length);
            return out.toByteArray();
        }

        static String escape(String s) {
            StringBuilder b = new StringBuilder();
            for (char c : s.toCharArray()) {
                if (c == '(' || c == ')' || c == '\\') b.append('\\').append(c);
                else b.append(c < 32 || c > 126 ? '?' : c);
            }
            return b.toString();
        }
    }
}
