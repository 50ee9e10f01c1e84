package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;

import stubs.server.ReplacementServer.Reply;
import stubs.server.ReplacementServer.Req;

import static stubs.server.ReplacementServer.authed;
import static stubs.server.ReplacementServer.jsonBody;

/**
 * The support API: users (one per token), groups an admin makes, invites and joining, and the link
 * to a member's device page. Everything persists between calls for the server's lifetime.
 */
final class SupportGroups {

    static final String S = DeviceApi.D + "/v1/zinny";

    static final class User {
        final String uuid, token;
        volatile String username;
        volatile int version;

        User(String uuid, String token) {
            this.uuid = uuid;
            this.token = token;
            // until the user picks a name, the username is the uuid (the app tells the two apart so)
            this.username = uuid;
        }
    }

    static final class Group {
        final String uuid, adminUuid;
        volatile String name;
        volatile int version;
        final List<String> members = new CopyOnWriteArrayList<>();

        Group(String uuid, String adminUuid, String name) {
            this.uuid = uuid;
            this.adminUuid = adminUuid;
            this.name = name;
        }
    }

    static final class Invite {
        final String secret, groupUuid;
        volatile boolean used;

        Invite(String secret, String groupUuid) {
            this.secret = secret;
            this.groupUuid = groupUuid;
        }
    }

    private final ReplacementServer server;
    final Map<String, User> users = new ConcurrentHashMap<>();      // by token
    final Map<String, Group> groups = new ConcurrentHashMap<>();    // by uuid
    final Map<String, Invite> invites = new ConcurrentHashMap<>();  // by secret

    SupportGroups(ReplacementServer server) {
        this.server = server;
    }

    void register() {
        server.route("GET", S + "/support/users/me", authed((req, m) -> Reply.json(userJson(me(req)))));
        server.route("PUT", S + "/support/users/([^/]+)", authed(jsonBody(JsonElement::isJsonObject, this::updateUser)));
        server.route("GET", S + "/support/groups", authed(this::listGroups));
        server.route("POST", S + "/support/groups", authed(jsonBody(JsonElement::isJsonObject, this::createGroup)));
        server.route("PUT", S + "/support/groups/([^/]+)", authed(jsonBody(JsonElement::isJsonObject, this::renameGroup)));
        server.route("DELETE", S + "/support/groups/([^/]+)", authed(this::deleteGroup));
        server.route("DELETE", S + "/support/groups/([^/]+)/users/([^/]+)", authed(this::removeUser));
        server.route("POST", S + "/support/groups/([^/]+)/invites", authed(this::invite));
        server.route("PUT", S + "/support/invites", authed(jsonBody(JsonElement::isJsonObject, this::answerInvite)));
        server.route("GET", S + "/device/reports/url", authed(this::deviceReportUrl));
        server.route("GET", "/support/invite", (req, m) -> invitePage(req));
        server.route("GET", "/my-device/([^/]+)", this::devicePage);
    }

    User me(Req req) {
        String token = req.auth();
        return users.computeIfAbsent(token, t -> new User(UUID.nameUUIDFromBytes(t.getBytes(StandardCharsets.UTF_8)).toString(), t));
    }

    User byUuid(String uuid) {
        for (User u : users.values()) if (u.uuid.equals(uuid)) return u;
        return null;
    }

    JsonObject userJson(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("uuid", u.uuid);
        o.addProperty("username", u.username);
        o.addProperty("version", u.version);
        o.addProperty("brandAlias", server.devices.brand(u.token));
        o.addProperty("modelAlias", server.devices.model(u.token));
        return o;
    }

    JsonObject groupJson(Group g) {
        JsonObject o = new JsonObject();
        o.addProperty("uuid", g.uuid);
        o.addProperty("name", g.name);
        User admin = byUuid(g.adminUuid);
        o.addProperty("adminName", admin == null ? null : admin.username);
        o.addProperty("version", g.version);
        JsonArray members = new JsonArray();
        for (String uuid : g.members) {
            User u = byUuid(uuid);
            if (u != null) members.add(userJson(u));
        }
        o.add("users", members);
        return o;
    }

