/*
 * Stand-in for the Google Calendar API v3 (the calendar list, the primary calendar, and each
 * calendar's events with their reminders and extended properties: list, insert, update, delete),
 * on loopback. Calendars and events live in memory, per access token; every account starts with
 * its primary calendar. Its address goes into the setting gcal.url.
 */
package localservers;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CalendarApiServer extends LocalServer {

    private static final String PREFIX = "/calendar/v3";

    /** Calendars by token, then by id; each with its events by id. */
    private final Map<String, Map<String, JSONObject>> calendars = new HashMap<String, Map<String, JSONObject>>();
    private final Map<String, Map<String, JSONObject>> events = new HashMap<String, Map<String, JSONObject>>();
    private final AtomicInteger ids = new AtomicInteger();

    public CalendarApiServer() throws IOException {
        super("gcal.url");
    }

    /** Adds a calendar to the account of a token, as one made on the web would be. */
    public synchronized void addCalendar(String token, String id, String summary, String accessRole) {
        account(token).put(id, new JSONObject(Map.of("kind", "calendar#calendarListEntry", "id", id,
                "summary", summary, "accessRole", accessRole)));
    }

    private Map<String, JSONObject> account(String token) {
        Map<String, JSONObject> list = calendars.get(token);
        if (list == null) {
            calendars.put(token, list = new LinkedHashMap<String, JSONObject>());
            String id = "user" + Math.abs(token.hashCode()) + "@gmail.local";
            list.put(id, new JSONObject(Map.of("kind", "calendar#calendarListEntry", "id", id, "summary", id,
                    "accessRole", "owner", "primary", true, "selected", true)));
        }
        return list;
    }

    @Override
    protected synchronized void serve(HttpExchange ex) throws IOException, JSONException {
        String token = token(ex, "Authorization");
        if (token == null) {
            json(ex, 401, new JSONObject().put("error", new JSONObject().put("code", 401).put("message", "Invalid Credentials")));
            return;
        }
        // Any token that is present is accepted and gets an account with a primary calendar, where
        // the API answers 401 for a token it does not know.
        Map<String, JSONObject> list = account(token);
        String path = ex.getRequestURI().getRawPath();
        String method = ex.getRequestMethod();
        try {
            if (!path.startsWith(PREFIX)) {
                // Error bodies here hold a plain string under error, or a text/plain body for bad
                // JSON, unlike the API's error object with code and message.
                json(ex, 404, new JSONObject().put("error", "Not found"));
                return;
            }
            String[] parts = path.substring(PREFIX.length() + 1).split("/");
            if (parts.length == 3 && parts[0].equals("users") && parts[2].equals("calendarList")) {
                JSONArray items = new JSONArray();
                for (JSONObject entry : list.values()) {
                    items.put(entry);
                }
                json(ex, 200, new JSONObject().put("kind", "calendar#calendarList").put("items", items));
                return;
            }
            if (parts.length < 2 || !parts[0].equals("calendars")) {
                json(ex, 404, new JSONObject().put("error", "Not found"));
                return;
            }
            String calendarId = URLDecoder.decode(parts[1], StandardCharsets.UTF_8);
            if (calendarId.equals("primary")) {
                calendarId = list.keySet().iterator().next();
            }
            JSONObject calendar = list.get(calendarId);
            if (calendar == null) {
                json(ex, 404, new JSONObject().put("error", "Calendar not found"));
                return;
            }
            if (parts.length == 2) {
                json(ex, 200, new JSONObject().put("kind", "calendar#calendar").put("id", calendarId)
                        .put("summary", calendar.optString("summary")));
                return;
            }
            // The third path segment is never checked, so any name in place of events reaches this
            // store.
            Map<String, JSONObject> calendarEvents = events.get(token + " " + calendarId);
            if (calendarEvents == null) {
                events.put(token + " " + calendarId, calendarEvents = new LinkedHashMap<String, JSONObject>());
            }
            String eventId = parts.length > 3 ? URLDecoder.decode(parts[3], StandardCharsets.UTF_8) : null;
            // Query parameters such as timeMin or pageToken are ignored, and every stored event
            // comes back in one page.
            if (eventId == null && method.equals("GET")) {
                JSONArray items = new JSONArray();
                for (JSONObject event : calendarEvents.values()) {
                    items.put(event);
                }
                json(ex, 200, new JSONObject().put("kind", "calendar#events").put("items", items));
            } else if (eventId == null && method.equals("POST")) {
                JSONObject event = new JSONObject(new String(body(ex), StandardCharsets.UTF_8));
                // The insert adds only id, created, updated and status, where the API also fills
                // fields such as kind, etag and htmlLink.
                event.put("id", "ev" + ids.incrementAndGet());
                event.put("created", now());
                event.put("updated", now());
                event.put("status", "confirmed");
                calendarEvents.put(event.getString("id"), event);
                json(ex, 200, event);
            } else if (eventId != null && !calendarEvents.containsKey(eventId)) {
                json(ex, 404, new JSONObject().put("error", "Event not found"));
            } else if (method.equals("GET")) {
                json(ex, 200, calendarEvents.get(eventId));
            } else if (method.equals("PUT")) {
                JSONObject event = new JSONObject(new String(body(ex), StandardCharsets.UTF_8));
                event.put("id", eventId);
                event.put("created", calendarEvents.get(eventId).opt("created"));
                event.put("updated", now());
                calendarEvents.put(eventId, event);
                json(ex, 200, event);
            } else if (method.equals("DELETE")) {
                calendarEvents.remove(eventId);
                send(ex, 204, "text/plain", new byte[0]);
            } else {
                json(ex, 405, new JSONObject().put("error", "Method not allowed"));
            }
        } catch (JSONException e) {
            send(ex, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }
}
