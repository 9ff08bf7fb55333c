/*
 * Stands in for the app's news server (news endpoint, video endpoint and settings page). It answers
 * from its own data file, news-data.json on the class path, by the request's fields.
 *
 * Requests: a POST whose url-encoded form field "data" is the base64 of a JSON text; its
 * method_name picks the answer, whatever the path. The path /stb/settings.php always gets the
 * settings page. Every JSON answer has the one top-level key "CALTARIO_NEWS".
 */
package newsserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads the data file once in the constructor, binds an HttpServer on a loopback address and
 * serves each request from handle on the server's own threads, so start, url and stop are the
 * calls a test makes in that order. handle reads the whole body, then checks the failure switches
 * (failStatus ahead of malformed) and the settings path before decoding the data field. answer
 * switches on method_name and answers from helpers that filter, sort newest first and page the
 * data arrays. The settings object and the tokens list are shared with the tests: settings is
 * served as it stands at each request, and update_token requests append to tokens from server
 * threads.
 */
public class NewsServer {

    private static final int NEWS_PAGE_SIZE = 10;
    private static final int VIDEO_PAGE_SIZE = 9;
    private static final int PLAYLIST_PAGE_SIZE = 4;
    private static final int SLIDER_LIMIT = 5;

    /**
     * The app_settings object served as is; tests may change it, e.g. its "update_number".
     */
    public final JsonObject settings;
    /**
     * One map per update_token request, with the keys prev_token, token and android_id.
     */
    public final List<Map<String, String>> tokens = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    /**
     * Non-zero: every request is answered with this HTTP status and no JSON.
     */
    public volatile int failStatus = 0;
    /**
     * True: every request is answered with status 200 and a body that is not JSON.
     */
    public volatile boolean malformed = false;

    private final JsonObject data;
    private final HttpServer http;