    private Reply updateUser(Req req, Matcher m) {
        User me = me(req);
        if (!me.uuid.equals(m.group(1))) return Reply.text(403, "can only change your own user");
        JsonObject body = req.json().getAsJsonObject();
        synchronized (me) {
            if (body.has("version") && body.get("version").getAsInt() != me.version) {
                return Reply.text(409, "user version is " + me.version);
            }
            String name = body.has("username") && !body.get("username").isJsonNull() ? body.get("username").getAsString().trim() : null;
            if (name == null || name.isEmpty()) return Reply.text(400, "username is required");
            me.username = name;
            me.version++;
        }
        return Reply.json(userJson(me));
    }

    private Reply listGroups(Req req, Matcher m) {
        User me = me(req);
        JsonArray out = new JsonArray();
        for (Group g : groups.values()) {
            if (g.adminUuid.equals(me.uuid) || g.members.contains(me.uuid)) out.add(groupJson(g));
        }
        return Reply.json(out);
    }

    static String string(JsonObject o, String... keys) {
        for (String k : keys) {
            JsonElement e = o.get(k);
            if (e != null && e.isJsonPrimitive() && !e.getAsString().trim().isEmpty()) return e.getAsString().trim();
        }
        return null;
    }

    private Reply createGroup(Req req, Matcher m) {
        User me = me(req);
        JsonObject body = req.json().getAsJsonObject();
        String name = string(body, "groupName", "name");
        if (name == null) return Reply.text(400, "group name is required");
        Group g = new Group(UUID.randomUUID().toString(), me.uuid, name);
        groups.put(g.uuid, g);
        return Reply.json(groupJson(g));
    }

    private Group adminGroup(Req req, String uuid) {
        Group g = groups.get(uuid);
        return g != null && g.adminUuid.equals(me(req).uuid) ? g : null;
    }

    private Reply renameGroup(Req req, Matcher m) {
        Group g = adminGroup(req, m.group(1));
        if (g == null) return Reply.text(404, "no group " + m.group(1) + " of yours");
        JsonObject body = req.json().getAsJsonObject();
        String name = string(body, "groupName", "name");
        if (name == null) return Reply.text(400, "group name is required");
        synchronized (g) {
            if (body.has("version") && body.get("version").getAsInt() != g.version) return Reply.text(409, "group version is " + g.version);
            g.name = name;
            g.version++;
        }
        return Reply.json(groupJson(g));
    }

    private Reply deleteGroup(Req req, Matcher m) {
        Group g = adminGroup(req, m.group(1));
        if (g == null) return Reply.text(404, "no group " + m.group(1) + " of yours");
        String version = req.q("version");
        if (version != null && !version.equals(Integer.toString(g.version))) return Reply.text(409, "group version is " + g.version);
        groups.remove(g.uuid);
        invites.values().removeIf(i -> i.groupUuid.equals(g.uuid));
        return Reply.ok(g.uuid);
    }

    /** The admin removes a member, or a member leaves. */
    private Reply removeUser(Req req, Matcher m) {
        Group g = groups.get(m.group(1));
        User me = me(req);
        String userUuid = m.group(2);
        if (g == null || !(g.adminUuid.equals(me.uuid) || g.members.contains(me.uuid))) return Reply.text(404, "no group " + m.group(1));
        if (!g.adminUuid.equals(me.uuid) && !me.uuid.equals(userUuid)) return Reply.text(403, "only the admin removes others");
        synchronized (g) {
            String version = req.q("version");
            if (version != null && !version.equals(Integer.toString(g.version))) return Reply.text(409, "group version is " + g.version);
            if (!g.members.remove(userUuid)) return Reply.text(404, "no member " + userUuid);
            g.version++;
        }
        return Reply.json(groupJson(g));
    }

    private Reply invite(Req req, Matcher m) {
        Group g = adminGroup(req, m.group(1));
        if (g == null) return Reply.text(404, "no group " + m.group(1) + " of yours");
        Invite invite = new Invite(UUID.randomUUID().toString().replace("-", ""), g.uuid);
        invites.put(invite.secret, invite);
        // on the web host whose links the app opens (its manifest); this server shows the same page at /support/invite
        return Reply.ok("https://vendor.example/support/invite?secret=" + invite.secret);
    }

