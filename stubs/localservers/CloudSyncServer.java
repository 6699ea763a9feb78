/*
 * Stand-in for the app's own cloud-sync server (CloudSyncHelper: register, log in, upload and
 * download of an account's calendars, categories and event heads), on loopback. Accounts,
 * tokens and data live in memory. Its address goes into the settings cloudsync.master.url and
 * cloudsync.slave.url (CloudSyncHelper's two hosts).
 */
package localservers;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudSyncServer extends LocalServer {

    /** One account's data: each record by identifier, with the second it was last uploaded. */
    private static class Account {
        final String password;
        final Map<String, JSONObject> calendars = new LinkedHashMap<String, JSONObject>();
        final Map<String, JSONObject> categories = new LinkedHashMap<String, JSONObject>();
        final Map<String, JSONObject> heads = new LinkedHashMap<String, JSONObject>();
        final Map<String, Long> changed = new HashMap<String, Long>();

        Account(String password) {
            this.password = password;
        }
    }

    private final Map<String, Account> accounts = new HashMap<String, Account>();
    private final Map<String, String> tokens = new HashMap<String, String>();

    public CloudSyncServer() throws IOException {
        super("cloudsync.master.url", "cloudsync.slave.url");
    }

    @Override
    protected synchronized void serve(HttpExchange ex) throws IOException, JSONException {
        String path = ex.getRequestURI().getPath();
        try {
            if (path.equals("/api/register.json")) {
                JSONObject req = new JSONObject(new String(body(ex), StandardCharsets.UTF_8));
                String user = req.optString("username");
                if (user.isEmpty() || accounts.containsKey(user)) {
                    json(ex, 409, new JSONObject().put("error", "username taken"));
                    return;
                }
                accounts.put(user, new Account(req.optString("password")));
                json(ex, 201, new JSONObject().put("username", user));
            } else if (path.equals("/api/auth.json")) {
                JSONObject req = new JSONObject(new String(body(ex), StandardCharsets.UTF_8));
                Account account = accounts.get(req.optString("username"));
                if (account == null || !account.password.equals(req.optString("password"))) {
                    json(ex, 401, new JSONObject().put("error", "wrong username or password"));
                    return;
                }
                String token = UUID.randomUUID().toString();
                tokens.put(token, req.optString("username"));
                json(ex, 200, new JSONObject().put("token", token));
            } else if (path.equals("/api/sync/upload") || path.equals("/api/sync/download")) {
                String token = token(ex, "ACCESS-TOKEN");
                Account account = token == null ? null : accounts.get(tokens.get(token));
                if (account == null) {
                    json(ex, 401, new JSONObject().put("error", "invalid token"));
                } else if (path.endsWith("upload")) {
                    upload(account, new JSONObject(new String(body(ex), StandardCharsets.UTF_8)));
                    json(ex, 200, new JSONObject().put("status", "ok"));
                } else {
                    String since = params(ex, null).get("lastTimeUpdate");
                    json(ex, 200, download(account, since == null ? 0 : Long.parseLong(since)));
                }
            } else {
                json(ex, 404, new JSONObject().put("error", "not found"));
            }
        } catch (JSONException | NumberFormatException e) {
            send(ex, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void upload(Account account, JSONObject data) throws JSONException {
        long now = System.currentTimeMillis() / 1000L;
        store(account, account.calendars, "calendar:", data.optJSONArray("calendars"), now);
        store(account, account.categories, "category:", data.optJSONArray("categories"), now);
        JSONArray heads = data.optJSONArray("heads");
        for (int i = 0; heads != null && i < heads.length(); i++) {
            // The head's time of change is the upload's, in seconds, as the client reads it back.
            heads.getJSONObject(i).put("lastTimeUpdate", now);
            // The server keeps an event's reminders as a list, an empty one when none were sent.
            JSONObject event = heads.getJSONObject(i).optJSONObject("originalEvent");
            if (event != null && !event.has("reminders")) {
                event.put("reminders", new JSONArray());
            }
        }
        store(account, account.heads, "head:", heads, now);
    }

    private static void store(Account account, Map<String, JSONObject> into, String kind, JSONArray items, long now)
            throws JSONException {
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            String id = item.optString("identifier");
            into.put(id, item);
            account.changed.put(kind + id, now);
        }
    }

    private static JSONObject download(Account account, long since) throws JSONException {
        return new JSONObject()
                .put("calendars", changedSince(account, account.calendars, "calendar:", since))
                .put("categories", changedSince(account, account.categories, "category:", since))
                .put("heads", changedSince(account, account.heads, "head:", since));
    }

    private static JSONArray changedSince(Account account, Map<String, JSONObject> from, String kind, long since) {
        JSONArray out = new JSONArray();
        for (Map.Entry<String, JSONObject> e : from.entrySet()) {
            if (account.changed.get(kind + e.getKey()) >= since) {
                out.put(e.getValue());
            }
        }
        return out;
    }

    /** The heads stored for an account, for a test to look at. */
    public synchronized int headCount(String username) {
        Account account = accounts.get(username);
        return account == null ? 0 : account.heads.size();
    }
}
