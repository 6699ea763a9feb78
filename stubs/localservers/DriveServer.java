/*
 * Stand-in for the Google Drive file store (Drive API v2 as GoogleDriveHelper calls it: multipart
 * upload as a new file or over an existing one, search by title, download, delete, about), on
 * loopback. Files live in memory, per access token. Its address goes into the setting drive.url.
 */
package localservers;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DriveServer extends LocalServer {

    private static class StoredFile {
        String id;
        String title;
        byte[] data;
        long modified;
    }

    private final Map<String, Map<String, StoredFile>> stores = new HashMap<String, Map<String, StoredFile>>();
    private final AtomicInteger ids = new AtomicInteger();

    public DriveServer() throws IOException {
        super("drive.url");
    }

    @Override
    protected synchronized void serve(HttpExchange ex) throws IOException, JSONException {
        // Any token that is present and not expired is accepted, and it gets its own empty store
        // on first use, whereas Google Drive refuses an unknown token with 401.
        String token = token(ex, "Authorization");
        if (token == null) {
            json(ex, 401, new JSONObject().put("error", new JSONObject().put("code", 401).put("message", "Invalid Credentials")));
            return;
        }
        Map<String, StoredFile> files = stores.get(token);
        if (files == null) {
            stores.put(token, files = new LinkedHashMap<String, StoredFile>());
        }
        String path = ex.getRequestURI().getPath();
        String method = ex.getRequestMethod();
        Map<String, String> params = params(ex, null);
        try {
            // Only a multipart body is read, whatever the uploadType parameter says, whereas Drive
            // v2 also takes media and resumable uploads.
            if (path.startsWith("/upload/drive/v2/files") && (method.equals("POST") || method.equals("PUT"))) {
                String id = path.length() > "/upload/drive/v2/files/".length()
                        ? path.substring("/upload/drive/v2/files/".length()) : null;
                StoredFile file = id == null ? new StoredFile() : files.get(id);
                if (file == null) {
                    json(ex, 404, new JSONObject().put("error", "File not found: " + id));
                    return;
                }
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                String boundary = type == null ? null : type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
                byte[][] parts = multipart(body(ex), boundary);
                if (parts == null) {
                    json(ex, 400, new JSONObject().put("error", "multipart/related body expected"));
                    return;
                }
                JSONObject meta = new JSONObject(new String(parts[0], StandardCharsets.UTF_8));
                if (file.id == null) {
                    file.id = "file" + ids.incrementAndGet();
                    files.put(file.id, file);
                }
                // Of the metadata only title is kept, and fields such as mimeType or parents are
                // dropped, which Drive would store.
                file.title = meta.optString("title", file.title);
                file.data = parts[1];
                file.modified = System.currentTimeMillis();
                json(ex, 200, resource(file));
            } else if (path.equals("/drive/v2/files") && method.equals("GET")) {
                String q = params.get("q");
                // Only a query of the exact form title='x' filters. Any other q lists every file,
                // whereas Drive parses its whole query language.
                String title = q != null && q.startsWith("title='") ? q.substring(7, q.length() - 1) : null;
                JSONArray items = new JSONArray();
                for (StoredFile f : files.values()) {
                    if (title == null || title.equals(f.title)) {
                        items.put(resource(f));
                    }
                }
                json(ex, 200, new JSONObject().put("kind", "drive#fileList").put("items", items));
            } else if (path.startsWith("/drive/v2/files/")) {
                StoredFile file = files.get(path.substring("/drive/v2/files/".length()));
                if (file == null) {
                    json(ex, 404, new JSONObject().put("error", "File not found"));
                } else if (method.equals("DELETE")) {
                    files.remove(file.id);
                    send(ex, 204, "text/plain", new byte[0]);
                } else if ("media".equals(params.get("alt"))) {
                    send(ex, 200, "application/octet-stream", file.data);
                } else {
                    json(ex, 200, resource(file));
                }
            } else if (path.equals("/drive/v2/about")) {
                json(ex, 200, new JSONObject().put("kind", "drive#about").put("name", "Local Drive user"));
            } else {
                json(ex, 404, new JSONObject().put("error", "Not found"));
            }
        } catch (JSONException e) {
            send(ex, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JSONObject resource(StoredFile f) throws JSONException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return new JSONObject().put("kind", "drive#file").put("id", f.id).put("title", f.title)
                .put("fileSize", String.valueOf(f.data.length)).put("modifiedDate", format.format(new Date(f.modified)))
                .put("downloadUrl", url() + "/drive/v2/files/" + f.id + "?alt=media");
    }

    /** The two parts (metadata, content) of a multipart/related body, or null. */
    private static byte[][] multipart(byte[] body, String boundary) {
        if (boundary == null) {
            return null;
        }
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[][] parts = new byte[2][];
        int at = indexOf(body, delimiter, 0);
        for (int i = 0; i < 2; i++) {
            if (at < 0) {
                return null;
            }
            int start = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), at) + 4;
            int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), start);
            if (start < 4 || next < 0) {
                return null;
            }
            parts[i] = Arrays.copyOfRange(body, start, next);
            at = next + 2;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