    private Reply answerInvite(Req req, Matcher m) {
        JsonObject body = req.json().getAsJsonObject();
        String secret = string(body, "secret");
        Invite invite = secret == null ? null : invites.get(secret);
        if (invite == null || invite.used) return Reply.text(400, "invite unknown or already answered");
        Group g = groups.get(invite.groupUuid);
        if (g == null) return Reply.text(400, "the group no longer exists");
        User me = me(req);
        if (g.adminUuid.equals(me.uuid)) return Reply.text(400, "the admin cannot join their own group");
        // the join flag is the body's boolean (accept or reject)
        boolean join = true;
        for (Map.Entry<String, JsonElement> e : body.entrySet()) {
            if (e.getValue().isJsonPrimitive() && e.getValue().getAsJsonPrimitive().isBoolean()) {
                join = e.getValue().getAsBoolean();
                break;
            }
        }
        invite.used = true;
        if (join) {
            String name = string(body, "username");
            if (name != null && !name.equals(me.username)) {
                me.username = name;
                me.version++;
            }
            synchronized (g) {
                if (!g.members.contains(me.uuid)) g.members.add(me.uuid);
                g.version++;
            }
        }
        return Reply.json(groupJson(g));
    }

    private Reply deviceReportUrl(Req req, Matcher m) {
        User me = me(req);
        String uuid = req.q("userUuid") == null || req.q("userUuid").isEmpty() ? me.uuid : req.q("userUuid");
        boolean allowed = uuid.equals(me.uuid);
        for (Group g : groups.values()) allowed |= g.adminUuid.equals(me.uuid) && g.members.contains(uuid);
        if (!allowed) return Reply.text(403, "not your user nor a member of your groups");
        if (!uuid.equals(me.uuid) && byUuid(uuid) == null) return Reply.text(404, "no user " + uuid);
        return Reply.ok(server.baseUrl() + "/my-device/" + uuid);
    }

    private Reply invitePage(Req req) {
        Invite invite = req.q("secret") == null ? null : invites.get(req.q("secret"));
        Group g = invite == null ? null : groups.get(invite.groupUuid);
        String text = g == null ? "This invite is not valid." : invite.used ? "This invite was already answered."
                : "You are invited to the support group \"" + Pages.escape(g.name) + "\"" +
                (req.q("admin") != null ? " of " + Pages.escape(req.q("admin")) : "") + ". Open this link on your phone with the app to answer.";
        return Reply.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Support invite</title></head><body><p>" + text + "</p></body></html>");
    }

    /** A member's device page: who they are and what their phone sent. */
    private Reply devicePage(Req req, Matcher m) {
        User u = byUuid(m.group(1));
        if (u == null) return Reply.text(404, "no user " + m.group(1));
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>My device</title></head><body>");
        html.append("<h1>").append(Pages.escape(u.username == null ? "Unnamed user" : u.username)).append("</h1>");
        html.append("<p>Device: ").append(Pages.escape(server.devices.brand(u.token) + " " + server.devices.model(u.token))).append("</p>");
        List<String> rows = new ArrayList<>();
        for (ReplacementServer.Upload up : server.uploads("devicetests")) {
            if (!u.token.equals(up.header("Authorization"))) continue;
            JsonElement e = up.json();
            for (JsonElement r : e.isJsonArray() ? e.getAsJsonArray() : singleton(e)) rows.add(Pages.escape(r.toString()));
        }
        html.append("<h2>Check results (").append(rows.size()).append(")</h2><ul>");
        for (String r : rows) html.append("<li>").append(r).append("</li>");
        html.append("</ul>");
        JsonObject specs = server.deviceApi.specs.get(u.token);
        if (specs != null) {
            html.append("<h2>Specs</h2><table>");
            for (String k : specs.keySet()) html.append("<tr><td>").append(Pages.escape(k)).append("</td><td>").append(Pages.escape(specs.get(k).toString())).append("</td></tr>");
            html.append("</table>");
        }
        return Reply.html(html.append("</body></html>").toString());
    }

    static JsonArray singleton(JsonElement e) {
        JsonArray a = new JsonArray();
        a.add(e);
        return a;
    }
}