    private NewsServer(int port) throws IOException {
        InputStream in = NewsServer.class.getResourceAsStream("/news-data.json");
        if (in == null) {
            throw new IOException("news-data.json is not on the class path");
        }
        try {
            data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } finally {
            in.close();
        }
        settings = data.getAsJsonObject("app_settings");
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /**
     * Starts on a free loopback port.
     */
    public static NewsServer start() throws IOException {
        return new NewsServer(0);
    }

    public String url(String path) {
        return "http://127.0.0.1:" + http.getAddress().getPort() + path;
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        NewsServer server = new NewsServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(server.url(""));
    }

    private void handle(HttpExchange ex) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        InputStream in = ex.getRequestBody();
        byte[] chunk = new byte[4096];
        for (int n; (n = in.read(chunk)) > 0; ) {
            buf.write(chunk, 0, n);
        }
        int status = 200;
        String type = "application/json; charset=utf-8";
        String body;
        if (failStatus != 0) {
            status = failStatus;
            type = "text/plain; charset=utf-8";
            body = "server error";
        } else if (malformed) {
            type = "text/html; charset=utf-8";
            body = "<html>not json</html>";
        } else if (ex.getRequestURI().getPath().equals("/stb/settings.php")) {
            type = "text/html; charset=utf-8";
            body = data.get("settings_page").getAsString();
        } else {
            JsonElement answer = null;
            try {
                String payload = null;
                for (String pair : new String(buf.toByteArray(), StandardCharsets.UTF_8).split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0 && pair.substring(0, eq).equals("data")) {
                        payload = URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                    }
                }
                String json = new String(Base64.getMimeDecoder().decode(payload), StandardCharsets.UTF_8);
                answer = answer(JsonParser.parseString(json).getAsJsonObject());
            } catch (RuntimeException e) {
                // no data field, or one that is not base64 of a JSON object
            }
            if (answer == null) {
                status = 400;
                type = "text/plain; charset=utf-8";
                body = "bad data field or unknown method_name";
            } else {
                JsonObject wrap = new JsonObject();
                wrap.add("CALTARIO_NEWS", answer);
                body = wrap.toString();
            }
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /**
     * The value under CALTARIO_NEWS for the request, or null for an unknown method_name.
     */
    private JsonElement answer(JsonObject req) {
        String page = field(req, "page");
        int pageNo = page.matches("\\d+") ? Integer.parseInt(page) : 1;
        switch (field(req, "method_name")) {
            case "app_settings": {
                JsonArray list = new JsonArray();
                list.add(settings);
                return list;
            }
            case "cat_news":
                return articles(byMenu(field(req, "menu")));
            case "chunk_cat_news": {
                List<JsonObject> all = byMenu(field(req, "menu"));
                int from = (pageNo - 1) * NEWS_PAGE_SIZE;
                JsonObject details = new JsonObject();
                details.addProperty("page_limit_crossed", from < 0 || from >= all.size() ? 1 : 0);
                JsonObject res = new JsonObject();
                res.add("PAGE_DETAILS", details);
                res.add("ARTICLES", articles(slice(all, from, NEWS_PAGE_SIZE)));
                return res;
            }
            case "get_single_news":
                return articles(matching("articles", "newsid", field(req, "newsid")));
            case "search_news": {
                String text = field(req, "search_txt").toLowerCase();
                List<JsonObject> found = new ArrayList<>();
                for (JsonObject a : sorted("articles", "newscreatetime")) {
                    if ((field(a, "newstitle") + " " + field(a, "newsdetails")).toLowerCase().contains(text)) {
                        found.add(a);
                    }
                }
                return articles(found);
            }
            case "archive_news": {
                // The archive screen sends the day as "yyyy-MM-dd".
                String day = field(req, "news_date");
                List<JsonObject> found = new ArrayList<>();
                for (JsonObject a : sorted("articles", "newscreatetime")) {
                    String date = field(a, "newscreatetime").substring(0, 10);
                    if (day.equals(date)) {
                        found.add(a);
                    }
                }
                return articles(found);
            }
            case "update_token": {
                Map<String, String> token = new LinkedHashMap<>();
                for (String key : new String[]{"prev_token", "token", "android_id"}) {
                    token.put(key, field(req, key));
                }
                tokens.add(token);
                JsonObject res = new JsonObject();
                res.addProperty("status", "ok");
                return res;
            }
            case "channel_info": {
                JsonObject api = new JsonObject();
                api.add("yt_api", data.get("yt_api"));
                JsonArray channels = new JsonArray();
                for (JsonObject c : sorted("channels", null)) {
                    channels.add(pick(c, "channel_title_en", "channel_title_bn", "channel_id", "image_url", "updated_at"));
                }
                JsonObject res = new JsonObject();
                res.add("API", api);
                res.add("CHANNELS", channels);
                return res;
            }
            case "channel_lists": {
                JsonObject channel = channel(field(req, "channel_name"));
                List<JsonObject> all = new ArrayList<>();
                for (JsonObject p : sorted("playlists", null)) {
                    if (channel != null && field(p, "channel_id").equals(field(channel, "channel_id"))) {
                        JsonObject item = pick(p, "playlist_title", "description", "publishedAt", "thumbnail",
                                "playlist_id", "channel_id");
                        item.addProperty("itemCount", "" + matching("videos", "playlist_id", field(p, "playlist_id")).size());
                        item.addProperty("channel_title", field(channel, "channel_title_en"));
                        all.add(item);
                    }
                }
                return paged("PLAYLISTS", all, pageNo, PLAYLIST_PAGE_SIZE);
            }
            case "channel_videos": {
                // A playlist's videos when playlist_id is given, else all of the channel's videos.
                JsonObject channel = channel(field(req, "channel_name"));
                String playlist = field(req, "playlist_id");
                List<JsonObject> all = new ArrayList<>();
                for (JsonObject v : sorted("videos", "publishedAt")) {
                    if (channel != null && field(v, "channel_id").equals(field(channel, "channel_id"))
                            && (playlist.isEmpty() || playlist.equals(field(v, "playlist_id")))) {
                        all.add(video(v));
                    }
                }
                return paged("VIDEOS", all, pageNo, VIDEO_PAGE_SIZE);
            }
            case "get_single_video": {
                JsonArray list = new JsonArray();
                for (JsonObject v : matching("videos", "video_id", field(req, "video_id"))) {
                    list.add(video(v));
                }
                return list;
            }
            default:
                return null;
        }
    }

    /**
     * A string field; "" when missing or null.
     */
    private static String field(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static JsonObject pick(JsonObject o, String... keys) {
        JsonObject res = new JsonObject();
        for (String key : keys) {
            res.add(key, o.get(key));
        }
        return res;
    }

    private static JsonObject video(JsonObject v) {
        return pick(v, "title", "description", "publishedAt", "thumbnail", "video_id");
    }

    private static JsonArray articles(List<JsonObject> list) {
        JsonArray res = new JsonArray();
        for (JsonObject a : list) {
            res.add(pick(a, "newsid", "menuid", "newstitle", "newsdetails", "news_image", "newscreatetime"));
        }
        return res;
    }

    private static List<JsonObject> slice(List<JsonObject> all, int from, int size) {
        return from < 0 || from >= all.size() ? new ArrayList<JsonObject>() : all.subList(from, Math.min(all.size(), from + size));
    }

    /**
     * page_limit is 1 when the page is past the last item; slider_limit is how many items the
     * screen's slider takes.
     */
    private static JsonObject paged(String key, List<JsonObject> all, int pageNo, int size) {
        int from = (pageNo - 1) * size;
        JsonObject details = new JsonObject();
        details.addProperty("slider_limit", Math.min(SLIDER_LIMIT, all.size()));
        details.addProperty("page_limit", from < 0 || from >= all.size() ? 1 : 0);
        JsonArray items = new JsonArray();
        for (JsonObject o : slice(all, from, size)) {
            items.add(o);
        }
        JsonObject res = new JsonObject();
        res.add(key, items);
        res.add("PAGE_DETAILS", details);
        return res;
    }

    /**
     * The entries of a data array, newest first by dateKey (kept in file order when null).
     */
    private List<JsonObject> sorted(String array, final String dateKey) {
        List<JsonObject> res = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray(array)) {
            res.add(e.getAsJsonObject());
        }
        if (dateKey != null) {
            res.sort((a, b) -> field(b, dateKey).compareTo(field(a, dateKey)));
        }
        return res;
    }

    private List<JsonObject> matching(String array, String key, String value) {
        List<JsonObject> res = new ArrayList<>();
        for (JsonObject o : sorted(array, null)) {
            if (field(o, key).equals(value)) {
                res.add(o);
            }
        }
        return res;
    }

    /**
     * Articles whose section (menuid) is the menu or whose "menus" list holds it, newest first.
     */
    private List<JsonObject> byMenu(String menu) {
        List<JsonObject> res = new ArrayList<>();
        for (JsonObject a : sorted("articles", "newscreatetime")) {
            if (field(a, "menuid").equals(menu) || a.getAsJsonArray("menus").contains(new JsonPrimitive(menu))) {
                res.add(a);
            }
        }
        return res;
    }

    /**
     * The channel whose id, English title or Bengali title is the given name, or null.
     */
    private JsonObject channel(String name) {
        for (JsonObject c : sorted("channels", null)) {
            if (name.equals(field(c, "channel_id")) || name.equalsIgnoreCase(field(c, "channel_title_en"))
                    || name.equals(field(c, "channel_title_bn"))) {
                return c;
            }
        }
        return null;
    }
}
