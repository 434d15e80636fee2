/*
 * Stand-in for the user-service server (the game's back end, which can't be had here). It serves
 * HTTPS on 127.0.0.1 only, on a port chosen at start, keeps all state in memory and answers each
 * request of the SDK with {code, message, data} computed from what it was sent and what it holds.
 * Its key is stub.p12 beside it; the hosts file beside it maps user.sdk.test to 127.0.0.1.
 */
package com.vellatia.sdk.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.vellatia.sdk.a.StreamUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserServiceStub {

    private static final Pattern USER_PATH = Pattern.compile("/user-api/user/([^/]+)(/inbox|/mail|/reward/claim)?");
    private static final Pattern BLOB_PATH = Pattern.compile("/user-api/archive/blob/([^/]+)");

    private static class Account {
        String userId;
        String sessionToken;
        JSONObject info = new JSONObject();
        JSONObject device = new JSONObject();
        Archive archive;
        List<JSONObject> mails = new ArrayList<>();
    }

    private static class Archive {
        String id;
        Account owner;
        String summary;
        String content;
    }

    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Account> sessions = new HashMap<>();
    private final Map<String, Account> links = new HashMap<>();
    private final Map<String, Archive> archives = new HashMap<>();
    private final Map<String, JSONObject> conversions = new HashMap<>();
    private int counter;
    private HttpsServer server;

    /** Starts serving and returns the base URL to give the SDK, "sdk.test:PORT". */
    public String start() throws Exception {
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        server.createContext("/", this::handle);
        server.start();
        return "sdk.test:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Keeps conversion data for an AppsFlyer device id. */
    public synchronized void putConversion(String appsflyerDeviceId, JSONObject data) {
        conversions.put(appsflyerDeviceId, data);
    }

    /** Puts a mail {mail_id, title, received_time, reward (optional), status} in a player's inbox. */
    public synchronized void putMail(String userId, JSONObject mail) {
        accounts.get(userId).mails.add(mail);
    }

    /** What the player's last login sent of the SDK's settings. */
    public synchronized JSONObject device(String userId) {
        return accounts.get(userId).device;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        String body = StreamUtils.readToString(exchange.getRequestBody());
        String host = "https://" + exchange.getRequestHeaders().getFirst("Host");
        Matcher blob = BLOB_PATH.matcher(path);
        if (blob.matches()) {
            Archive archive = archives.get(blob.group(1));
            if (archive == null) {
                send(exchange, 404, "");
            } else if (method.equals("PUT")) {
                archive.content = body;
                send(exchange, 200, "");
            } else {
                send(exchange, 200, archive.content);
            }
            return;
        }
        JSONObject answer;
        try {
            answer = answer(method, path, query, body.isEmpty() ? new JSONObject() : new JSONObject(body), host);
        } catch (JSONException e) {
            answer = result(10010, "invalid request: " + e.getMessage(), null);
        }
        send(exchange, answer == null ? 404 : 200, String.valueOf(answer));
    }

    private JSONObject answer(String method, String path, String query, JSONObject body, String host) throws JSONException {
        Account session = sessions.get(body.optString("session_token"));
        switch (method + " " + path) {
            case "POST /user-api/user/login":
                return login(accounts.get(body.optString("user_id")), body);
            case "POST /user-api/user/device-login":
                Account account = new Account();
                account.userId = "u" + (++counter);
                accounts.put(account.userId, account);
                return login(account, body);
            case "POST /user-api/user/info":
                if (session == null) {
                    return notFound();
                }
                JSONObject info = body.getJSONObject("user_info");
                for (Iterator<String> keys = info.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    session.info.put(key, info.get(key));
                }
                return success(session.info);
            case "POST /user-api/archive/summary":
                if (session == null) {
                    return notFound();
                }
                return session.archive == null ? result(40404, "user has no archive.", null)
                        : success(archive(session.archive, host));
            case "POST /user-api/archive/upload-url":
                if (session == null) {
                    return notFound();
                }
                if (session.archive != null && number(session.archive.summary) > number(body.getString("summary"))) {
                    return result(40401, "archive behind.", archive(session.archive, host));
                }
                Archive upload = new Archive();
                upload.id = "a" + (++counter);
                upload.owner = session;
                upload.summary = body.getString("summary");
                archives.put(upload.id, upload);
                return success(new JSONObject().put("archive_id", upload.id)
                        .put("upload_url", blobUrl(host, upload)));
            case "POST /user-api/archive/confirm":
                Archive confirmed = archives.get(body.optString("archive_id"));
                if (session == null || confirmed == null || confirmed.owner != session || confirmed.content == null) {
                    return result(10010, "no uploaded archive with that id.", null);
                }
                session.archive = confirmed;
                return success(null);
            case "POST /user-api/archive/third-party":
                Account linked = links.get(body.getString("type") + ":" + body.getString("sns_id"));
                if (session == null) {
                    return notFound();
                } else if (linked == null) {
                    return result(20100, "third-party account not linked.", null);
                }
                return linked.archive == null ? result(40404, "user has no archive.", null)
                        : success(archive(linked.archive, host));
            case "POST /user-api/user/link":
                return link(session, body.getString("type") + ":" + body.getString("sns_id"), host);
            default:
        }
        if (path.startsWith("/user-api/conversion/")) {
            JSONObject conversion = conversions.get(path.substring("/user-api/conversion/".length()));
            return conversion == null ? result(20300, "conversion not found.", null) : success(conversion);
        }
        Matcher user = USER_PATH.matcher(path);
        if (!user.matches()) {
            return null;
        }
        Account account = accounts.get(user.group(1));
        if (account == null) {
            return notFound();
        } else if (user.group(2) == null) {
            return success(new JSONObject().put("user_id", account.userId).put("env", env(account)).put("info", account.info));
        } else if (user.group(2).equals("/inbox")) {
            return inbox(account, Long.parseLong(query.replace("latest_received_time=", "")));
        }
        return mail(account, user.group(2), body);
    }

    /** Sets a mail's status ("/mail") or claims its reward once ("/reward/claim"). */
    private static JSONObject mail(Account account, String action, JSONObject body) throws JSONException {
        JSONObject mail = null;
        for (JSONObject candidate : account.mails) {
            if (candidate.getString("mail_id").equals(body.optString("mail_id"))) {
                mail = candidate;
            }
        }
        if (action.equals("/mail")) {
            return mail == null ? result(70001, "mail not exist.", null) : success(mail.put("status", body.get("status")));
        } else if (mail == null || !mail.has("reward")) {
            return result(70012, "reward mail not exist.", null);
        } else if (mail.optBoolean("claimed")) {
            return result(70011, "reward claimed.", null);
        }
        mail.put("claimed", true);
        return success(new JSONObject().put("mail_id", mail.get("mail_id")).put("reward", mail.get("reward")));
    }

    private JSONObject login(Account account, JSONObject body) throws JSONException {
        if (account == null) {
            return notFound();
        }
        body.remove("user_id");
        account.device = body;
        sessions.remove(account.sessionToken);
        account.sessionToken = "s" + (++counter) + "-" + account.userId;
        sessions.put(account.sessionToken, account);
        return success(new JSONObject().put("user_id", account.userId).put("session_token", account.sessionToken)
                .put("env", env(account)).put("info", account.info));
    }

    /** Links the account key to the session's player, or answers the player it is linked to. */
    private JSONObject link(Account session, String key, String host) throws JSONException {
        Account linked = links.get(key);
        if (session == null) {
            return notFound();
        } else if (linked == null || linked == session) {
            links.put(key, session);
            return success(null);
        }
        JSONObject archive = linked.archive == null
                ? new JSONObject().put("summary", "").put("archive_url", "") : archive(linked.archive, host);
        return result(20201, "third-party account has been linked.", new JSONObject().put("user_id", linked.userId)
                .put("session_token", linked.sessionToken).put("archive", archive));
    }

    private JSONObject inbox(Account account, long latestReceivedTime) throws JSONException {
        JSONArray mails = new JSONArray();
        for (JSONObject mail : account.mails) {
            if (mail.getLong("received_time") > latestReceivedTime) {
                mails.put(mail);
            }
        }
        return success(new JSONObject().put("mails", mails));
    }

    private static JSONObject env(Account account) throws JSONException {
        return new JSONObject().put("env", account.device.optString("force_define_env", "PRODUCTION"));
    }

    private static JSONObject archive(Archive archive, String host) throws JSONException {
        return new JSONObject().put("summary", archive.summary).put("archive_url", blobUrl(host, archive));
    }

    /** The save's offset that a summary holds, or 0 when it is not a number. */
    private static double number(String summary) {
        try {
            return Double.parseDouble(summary);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static JSONObject notFound() {
        return result(20000, "user not found.", null);
    }

    private static JSONObject success(Object data) {
        return result(200, "OK.", data);
    }

    private static JSONObject result(int code, String message, Object data) {
        Map<String, Object> result = new HashMap<>();
        result.put("code", code);
        result.put("message", message);
        result.put("data", data);
        return new JSONObject(result);
    }

    /** Where an archive's content is put and downloaded. */
    private static String blobUrl(String host, Archive archive) {
        return host + "/user-api/archive/blob/" + archive.id;
    }

    private static void send(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
