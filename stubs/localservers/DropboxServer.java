/*
 * Stand-in for the Dropbox file store (Core API v1 as the Dropbox SDK calls it: files_put, files,
 * metadata with listing, fileops/delete, account/info), on loopback. Files live in memory, per
 * access token. Its address goes into the setting dropbox.url, which the stand-in
 * AndroidAuthSession routes the SDK's requests to.
 */
package localservers;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DropboxServer extends LocalServer {

    private static class StoredFile {
        byte[] data;
        long modified;
        int rev;
    }

    /** Files by token, then by root-relative path in lower case. */
    private final Map<String, Map<String, StoredFile>> stores = new HashMap<String, Map<String, StoredFile>>();

    public DropboxServer() throws IOException {
        super("dropbox.url");
    }

    @Override
    protected synchronized void serve(HttpExchange ex) throws IOException, JSONException {
        // Any token that is present and not expired is accepted, and it gets a fresh empty store,
        // whereas Dropbox refuses an unknown token.
        String token = token(ex, "Authorization");
        if (token == null) {
            json(ex, 401, new JSONObject().put("error", "Unauthorized"));
            return;
        }
        Map<String, StoredFile> files = stores.get(token);
        if (files == null) {
            stores.put(token, files = new HashMap<String, StoredFile>());
        }
        String path = ex.getRequestURI().getPath();
        String method = ex.getRequestMethod();
        byte[] body = body(ex);
        Map<String, String> params = params(ex, body);
        try {
            // The overwrite and parent_rev parameters are ignored and an existing file is always
            // overwritten, whereas Dropbox can instead keep both under a new name on conflict.
            if (path.startsWith("/1/files_put/")) {
                String file = filePath(path, "/1/files_put/");
                StoredFile stored = files.get(file.toLowerCase(Locale.ROOT));
                if (stored == null) {
                    stored = new StoredFile();
                    files.put(file.toLowerCase(Locale.ROOT), stored);
                }
                stored.data = body;
                stored.modified = System.currentTimeMillis();
                stored.rev++;
                json(ex, 200, entry(file, stored));
            } else if (path.startsWith("/1/files/") && method.equals("GET")) {
                String file = filePath(path, "/1/files/");
                StoredFile stored = files.get(file.toLowerCase(Locale.ROOT));
                if (stored == null) {
                    json(ex, 404, new JSONObject().put("error", "File not found"));
                    return;
                }
                ex.getResponseHeaders().set("X-Dropbox-Metadata", entry(file, stored).toString());
                send(ex, 200, "application/octet-stream", stored.data);
            } else if (path.startsWith("/1/metadata/")) {
                String dir = filePath(path, "/1/metadata/");
                String prefix = dir.endsWith("/") ? dir : dir + "/";
                JSONArray contents = new JSONArray();
                // Folders are never stored. The prefix match lists files at every depth below the
                // path, not only direct children, and a path with nothing under it still answers
                // 200 as an empty folder, whereas Dropbox gives 404.
                for (Map.Entry<String, StoredFile> e : files.entrySet()) {
                    if (e.getKey().startsWith(prefix.toLowerCase(Locale.ROOT))) {
                        contents.put(entry(e.getKey(), e.getValue()));
                    }
                }
                StoredFile stored = files.get(dir.toLowerCase(Locale.ROOT));
                if (stored != null) {
                    json(ex, 200, entry(dir, stored));
                } else {
                    json(ex, 200, new JSONObject().put("path", dir).put("is_dir", true).put("bytes", 0)
                            .put("root", "app_folder").put("contents", contents));
                }
            } else if (path.equals("/1/fileops/delete")) {
                String file = params.get("path");
                StoredFile stored = file == null ? null : files.remove(file.toLowerCase(Locale.ROOT));
                if (stored == null) {
                    json(ex, 404, new JSONObject().put("error", "Path not found"));
                    return;
                }
                json(ex, 200, entry(file, stored).put("is_deleted", true));
            } else if (path.equals("/1/account/info")) {
                // The quota is a fixed 2L << 30 = 2147483648 bytes rather than the account's own.
                json(ex, 200, new JSONObject().put("uid", Math.abs(token.hashCode()))
                        .put("display_name", "Local Dropbox user").put("country", "US").put("referral_link", "")
                        .put("quota_info", new JSONObject().put("quota", 2L << 30).put("normal", usage(files))
                                .put("shared", 0)));
            } else {
                json(ex, 404, new JSONObject().put("error", "Not found"));
            }
        } catch (JSONException e) {
            send(ex, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** "/1/files_put/sandbox/Data/x" gives "/Data/x": the part after the root. */
    private static String filePath(String path, String prefix) {
        String rest = path.substring(prefix.length());
        int slash = rest.indexOf('/');
        return slash < 0 ? "/" : rest.substring(slash);
    }

    private static long usage(Map<String, StoredFile> files) {
        long total = 0;
        for (StoredFile f : files.values()) {
            total += f.data.length;
        }
        return total;
    }

    private static JSONObject entry(String path, StoredFile f) throws JSONException {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        String date = format.format(new Date(f.modified));
        return new JSONObject().put("path", path).put("bytes", f.data.length).put("size", f.data.length + " bytes")
                .put("is_dir", false).put("root", "app_folder").put("rev", Integer.toHexString(f.rev) + "0")
                .put("modified", date).put("client_mtime", date).put("mime_type", "application/octet-stream")
                .put("icon", "page_white").put("thumb_exists", false);
    }
}
