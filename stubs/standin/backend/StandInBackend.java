/*
 * Stand-in for the app's own server (API, websocket push, analytics and upload hosts), which can't
 * be had: an HTTP server on a loopback port (okhttp's MockWebServer with a Dispatcher) that keeps
 * its data in memory (Store, Media, PushHub). The app points its hosts at url() through the Java
 * system property mask.server, so API paths arrive as /v1/..., the websocket lookup as /ws/...,
 * analytics events as /analytics/events/..., and the upload client posts to / (and to /mkblk,
 * /bput, /mkfile). API answers come in the app's envelope {"meta":{"code","message"},"data"}.
 *
 * Start it alone (after a compile), it prints its URL:
 * mvn -B -o -q exec:java -Dexec.mainClass=standin.backend.StandInBackend [-Dexec.args=PORT]
 */
package standin.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.Inflater;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

public final class StandInBackend {

    /** Login codes of the seed users: posting one to user/wifi/login signs in as that user. */
    public static final String[] SEED_CODES = {"seed-ann", "seed-bob", "seed-cat"};

    private final MockWebServer server = new MockWebServer();
    private final PushHub push = new PushHub();
    private final Store store = new Store(push);
    private Media media;
    private String url;

    /** Starts the server on 127.0.0.1 (any free port) and seeds it. */
    public static StandInBackend start() {
        return start(0);
    }

