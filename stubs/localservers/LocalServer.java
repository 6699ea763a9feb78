/*
 * Base of the loopback replacements of the servers the app reaches (stubs/localservers): a JDK
 * HttpServer on 127.0.0.1 at a free port whose address it writes into the app's address settings
 * (system properties read by the app's code, which fall back to the real hosts when unset).
 */
package localservers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public abstract class LocalServer implements AutoCloseable, HttpHandler {

    private final HttpServer server;
    /** Tokens that the server no longer takes, as after their expiry. */
    private final Set<String> expired = Collections.synchronizedSet(new HashSet<String>());

    protected LocalServer(String... settings) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this);
        server.start();
        for (String setting : settings) {
            System.setProperty(setting, url());
        }
    }

    /** Starts all five by hand and prints the settings that point a run of the app at them. */
    public static void main(String[] args) throws Exception {
        LocalServer[] servers = {new CloudSyncServer(), new DropboxServer(), new DriveServer(),
                new CalendarApiServer(), new FeedbackTracker()};
        for (String setting : new String[] {"cloudsync.master.url", "cloudsync.slave.url", "dropbox.url",
                "drive.url", "gcal.url", "feedback.url"}) {
            System.out.println("-D" + setting + "=" + System.getProperty(setting));
        }
        System.out.println("Serving " + servers.length + " servers; stop with Ctrl-C.");
        Thread.currentThread().join();
    }

    /** The base address, e.g. http://127.0.0.1:40123 */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** From now on requests with this token are refused with 401. */
    public void expire(String token) {
        expired.add(token);
    }

    @Override
    public void close() {
        // The settings keep pointing here, so a late request finds no server rather than the real host.
        server.stop(0);
    }

    @Override
    public final void handle(HttpExchange ex) throws IOException {
        try {
            // The whole request is read before any answer: a refusal sent with an upload half read closes the
            // connection under a client that is still writing, which it takes for a network error.
            ex.setAttribute("body", ex.getRequestBody().readAllBytes());
            serve(ex);
        } catch (org.json.JSONException e) {
            send(ex, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    protected abstract void serve(HttpExchange ex) throws IOException, org.json.JSONException;

    /** The bearer/OAuth token of the request, or null when it has none or it has expired. */
    protected String token(HttpExchange ex, String header) {
        String value = ex.getRequestHeaders().getFirst(header);
        if (value == null) {
            return null;
        }
        int q = value.indexOf("oauth_token=\"");
        if (q >= 0) {
            value = value.substring(q + 13, value.indexOf('"', q + 13));
        } else if (value.contains("oauth_")) {
            return null;
        } else if (value.startsWith("Bearer ") || value.startsWith("OAuth ")) {
            value = value.substring(value.indexOf(' ') + 1);
        }
        value = value.trim();
        return value.isEmpty() || expired.contains(value) ? null : value;
    }

    protected static byte[] body(HttpExchange ex) {
        return (byte[]) ex.getAttribute("body");
    }

    /** Parameters of the query string and of a form-encoded body. */
    protected static Map<String, String> params(HttpExchange ex, byte[] body) {
        Map<String, String> map = new HashMap<String, String>();
        parse(ex.getRequestURI().getRawQuery(), map);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (body != null && type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parse(new String(body, StandardCharsets.UTF_8), map);
        }
        return map;
    }

    private static void parse(String query, Map<String, String> map) {
        if (query == null) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    protected static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(data);
            out.close();
        }
    }

    protected static void json(HttpExchange ex, int status, Object json) throws IOException {
        send(ex, status, "application/json; charset=UTF-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }
}
