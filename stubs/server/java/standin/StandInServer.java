// Stand-in for the app's servers: the overlay store (CMS_HOME), the Facebook Graph API and the
// twitpic upload service, all answered from a data folder on localhost.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static standin.Web.*;

/**
 * Small HTTP server on localhost. Request paths are URL-decoded. Data folder layout:
 * <pre>
 * cms/&lt;Category&gt;/&lt;Author&gt;/&lt;Title&gt;.png   overlay store: GET /categories, /search/&lt;Category&gt;, /cms/...
 * graph/user.txt                       first line: the signed-in user's name (GET /graph/me)
 * graph/user.png|jpg                   the user's picture (GET /graph/me/picture)
 * graph/albums/&lt;Album&gt;/&lt;photo files&gt;   GET /graph/me/albums, /graph/&lt;Album&gt;/photos
 * graph/me/&lt;photo files&gt;               photos of me, GET/POST /graph/me/photos (uploads land here)
 * graph/friends/&lt;FriendId&gt;.png|jpg     GET /graph/me/friends, /graph/&lt;FriendId&gt;/picture
 *                                      (a photo's picture: GET /graph/&lt;photo id&gt;/picture)
 * twitpic/                             created on demand: POST /twitpic keeps pictures here
 * </pre>
 * Graph requests need a non-empty access_token query parameter, except /graph/file/... (the
 * stand-in for the photo CDN, whose addresses are handed out as "picture" and "source").
 * Helpers (HTTP, JSON and XML escaping, file listing) are in Web.
 */
public class StandInServer {
    private final File dataDir;
    private final int port;
    private HttpServer server;
    private ExecutorService pool;

    public StandInServer(File dataDir, int port) {
        this.dataDir = dataDir.getAbsoluteFile();
        this.port = port;
    }