    /** Starts the server on 127.0.0.1 at the given port (0: any free one) and seeds it. */
    public static StandInBackend start(int port) {
        StandInBackend b = new StandInBackend();
        Logger.getLogger(MockWebServer.class.getName()).setLevel(Level.WARNING);
        b.server.setServerSocketFactory(b.push.socketFactory());
        try {
            b.server.start(InetAddress.getByName("127.0.0.1"), port);
        } catch (IOException e) {
            throw new IllegalStateException("stand-in backend did not start", e);
        }
        b.url = "http://127.0.0.1:" + b.server.getPort() + "/";
        b.media = new Media(b.url);
        b.server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return b.answer(request);
            }
        });
        b.seed();
        return b;
    }

    /** The value for the system property mask.server, ending in "/". */
    public String url() {
        return url;
    }

    /** The push receipts the clients sent, in order. */
    public List<JSONObject> receipts() {
        return push.receipts;
    }

    /** Cuts the user's push sockets without a close frame, as a lost connection does; how many it cut. */
    public int dropPushSockets(String uid) {
        return push.drop(uid);
    }

    /** Closes the user's push sockets with a close frame; how many it closed. */
    public int closePushSockets(String uid) {
        return push.close(uid);
    }

    /** How many push sockets the device (its udid) has open. */
    public int pushSockets(String udid) {
        return push.onDevice(udid);
    }

    /** The analytics the clients sent, in order: kind (the path), data (what it carried), at. */
    public List<JSONObject> analytics() {
        synchronized (store) {
            return new ArrayList<>(store.analytics);
        }
    }

    /** Dates a feed (Unix seconds) as if it had been posted then, for a test that needs feeds of several days. */
    public void dateFeed(String feedUid, long createdAt) {
        store.dateFeed(feedUid, createdAt);
    }

    /** Adds a cave, for a test that needs more caves than the seed data has. */
    public void createCave(String name) {
        store.createTopic(name);
    }

    /** The chat messages the clients posted, in order (as the pushes they became). */
    public List<JSONObject> chats() {
        return store.chats;
    }

    public void shutdown() {
        push.closeAll();
        try {
            server.shutdown();
        } catch (IOException ignored) {
            // already closed
        }
    }

    public static void main(String[] args) throws InterruptedException {
        final StandInBackend b = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        Runtime.getRuntime().addShutdownHook(new Thread(b::shutdown));
        System.out.println(b.url());
        Thread.currentThread().join();
    }

    // ---- one request ----

    /** What a request carries: path (less a /v1, /ws or /analytics prefix), query, form, token, device, body. */
    private static final class Req {
        String method, path, token, udid, contentType;
        List<String> segs;
        HttpUrl url;
        byte[] body;
        Map<String, List<String>> form = new HashMap<>();
        byte[] file;

        String q(String name) {
            return url.queryParameter(name);
        }

        int qi(String name, int fallback) {
            String v = q(name);
            return v == null || v.isEmpty() ? fallback : Integer.parseInt(v);
        }

        String f(String name) {
            List<String> v = form.get(name);
            return v == null || v.isEmpty() ? null : v.get(0);
        }

        List<String> fs(String name) {
            return form.containsKey(name) ? form.get(name) : Collections.<String>emptyList();
        }

        String seg(int i) {
            return segs.get(i);
        }
    }

    private MockResponse answer(RecordedRequest request) {
        Req r = new Req();
        r.method = request.getMethod();
        r.url = request.getRequestUrl();
        r.token = request.getHeader("Token");
        r.udid = udid(request);
        r.contentType = request.getHeader("Content-Type");
        r.body = request.getBody().readByteArray();
        r.segs = new ArrayList<>(r.url.pathSegments());
        r.segs.remove("");
        boolean api = !r.segs.isEmpty() && r.segs.get(0).matches("v1|ws|analytics");
        if (api) r.segs.remove(0);
        r.path = String.join("/", r.segs);
        String type = r.contentType == null ? "" : r.contentType;
        try {
            if (type.startsWith("application/x-www-form-urlencoded")) parseForm(r, new String(r.body, StandardCharsets.UTF_8));
            else if (type.startsWith("multipart/form-data")) parseMultipart(r);
            if (!api && r.method.equals("GET") && r.path.startsWith("files/"))
                return file(r.path.substring(6), request.getHeader("Range"));
            if (!api && r.method.equals("POST") && (r.path.isEmpty() || r.path.matches("(mkblk|bput|mkfile)/.*")))
                return upload(r, request.getHeader("Authorization"));
            if (r.path.equals("socket") && "websocket".equalsIgnoreCase(request.getHeader("Upgrade")))
                return new MockResponse().withWebSocketUpgrade(push.listener(store.uidOf(r.token == null || r.token.isEmpty() ? r.q("token") : r.token), r.q("udid")));
            return envelope(200, "ok", route(r));
        } catch (Store.ApiError e) {
            return envelope(e.code, e.getMessage(), e.data);
        } catch (NumberFormatException e) {
            return envelope(400, "参数错误: " + e.getMessage(), null);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return envelope(500, String.valueOf(e), null);
        }
    }

    /**
     * The device id in the app's user agent ("mask/android 1.0: c=..., udid=..., ..."): X-User-Agent on
     * API calls, User-Agent on the socket lookup.
     */
    private static String udid(RecordedRequest request) {
        String agent = request.getHeader("X-User-Agent") != null ? request.getHeader("X-User-Agent") : request.getHeader("User-Agent");
        for (String pair : agent == null ? new String[0] : agent.split("[:,] ")) if (pair.startsWith("udid=")) return pair.substring(5);
        return null;
    }

    private static MockResponse envelope(int code, String message, Object data) {
        JSONObject meta = new JSONObject(true);
        meta.put("code", code);
        meta.put("message", message);
        JSONObject all = new JSONObject(true);
        all.put("meta", meta);
        all.put("data", data);
        return json(200, all);
    }

    private static MockResponse json(int status, JSONObject body) {
        SimpleDateFormat date = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        date.setTimeZone(TimeZone.getTimeZone("UTC"));
        return new MockResponse().setResponseCode(status)
                .setHeader("Content-Type", "application/json; charset=utf-8")
                .setHeader("Date", date.format(new Date()))
                .setBody(JSON.toJSONString(body, SerializerFeature.DisableCircularReferenceDetect));
    }

    private boolean is(Req r, String method, String pattern) {
        if (!r.method.equals(method)) return false;
        String[] p = pattern.split("/");
        if (p.length != r.segs.size()) return false;
        for (int i = 0; i < p.length; i++) if (!p[i].equals("*") && !p[i].equals(r.seg(i))) return false;
        return true;
    }

    /** The uid a path names, where "self" stands for the caller. */
    private String uid(Req r, String seg) {
        return "self".equals(seg) ? store.need(r.token) : seg;
    }

    /** Every API endpoint of the app's Retrofit interfaces; the result is the envelope's data ({} for none). */
    private Object route(Req r) {
        String me = store.uidOf(r.token);
        int offset = r.qi("offset", 0), limit = r.qi("limit", 20);
        // user (UserApi)
        if (is(r, "POST", "user/wifi/login")) {
            String code = r.f("code");
            String avatar = code == null ? null : media.put("wifi", code + ".png", Media.png(96, code.hashCode() & 0xffffff));
            JSONObject login = store.login(code, avatar);
            push.signIn(r.udid, login.getJSONObject("user").getString("uid"));
            return login;
        }
        if (is(r, "GET", "user/logout")) {
            JSONObject logout = store.logout(r.token);
            push.signOut(r.udid, me);
            return logout;
        }
        if (is(r, "GET", "user/self/profile")) return store.profile(store.need(r.token), me);
        if (is(r, "PATCH", "user/self/profile"))
            return store.updateProfile(store.need(r.token), r.f("nickname"), r.f("gender"), r.f("avatar"));
        if (is(r, "GET", "user/*/profile") || is(r, "GET", "users/*/profile")) return store.profile(uid(r, r.seg(1)), me);
        if (is(r, "GET", "user/*/feeds")) return store.userFeeds(uid(r, r.seg(1)), null, me, offset, limit);
        if (is(r, "GET", "user/*/topic/*/feeds")) return store.userFeeds(uid(r, r.seg(1)), r.seg(3), me, offset, limit);
        if (is(r, "GET", "user/*/topics")) return store.userTopics(uid(r, r.seg(1)), offset, limit);
        // follows (CommApi)
        if (is(r, "PUT", "users/self/followings/*")) return store.follow(store.need(r.token), r.seg(3), true);
        if (is(r, "DELETE", "users/self/followings/*")) return store.follow(store.need(r.token), r.seg(3), false);
        if (is(r, "GET", "users/*/followings")) return store.followings(uid(r, r.seg(1)), me, offset, limit);
        // reports, uploads, analytics (CommApi)
        if (is(r, "GET", "reports")) return store.reportOptions(r.qi("type", 0));
        if (is(r, "POST", "reports")) {
            store.report(store.need(r.token), Integer.parseInt(r.f("entry_id")), Integer.parseInt(r.f("type")),
                    r.f("be_reported_uid"), r.f("reason"));
            return new JSONObject();
        }
        if (is(r, "POST", "files/uploadtokens")) return media.uploadTokens(store.need(r.token), r.fs("filenames"));
        if (is(r, "POST", "analytics/behavior") || is(r, "POST", "analytics/*/*")) {
            Map<String, Object> data = new LinkedHashMap<String, Object>(r.form);
            data.put("_from", r.q("_from"));
            data.put("user", me);
            store.analytics(r.path, data);
            return new JSONObject();
        }
        if (is(r, "POST", "events/*") || is(r, "POST", "events/*/batch")) {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("body", events(r));
            store.analytics(r.path, data);
            return new JSONObject();
        }
        // feeds, caves, comments, votes (FeedApi, TopicApi, PublishApi)
        if (is(r, "GET", "feeds")) return store.feeds(me, offset, limit);
        if (is(r, "GET", "feeds/involved")) return store.involved(store.need(r.token), offset, limit);
        if (is(r, "GET", "feed/*")) return store.feedDetail(r.seg(1), me);
        if (is(r, "GET", "feed/*/comments")) return store.comments(r.seg(1), me, offset, limit);
        if (is(r, "POST", "feed/*/votes")) return store.voteFeed(store.need(r.token), r.seg(1));
        if (is(r, "POST", "comment/*/votes")) return store.voteComment(store.need(r.token), r.seg(1));
        if (is(r, "DELETE", "comment/*")) {
            store.deleteComment(store.need(r.token), r.seg(1));
            return new JSONObject();
        }
        if (is(r, "GET", "topics")) return store.topics(offset, limit);
        if (is(r, "GET", "topic/*")) return store.topicDetail(r.seg(1));
        if (is(r, "GET", "topic/*/feeds")) return store.topicFeeds(r.seg(1), r.q("tab"), me, offset, limit);
        if (is(r, "POST", "feed"))
            return store.postFeed(store.need(r.token), r.f("topic_uid"), r.f("content"), r.fs("photo"), r.f("video"), r.f("audio"), media);
        if (is(r, "POST", "feed/*/comments"))
            return store.postComment(store.need(r.token), r.seg(1), r.f("content"), r.f("audio"), r.f("at_uid"), media);
        // chat (MessageApi) and websocket (WsApi)
        if (is(r, "POST", "chat/*")) return store.chat(store.need(r.token), r.seg(1), Integer.parseInt(r.f("ctt")), r.f("m"));
        if (is(r, "GET", "ws/lookup")) {
            System.out.println("stand-in: ws/lookup from device " + r.udid);
            JSONObject o = new JSONObject();
            // okhttp sends no network-interceptor headers on a websocket upgrade: the socket URL carries the token and device
            o.put("ws", "ws" + url.substring(4) + "ws/socket?token=" + (r.token == null ? "" : r.token) + (r.udid == null ? "" : "&udid=" + r.udid));
            return o;
        }
        if (is(r, "PUT", "ws/*/token/*")) {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("user", store.need(r.token));
            data.put("push_type", r.seg(1));
            data.put("push_token", r.seg(3));
            store.analytics("push_token", data);
            return new JSONObject();
        }
        throw new Store.ApiError(404, "no such endpoint: " + r.method + " /" + r.path);
    }

    /** An events body as text; a batch comes deflated. */
    private static String events(Req r) {
        if (!r.path.endsWith("/batch")) return new String(r.body, StandardCharsets.UTF_8);
        for (boolean nowrap : new boolean[]{false, true}) {
            Inflater inflater = new Inflater(nowrap);
            inflater.setInput(r.body);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            try {
                while (!inflater.finished()) {
                    int n = inflater.inflate(buf);
                    if (n == 0 && inflater.needsInput()) break;
                    out.write(buf, 0, n);
                }
                if (inflater.finished()) return new String(out.toByteArray(), StandardCharsets.UTF_8);
            } catch (java.util.zip.DataFormatException ignored) {
                // try the other framing
            } finally {
                inflater.end();
            }
        }
        throw new Store.ApiError(400, "batch is not deflated");
    }

    // ---- uploads and files ----

    /** The upload host, answering as the storage service does: plain JSON, errors as HTTP status. */
    private MockResponse upload(Req r, String authorization) {
        MockResponse response;
        try {
            JSONObject o;
            if (r.path.isEmpty()) {
                Map<String, String> fields = new HashMap<>();
                for (Map.Entry<String, List<String>> e : r.form.entrySet()) fields.put(e.getKey(), e.getValue().get(0));
                o = media.formUpload(fields, r.file);
            } else if (r.seg(0).equals("mkblk")) {
                o = media.mkblk(authorization, r.body);
            } else if (r.seg(0).equals("bput")) {
                o = media.bput(r.seg(1), Long.parseLong(r.seg(2)), r.body);
            } else {
                String key = null;
                for (int i = 2; i + 1 < r.segs.size(); i += 2)
                    if (r.seg(i).equals("key")) key = new String(java.util.Base64.getUrlDecoder().decode(r.seg(i + 1)), StandardCharsets.UTF_8);
                o = media.mkfile(authorization, Long.parseLong(r.seg(1)), key, new String(r.body, StandardCharsets.UTF_8));
            }
            response = json(200, o);
        } catch (Store.ApiError e) {
            JSONObject err = new JSONObject();
            err.put("error", e.getMessage());
            response = json(e.code, err);
        }
        return response.setHeader("X-Reqid", "standin-" + System.nanoTime());
    }

    /** A stored file, whole or the byte range asked for. */
    private MockResponse file(String key, String range) {
        byte[] bytes = media.file(key);
        if (bytes == null) return new MockResponse().setResponseCode(404);
        MockResponse response = new MockResponse().setHeader("Content-Type", Media.contentType(key)).setHeader("Accept-Ranges", "bytes");
        if (range != null && range.startsWith("bytes=")) {
            String[] ends = range.substring(6).split("-", -1);
            int from = ends[0].isEmpty() ? Math.max(0, bytes.length - Integer.parseInt(ends[1])) : Integer.parseInt(ends[0]);
            int to = ends[0].isEmpty() || ends[1].isEmpty() ? bytes.length - 1 : Math.min(bytes.length - 1, Integer.parseInt(ends[1]));
            if (from >= bytes.length) return new MockResponse().setResponseCode(416).setHeader("Content-Range", "bytes */" + bytes.length);
            return response.setResponseCode(206).setHeader("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length)
                    .setBody(new Buffer().write(Arrays.copyOfRange(bytes, from, to + 1)));
        }
        return response.setBody(new Buffer().write(bytes));
    }

    // ---- body parsing ----

    private static void parseForm(Req r, String body) {
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq)), v = eq < 0 ? "" : decode(pair.substring(eq + 1));
            if (!r.form.containsKey(k)) r.form.put(k, new ArrayList<String>());
            r.form.get(k).add(v);
        }
    }

    private static String decode(String s) {
        try {
            return java.net.URLDecoder.decode(s, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** multipart/form-data: text parts go to the form, the part named "file" is the upload. */
    private static void parseMultipart(Req r) {
        String boundary = r.contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] b = r.body;
        int at = indexOf(b, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            if (start + 1 < b.length && b[start] == '-' && b[start + 1] == '-') break;
            int headersEnd = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(b, delimiter, headersEnd + 4);
            if (headersEnd < 0 || next < 0) break;
            String headers = new String(b, start, headersEnd - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(b, headersEnd + 4, next - 2); // the CRLF before the delimiter
            String name = headers.replaceAll("(?s).*\\bname=\"([^\"]*)\".*", "$1");
            if (name.equals("file")) r.file = data;
            else r.form.put(name, new ArrayList<>(Collections.singletonList(new String(data, StandardCharsets.UTF_8))));
            at = next;
        }
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---- seed data, made through the same calls the endpoints use ----

    private void seed() {
        for (int type = 1; type <= 2; type++)
            for (String label : new String[]{"垃圾广告", "色情低俗", "人身攻击", "其他"}) store.addReportOption(type, label);
        String[] names = {"安安", "波波", "猫猫"};
        int[] colors = {0xE57373, 0x64B5F6, 0x81C784};
        String[] uids = new String[SEED_CODES.length];
        for (int i = 0; i < SEED_CODES.length; i++) {
            JSONObject login = store.login(SEED_CODES[i], null);
            uids[i] = login.getJSONObject("user").getString("uid");
            String avatar = media.put(uids[i], "avatar.png", Media.png(96, colors[i]));
            store.updateProfile(uids[i], names[i], String.valueOf(i % 2 + 1), avatar);
            store.logout(login.getString("token"));
        }
        String[] caves = new String[3];
        String[] caveNames = {"深夜树洞", "失眠俱乐部", "今天吃什么"};
        for (int i = 0; i < caves.length; i++) caves[i] = store.createTopic(caveNames[i]).getString("uid");
        String[] texts = {"今晚的风好温柔", "睡不着，说说话吧", "楼下新开的面馆不错"};
        String[] feeds = new String[3];
        for (int i = 0; i < feeds.length; i++) {
            String audio = media.put(uids[i], "voice.mp3", Media.silentMp3(3000 + 1000 * i));
            List<String> photos = i == 2
                    ? Collections.singletonList(media.put(uids[i], "photo.png", Media.png(240, colors[i])))
                    : Collections.<String>emptyList();
            JSONObject dict = new JSONObject();
            dict.put("u", audio);
            feeds[i] = store.postFeed(uids[i], caves[i], texts[i], photos, null, dict.toJSONString(), media).getString("uid");
        }
        store.follow(uids[0], uids[1], true);
        store.follow(uids[1], uids[0], true);
        store.voteFeed(uids[2], feeds[0]);
        String voice = media.put(uids[1], "reply.mp3", Media.silentMp3(2000));
        String comment = store.postComment(uids[1], feeds[0], "我也这么觉得", voice, null, media).getString("uid");
        store.voteComment(uids[0], comment);
    }
}
