/*
 * Stand-in for the feedback tracker that FeedbackHelper posts its form to
 * (/tickets_factory/create_issue), on loopback: each post becomes a ticket kept in memory. Its
 * address goes into the setting feedback.url.
 */
package localservers;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackTracker extends LocalServer {

    private final List<Map<String, String>> tickets = new ArrayList<Map<String, String>>();

    public FeedbackTracker() throws IOException {
        super("feedback.url");
    }

    @Override
    protected synchronized void serve(HttpExchange ex) throws IOException, JSONException {
        if (!ex.getRequestURI().getPath().equals("/tickets_factory/create_issue") || !ex.getRequestMethod().equals("POST")) {
            json(ex, 404, new JSONObject().put("error", "Not found"));
            return;
        }
        Map<String, String> form = params(ex, body(ex));
        if (form.get("description") == null || form.get("project") == null) {
            json(ex, 422, new JSONObject().put("error", "project and description are required"));
            return;
        }
        tickets.add(form);
        notifyAll();
        json(ex, 201, new JSONObject().put("id", tickets.size()));
    }

    /** The tickets taken so far, waiting up to timeoutMillis for the first. */
    public synchronized List<Map<String, String>> tickets(long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (tickets.isEmpty() && System.currentTimeMillis() < end) {
            wait(Math.max(1, end - System.currentTimeMillis()));
        }
        return new ArrayList<Map<String, String>>(tickets);
    }
}
