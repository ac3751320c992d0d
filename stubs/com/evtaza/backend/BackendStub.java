// Stand-in for the app's REST backend, which can't be had here: a small HTTP server on loopback
// with just the endpoints LiveViewModel, CommonViewModel and TimeUtils.OfflineStatusTask call,
// keeping its state in memory.
// Requests are form POSTs (application/x-www-form-urlencoded); answers are JSON objects with
// "status" (boolean) and "message", plus the fields named at each endpoint.
package com.evtaza.backend;

import com.evtaza.connectworld.AppConstants;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public final class BackendStub {
    /** One live session of a host. */
    public static final class Session {
        public final int id;
        public final Map<String, String> info; // the fields sent to live/start
        public String status = "live";        // "live", "pk" or "ended"
        public String totalDuration, duration, versionName;

        Session(int id, Map<String, String> info) {
            this.id = id;
            this.info = info;
        }

        public String userId() {
            return info.get("user_id");
        }

        public boolean isOpen() {
            return !"ended".equals(status);
        }
    }

    /** One PK battle between two hosts. */
    public static final class Battle {
        public final String pkId, host1, host1Type;
        public final boolean invite;
        public String host2, host2Type;
        public String status;                  // waiting, invite, matched, accept, completed, idle, ended
        public String result = "";             // "Draw", the winner's id, or "" while undecided
        public String leaveUser = "";
        public final Map<String, Long> coins = new HashMap<>();
        public int results;                    // pk/result reports received

        Battle(String pkId, String host1, String host1Type, boolean invite) {
            this.pkId = pkId;
            this.host1 = host1;
            this.host1Type = host1Type;
            this.invite = invite;
            this.status = invite ? "invite" : "waiting";
        }

        public boolean hasHost(String userId) {
            return userId != null && (userId.equals(host1) || userId.equals(host2));
        }

        public boolean isOver() {
            return "ended".equals(status) || "completed".equals(status) || "idle".equals(status);
        }
    }

    private final Map<Integer, Session> sessions = new LinkedHashMap<>();
    private final Map<String, Battle> battles = new LinkedHashMap<>();
    private final Map<String, Map<String, String>> calls = new LinkedHashMap<>();
    private final Map<String, Long> diamonds = new HashMap<>();
    private final Map<String, String> statuses = new HashMap<>();
    private int nextLiveId = 1, nextPkId = 1;
    private HttpServer server;
    private String baseUrl;

    /** Starts on a free loopback port and returns the base URL, e.g. "http://127.0.0.1:41234/". */
    public synchronized String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        return baseUrl;
    }

    public synchronized String baseUrl() {
        return baseUrl;
    }

    /** Stops outside the lock: stopping waits for the dispatcher, which may be waiting for the lock. */
    public void stop() {
        HttpServer running;
        synchronized (this) {
            running = server;
            server = null;
        }
        if (running != null) running.stop(0);
    }

    public synchronized Map<Integer, Session> sessions() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(sessions));
    }

    public synchronized Map<String, Battle> battles() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(battles));
    }

    /** Attended calls by call_log_id: to_user_id, user_type. */
    public synchronized Map<String, Map<String, String>> calls() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(calls));
    }

    public synchronized long diamonds(String userId) {
        return diamonds.getOrDefault(userId, 0L);
    }

    /** The user's last status posted to user/status, or null. */
    public synchronized String status(String userId) {
        return statuses.get(userId);
    }

    public synchronized void setDiamonds(String userId, long balance) {
        diamonds.put(userId, balance);
    }

    /** Another host asking for a random PK, as pk/start with invite false does; returns its pk_id. */
    public synchronized String addWaitingHost(String userId, String userType) {
        return openBattle(userId, userType, false).pkId;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String answer;
        int code = 200;
        try {
            Map<String, String> in = parseForm(exchange.getRequestURI().getRawQuery());
            if ("POST".equals(exchange.getRequestMethod())) in.putAll(parseForm(readBody(exchange.getRequestBody())));
            JSONObject json = dispatch(path, in);
            if (json == null) code = 404;
            answer = json != null ? json.toString() : fail("Unknown endpoint " + path).toString();
        } catch (RuntimeException | JSONException e) {
            code = 500;
            answer = "{\"status\":false,\"message\":" + JSONObject.quote(String.valueOf(e)) + "}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized JSONObject dispatch(String path, Map<String, String> in) throws JSONException {
        switch (path.replaceAll("^/+|/+$", "")) {
            case "live/start": return startLive(in);
            case "live/restart": return restartLive(in);
            case "live/end": return endLive(in);
            case "live/fix": return fixLive(in);
            case "pk/start": return pkStart(in);
            case "pk/merge": return pkMerge(in);
            case "pk/result": return pkResult(in);
            case "pk/end": return pkEnd(in);
            case "server/time": return ok("Server time").put("server_time", serverTime());
            case "call/attend": return callAttend(in);
            case "reward/bonus": return rewardBonus(in);
            case "user/status": return userStatus(in);
            default: return null;
        }
    }

    /** A host has one open session: starting again ends the previous one. Answer: live_id. */
    private JSONObject startLive(Map<String, String> in) throws JSONException {
        String userId = in.getOrDefault("user_id", "");
        if (userId.isEmpty()) return fail("user_id is required");
        for (Session open : sessions.values()) {
            if (open.isOpen() && userId.equals(open.userId())) open.status = "ended";
        }
        Session session = new Session(nextLiveId++, Collections.unmodifiableMap(new HashMap<>(in)));
        sessions.put(session.id, session);
        return ok("Live started").put("live_id", session.id).put("channel_id", in.getOrDefault("channel_id", ""));
    }

    /** The session must exist, belong to the user and still be open. Answer: live_id, live_status. */
    private JSONObject restartLive(Map<String, String> in) throws JSONException {
        Session session = ownSession(in);
        if (session == null) return fail("Live session not found");
        if (!session.isOpen()) return fail("Live session has ended");
        session.status = "pk".equals(in.get("status")) ? "pk" : "live";
        return ok("Live resumed").put("live_id", session.id).put("live_status", session.status);
    }

    /** Answer: live_id, total_duration. */
    private JSONObject endLive(Map<String, String> in) throws JSONException {
        Session session = ownSession(in);
        if (session == null) return fail("Live session not found");
        if (!session.isOpen()) return fail("Live session has already ended");
        session.status = "ended";
        session.duration = in.getOrDefault("duration", "");
        session.totalDuration = in.getOrDefault("total_duration", "0");
        session.versionName = in.getOrDefault("version_name", "");
        return ok("Live ended").put("live_id", session.id).put("total_duration", session.totalDuration);
    }

    /** Sets the user's session live again, also after it ended. Answer: live_id, live_status. */
    private JSONObject fixLive(Map<String, String> in) throws JSONException {
        Session session = ownSession(in);
        if (session == null) return fail("Live session not found");
        session.status = "live";
        return ok("Live fixed").put("live_id", session.id).put("live_status", session.status);
    }

    private Session ownSession(Map<String, String> in) {
        try {
            Session session = sessions.get(Integer.parseInt(in.getOrDefault("live_id", "").trim()));
            return session != null && session.userId().equals(in.get("user_id")) ? session : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * invite true opens a PK for a friend invite. invite false pairs the caller with the longest
     * waiting other host, or keeps the caller waiting (matched false). Answer: pk_id, invite, matched.
     */
    private JSONObject pkStart(Map<String, String> in) throws JSONException {
        String userId = in.getOrDefault("user_id", ""), userType = in.getOrDefault("user_type", "");
        if (userId.isEmpty()) return fail("user_id is required");
        boolean invite = Boolean.parseBoolean(in.get("invite"));
        if (invite) return ok("PK created for the invite").put("pk_id", openBattle(userId, userType, true).pkId)
                .put("invite", true).put("matched", false);
        for (Battle battle : battles.values()) {
            if (!battle.invite && "waiting".equals(battle.status) && !battle.host1.equals(userId)) {
                leaveWaiting(userId);
                battle.host2 = userId;
                battle.host2Type = userType;
                battle.status = "matched";
                return ok("Matched with a waiting host").put("pk_id", battle.pkId).put("invite", false)
                        .put("matched", true).put("opponent_id", battle.host1);
            }
        }
        Battle own = null;
        for (Battle battle : battles.values()) {
            if (!battle.invite && "waiting".equals(battle.status) && battle.host1.equals(userId)) own = battle;
        }
        if (own == null) own = openBattle(userId, userType, false);
        return ok("No host is waiting; you are waiting for an opponent").put("pk_id", own.pkId)
                .put("invite", false).put("matched", false);
    }

    private Battle openBattle(String userId, String userType, boolean invite) {
        Battle battle = new Battle("pk" + nextPkId++, userId, userType, invite);
        battles.put(battle.pkId, battle);
        return battle;
    }

    /** A host that joins a PK stops waiting in its own random one. */
    private void leaveWaiting(String userId) {
        battles.values().removeIf(b -> !b.invite && "waiting".equals(b.status) && b.host1.equals(userId));
    }

    /**
     * The second host joins pk_id. host1, when sent, must be the PK's first host (the caller's view
     * of the request). Answer: invite (the handlers write the accept record only when false), pk_id,
     * host1, host2.
     */
    private JSONObject pkMerge(Map<String, String> in) throws JSONException {
        String userId = in.getOrDefault("user_id", "");
        Battle battle = battles.get(in.getOrDefault("pk_id", ""));
        if (battle == null) return fail("PK not found");
        if (userId.isEmpty() || userId.equals(battle.host1)) return fail("You can't join your own PK");
        if (battle.isOver()) return fail("This PK is over");
        String host1 = in.getOrDefault("host1", "");
        if (!host1.isEmpty() && !host1.equals(battle.host1)) return fail("The PK request is out of date");
        if (battle.host2 != null && !battle.host2.equals(userId)) return fail("This PK already has two hosts");
        leaveWaiting(userId);
        battle.host2 = userId;
        battle.host2Type = in.getOrDefault("user_type", "");
        battle.status = "accept";
        return ok("PK accepted").put("invite", battle.invite).put("pk_id", battle.pkId)
                .put("host1", battle.host1).put("host2", battle.host2);
    }

    /**
     * Records a host's report: left_coins are the reporting host's own, right_coins the other named
     * host's. The reporter is leave_user when set (finish()'s second report, index 1, and the second
     * host's manual end name the opponent as host_a), else host_a. Also the result ("Draw", a
     * host's id, or blank), who left and the PK's status. Answer: pk_id, result, index.
     */
    private JSONObject pkResult(Map<String, String> in) throws JSONException {
        Battle battle = battles.get(in.getOrDefault("pk_id", ""));
        if (battle == null) return fail("PK not found");
        String hostA = in.getOrDefault("host_a", ""), hostB = in.getOrDefault("host_b", "");
        if (!battle.hasHost(hostA) && !battle.hasHost(hostB)) return fail("Not a host of this PK");
        String result = in.getOrDefault("result", "").trim();
        if (!result.isEmpty() && !"Draw".equals(result) && !battle.hasHost(result)) return fail("Unknown result " + result);
        Long left = coins(in.get("left_coins")), right = coins(in.get("right_coins"));
        if (left == null || right == null) return fail("Coins must be whole numbers");
        String reporter = battle.hasHost(in.get("leave_user")) ? in.get("leave_user") : hostA;
        String other = reporter.equals(hostA) ? hostB : hostA;
        if (battle.hasHost(reporter)) battle.coins.put(reporter, left);
        if (battle.hasHost(other)) battle.coins.put(other, right);
        if (!result.isEmpty()) battle.result = result;
        if ("true".equals(in.get("is_leave"))) battle.leaveUser = in.getOrDefault("leave_user", "");
        String status = in.getOrDefault("status", "");
        if (!status.isEmpty() && !"ended".equals(battle.status)) battle.status = status;
        battle.results++;
        return ok("PK result saved").put("pk_id", battle.pkId).put("result", battle.result)
                .put("index", coins(in.get("index")));
    }

    private static Long coins(String value) {
        try {
            return Long.parseLong(value == null ? "0" : value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Closes the PK; ending it again changes nothing. Answer: pk_id, result. */
    private JSONObject pkEnd(Map<String, String> in) throws JSONException {
        Battle battle = battles.get(in.getOrDefault("pk_id", ""));
        if (battle == null) return fail("PK not found");
        if (!battle.hasHost(in.get("host_a")) && !battle.hasHost(in.get("host_b"))) return fail("Not a host of this PK");
        boolean already = "ended".equals(battle.status);
        battle.status = "ended";
        return ok(already ? "PK already ended" : "PK ended").put("pk_id", battle.pkId).put("result", battle.result);
    }

    /** A call is attended once. Answer: call_log_id. */
    private JSONObject callAttend(Map<String, String> in) throws JSONException {
        String callLogId = in.getOrDefault("call_log_id", "");
        if (callLogId.isEmpty()) return fail("call_log_id is required");
        if (calls.containsKey(callLogId)) return fail("Call already attended");
        Map<String, String> call = new HashMap<>();
        call.put("to_user_id", in.getOrDefault("to_user_id", ""));
        call.put("user_type", in.getOrDefault("user_type", ""));
        calls.put(callLogId, Collections.unmodifiableMap(call));
        return ok("Call attended").put("call_log_id", callLogId);
    }

    /** Adds a positive bonus_diamond to the user's diamonds. Answer: diamond (new balance), bonus. */
    private JSONObject rewardBonus(Map<String, String> in) throws JSONException {
        String userId = in.getOrDefault("user_id", "");
        if (userId.isEmpty()) return fail("user_id is required");
        Long bonus = coins(in.get("bonus_diamond"));
        if (bonus == null || bonus <= 0) return fail("Invalid bonus");
        long balance = diamonds.getOrDefault(userId, 0L) + bonus;
        diamonds.put(userId, balance);
        return ok("Bonus added").put("diamond", balance).put("bonus", bonus);
    }

    /** Keeps the user's last status (e.g. "offline"). Answer: user_id, status. */
    private JSONObject userStatus(Map<String, String> in) throws JSONException {
        String userId = in.getOrDefault("user_id", ""), status = in.getOrDefault("status", "");
        if (userId.isEmpty() || status.isEmpty()) return fail("user_id and status are required");
        statuses.put(userId, status);
        return ok("Status updated").put("user_id", userId).put("status", status);
    }

    /** Now, as the server writes it: UTC in AppConstants.serverTimeFormat. */
    public static String serverTime() {
        SimpleDateFormat format = new SimpleDateFormat(AppConstants.serverTimeFormat, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    private static JSONObject ok(String message) throws JSONException {
        return new JSONObject().put("status", true).put("message", message);
    }

    private static JSONObject fail(String message) throws JSONException {
        return new JSONObject().put("status", false).put("message", message);
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        in.transferTo(bytes);
        return bytes.toString(StandardCharsets.UTF_8);
    }

    private static Map<String, String> parseForm(String form) {
        Map<String, String> fields = new HashMap<>();
        if (form == null || form.isEmpty()) return fields;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            fields.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return fields;
    }
}