    public synchronized void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newFixedThreadPool(8);
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            pool.shutdownNow();
            server = null;
        }
    }

    /** The bound port (useful when started with port 0). */
    public int getPort() {
        return server != null ? server.getAddress().getPort() : port;
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("usage: StandInServer <dataDir> <port>");
            System.exit(2);
        }
        StandInServer s = new StandInServer(new File(args[0]), Integer.parseInt(args[1]));
        s.start();
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("StandInServer on http://localhost:" + s.getPort() + "/ serving " + s.dataDir);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod().toUpperCase();
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            boolean get = method.equals("GET");
            if (Arrays.asList(path.split("/")).contains("..")) {
                send(ex, 400, "text/plain", "bad path");
            } else if (path.startsWith("/graph/")) {
                graph(ex, method, path.substring("/graph/".length()), q);
            } else if (get && path.equals("/categories")) {
                categories(ex);
            } else if (get && path.startsWith("/search/")) {
                search(ex, path.substring("/search/".length()));
            } else if (get && path.startsWith("/cms/")) {
                file(ex, new File(dataDir, path.substring(1)), false);
            } else if (method.equals("POST") && path.equals("/twitpic")) {
                twitpic(ex);
            } else if (get && path.startsWith("/twitpic/")) {
                file(ex, new File(dataDir, path.substring(1)), false);
            } else {
                send(ex, 404, "text/plain", "not found: " + path);
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    // ---- overlay store ----

    private void categories(HttpExchange ex) throws IOException {
        StringBuilder xml = new StringBuilder("<items>");
        for (File cat : list(new File(dataDir, "cms"), true)) {
            xml.append("<item><value>").append(xml(cat.getName())).append("</value><count>")
                    .append(countImages(cat)).append("</count></item>");
        }
        send(ex, 200, "text/xml; charset=UTF-8", xml.append("</items>").toString());
    }

    private void search(HttpExchange ex, String keyword) throws IOException {
        File cat = new File(new File(dataDir, "cms"), keyword);
        StringBuilder xml = new StringBuilder();
        if (!keyword.isEmpty() && !keyword.contains("/") && cat.isDirectory()) {
            for (File author : list(cat, true)) {
                for (File f : list(author, false)) {
                    if (!isImage(f)) continue;
                    String rel = xml("cms/" + cat.getName() + "/" + author.getName() + "/" + f.getName());
                    xml.append("<item><title>").append(xml(baseName(f))).append("</title><author>")
                            .append(xml(author.getName())).append("</author><thumbnail>").append(rel)
                            .append("</thumbnail><overlay>").append(rel).append("</overlay></item>");
                }
            }
        }
        send(ex, 200, "text/xml; charset=UTF-8", xml.length() == 0 ? "<items/>" : "<items>" + xml + "</items>");
    }

    private void twitpic(HttpExchange ex) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        if (body.length == 0) {
            send(ex, 400, "text/xml; charset=UTF-8", "<rsp stat=\"fail\"><err msg=\"empty picture\"/></rsp>");
            return;
        }
        String name = store(new File(dataDir, "twitpic"), "", body);
        send(ex, 200, "text/xml; charset=UTF-8", "<rsp stat=\"ok\"><mediaurl>"
                + xml("http://" + host(ex) + "/twitpic/" + name) + "</mediaurl></rsp>");
    }

    // ---- Graph API ----

    private void graph(HttpExchange ex, String method, String rest, Map<String, String> q) throws IOException {
        File graph = new File(dataDir, "graph");
        if (method.equals("GET") && rest.startsWith("file/")) {
            file(ex, new File(graph, rest.substring("file/".length())), true);
            return;
        }
        String token = q.get("access_token");
        if (token == null || token.isEmpty()) {
            sendJson(ex, 400, error("OAuthException", "An active access token must be used to query this resource."));
            return;
        }
        String[] s = rest.split("/");
        boolean get = method.equals("GET");
        String files = "http://" + host(ex) + "/graph/file/";
        // The id is always the literal me, where the Graph API gives the user's numeric id.
        if (get && rest.equals("me")) {
            List<String> lines = Files.readAllLines(new File(graph, "user.txt").toPath(), StandardCharsets.UTF_8);
            String name = lines.isEmpty() ? "" : lines.get(0).trim();
            sendJson(ex, 200, "{\"id\":\"me\",\"name\":" + json(name) + "}");
        } else if (get && rest.equals("me/albums")) {
            List<String> items = new ArrayList<>();
            for (File album : list(new File(graph, "albums"), true)) {
                items.add("{\"id\":" + json(album.getName()) + ",\"name\":" + json(album.getName())
                        + ",\"count\":" + countImages(album) + "}");
            }
            sendJson(ex, 200, page(items, q));
        } else if (get && rest.equals("me/photos")) {
            sendJson(ex, 200, page(photos(new File(graph, "me"), "me", files + "me/"), q));
        } else if (method.equals("POST") && rest.equals("me/photos")) {
            byte[] body = ex.getRequestBody().readAllBytes();
            if (body.length == 0) {
                sendJson(ex, 400, error("OAuthException", "(#324) Requires upload file"));
                return;
            }
            sendJson(ex, 200, "{\"id\":" + json("me/" + store(new File(graph, "me"), "upload-", body)) + "}");
        } else if (get && rest.equals("me/friends")) {
            List<String> items = new ArrayList<>();
            for (File f : list(new File(graph, "friends"), false)) {
                if (isImage(f)) {
                    String id = baseName(f);
                    items.add("{\"id\":" + json(id) + ",\"name\":" + json(id.replace('_', ' ')) + "}");
                }
            }
            sendJson(ex, 200, page(items, q));
        } else if (get && s.length == 2 && !s[0].isEmpty() && s[1].equals("photos") && new File(graph, "albums/" + s[0]).isDirectory()) {
            sendJson(ex, 200, page(photos(new File(graph, "albums/" + s[0]), s[0], files + "albums/" + enc(s[0]) + "/"), q));
        } else if (get && rest.endsWith("/picture") && picture(graph, rest.substring(0, rest.length() - 8)) != null) {
            file(ex, picture(graph, rest.substring(0, rest.length() - 8)), true);
        } else {
            sendJson(ex, 404, error("GraphMethodException", "Unsupported " + method.toLowerCase() + " request."));
        }
    }

    private List<String> photos(File dir, String idPrefix, String urlPrefix) {
        List<String> items = new ArrayList<>();
        for (File f : list(dir, false)) {
            if (!isImage(f)) continue;
            String url = json(urlPrefix + enc(f.getName()));
            items.add("{\"id\":" + json(idPrefix + "/" + f.getName()) + ",\"name\":" + json(f.getName())
                    + ",\"picture\":" + url + ",\"source\":" + url + "}");
        }
        return items;
    }

    /** The picture of a friend, of the user ("me": graph/user.*) or of a photo (by its id). */
    private static File picture(File graph, String id) {
        File photo = new File(graph, id.startsWith("me/") ? id : "albums/" + id);
        if (id.contains("/")) return photo.isFile() && isImage(photo) ? photo : null;
        for (File f : list(id.equals("me") ? graph : new File(graph, "friends"), false)) {
            if (isImage(f) && baseName(f).equals(id.equals("me") ? "user" : id)) return f;
        }
        return null;
    }

    /**
     * Only a data array comes back; the Graph API also returns a paging object with next and
     * previous links, which this server never sends, so a client can page only by its own limit
     * and offset.
     */
    private static String page(List<String> items, Map<String, String> q) {
        int limit = intParam(q, "limit", 25);
        int offset = intParam(q, "offset", 0);
        int from = Math.min(offset, items.size());
        int to = Math.min(items.size(), from + limit);
        return "{\"data\":[" + String.join(",", items.subList(from, to)) + "]}";
    }

    private static String error(String type, String message) {
        return "{\"error\":{\"type\":" + json(type) + ",\"message\":" + json(message) + "}}";
    }

    // ---- helpers ----

    /** Stores bytes as &lt;prefix&gt;&lt;n&gt;.jpg in dir, n one more than the highest there. */
    private synchronized String store(File dir, String prefix, byte[] data) throws IOException {
        dir.mkdirs();
        int max = 0;
        for (File f : list(dir, false)) {
            String n = f.getName();
            if (n.startsWith(prefix) && n.endsWith(".jpg")) {
                try {
                    max = Math.max(max, Integer.parseInt(n.substring(prefix.length(), n.length() - 4)));
                } catch (NumberFormatException ignored) {
                }
            }
        }
        String name = prefix + (max + 1) + ".jpg";
        Files.write(new File(dir, name).toPath(), data);
        return name;
    }

    private void file(HttpExchange ex, File f, boolean graphError) throws IOException {
        String root = dataDir.getCanonicalPath() + File.separator;
        if (!f.isFile() || !f.getCanonicalPath().startsWith(root)) {
            if (graphError) sendJson(ex, 404, error("GraphMethodException", "Unsupported get request."));
            else send(ex, 404, "text/plain", "not found");
            return;
        }
        String n = f.getName().toLowerCase();
        String type = n.endsWith(".png") ? "image/png" : n.endsWith(".jpg") || n.endsWith(".jpeg") ? "image/jpeg"
                : n.endsWith(".gif") ? "image/gif" : n.endsWith(".txt") ? "text/plain" : "application/octet-stream";
        send(ex, 200, type, Files.readAllBytes(f.toPath()));
    }
}
