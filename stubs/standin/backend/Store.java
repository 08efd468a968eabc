/*
 * Stand-in for the app's own server: the data behind StandInBackend, kept in memory. Users and
 * sessions, caves (topics), feeds, comments, votes, follows, chat messages, reports and analytics
 * records. Every change that concerns another user hands a push to the PushHub.
 */
package standin.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Keeps users, sessions, caves, feeds, comments, votes, follows, report options and recorded
 * reports, chats and analytics in in-memory maps and lists, and answers each call with a fastjson
 * object built from them. A call resolves its caller from a session token through need or uidOf,
 * and looks records up through helpers that throw ApiError with a meta code (401, 403, 404 or 400)
 * instead of returning null; list results pass through page for offset paging. Ids come from one
 * shared counter behind a letter prefix, so newest can break ties in creation time by the numeric
 * part of a feed uid. A follow, a new vote on another user's feed or comment, a comment on another
 * user's feed and a chat message each build a push frame that PushHub.send delivers to the other
 * user. Most entry methods are synchronized on the store because they read and change the same
 * maps.
 */
final class Store {

    /** An answer other than 200: the code goes into the envelope's meta. */
    static final class ApiError extends RuntimeException {
        final int code;
        final JSONObject data;

        ApiError(int code, String message) {
            this(code, message, null);
        }

        ApiError(int code, String message, JSONObject data) {
            super(message);
            this.code = code;
            this.data = data;
        }
    }

    // Relationship values as comm.bean.Relationship names them.
    static final int NULL = 0, SELF = 1, FOLLOWING = 2, FOLLOWER = 3, FRIEND = 4;
    // Message types of the push code: follow, comment, like feed, like comment; 2 is a chat message.
    static final int MT_CHAT = 2, MT_FOLLOW = 1001, MT_COMMENT = 1005, MT_LIKE_FEED = 1007, MT_LIKE_COMMENT = 1015;

    static final class User {
        String uid, wifiId, nickname, avatar;
        int gender, step;
        long created;
        final Set<String> follows = new LinkedHashSet<>();
    }

    static final class Topic {
        String uid, name;
        long created;
    }

    static final class Feed {
        String uid, user, topic, content, video;
        JSONObject audio;
        JSONArray photo;
        long created;
        final Set<String> votes = new LinkedHashSet<>();
        final List<Comment> comments = new ArrayList<>();
    }

    static final class Comment {
        String uid, feed, user, content, atUid;
        JSONObject audio;
        long created;
        final Set<String> votes = new LinkedHashSet<>();
    }

    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> sessions = new LinkedHashMap<>(); // token -> uid
    private final Map<String, Topic> topics = new LinkedHashMap<>();
    private final Map<String, Feed> feeds = new LinkedHashMap<>();
    private final Map<String, Comment> comments = new LinkedHashMap<>();
    private final Map<Integer, JSONArray> reportOptions = new LinkedHashMap<>();
    final List<JSONObject> reports = new ArrayList<>();
    final List<JSONObject> chats = new ArrayList<>();
    final List<JSONObject> analytics = new ArrayList<>();
    private final AtomicLong ids = new AtomicLong(1000);
    private final PushHub push;

    Store(PushHub push) {
        this.push = push;
    }

    private String nextId(String prefix) {
        return prefix + ids.incrementAndGet();
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    // ---- sessions and users ----

    /** The uid a token belongs to, or null. */
    synchronized String uidOf(String token) {
        return token == null || token.isEmpty() ? null : sessions.get(token);
    }

    /** The uid of the caller, or meta 401 when the call has no session. */
    String need(String token) {
        String uid = uidOf(token);
        if (uid == null) throw new ApiError(401, "请先登录");
        return uid;
    }

    private User user(String uid) {
        User u = users.get(uid);
        if (u == null) throw new ApiError(404, "用户不存在");
        return u;
    }

    /** Posting needs a completed profile; otherwise meta 403 tells the client to show the profile form. */
    private User author(String uid) {
        User u = user(uid);
        if (u.step == 2) throw new ApiError(403, "请先完善资料", JSON.parseObject("{\"cmd:show\":\"user_profile\"}"));
        return u;
    }

    /**
     * Turns a login code of the WiFi sign-in into a session. The code names the WiFi account: the
     * first login of an account makes a user whose profile is still to be completed (step 2).
     */
    synchronized JSONObject login(String code, String avatarUrl) {
        if (code == null || code.isEmpty()) throw new ApiError(400, "登录码为空");
        User u = null;
        for (User each : users.values()) if (code.equals(each.wifiId)) u = each;
        if (u == null) {
            u = new User();
            u.uid = nextId("u");
            u.wifiId = code;
            u.step = 2;
            u.gender = 2;
            u.created = now();
            users.put(u.uid, u);
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, u.uid);
        JSONObject wifi = new JSONObject();
        wifi.put("loginPath", "wifi");
        wifi.put("minHeadImgUrl", avatarUrl);
        wifi.put("nickname", "WiFi" + Math.floorMod(code.hashCode(), 10000));
        wifi.put("sex", String.valueOf(u.gender));
        wifi.put("unionId", code);
        JSONObject r = new JSONObject();
        r.put("wifi_user", wifi);
        r.put("user", userJson(u, u.uid));
        r.put("token", token);
        return r;
    }

    synchronized JSONObject logout(String token) {
        need(token);
        sessions.remove(token);
        JSONObject r = new JSONObject();
        r.put("msg", "ok");
        return r;
    }

    synchronized JSONObject profile(String uid, String viewer) {
        return userJson(user(uid), viewer);
    }

    /** Sets the fields given; a user with a nickname and an avatar has completed the profile. */
    synchronized JSONObject updateProfile(String uid, String nickname, String gender, String avatar) {
        User u = user(uid);
        if (nickname != null) u.nickname = nickname;
        if (gender != null) u.gender = Integer.parseInt(gender);
        if (avatar != null) u.avatar = avatar;
        if (u.nickname != null && !u.nickname.isEmpty() && u.avatar != null) u.step = 1;
        return userJson(u, uid);
    }

    int relationship(String viewer, User u) {
        if (viewer == null) return NULL;
        if (viewer.equals(u.uid)) return SELF;
        User v = users.get(viewer);
        if (v == null) return NULL;
        boolean following = v.follows.contains(u.uid), follower = u.follows.contains(viewer);
        return following && follower ? FRIEND : following ? FOLLOWING : follower ? FOLLOWER : NULL;
    }

    private static String threadId(String a, String b) {
        return a.compareTo(b) < 0 ? "c_" + a + "_" + b : "c_" + b + "_" + a;
    }

    JSONObject brief(User u) {
        JSONObject o = new JSONObject(true);
        o.put("uid", u.uid);
        o.put("nickname", u.nickname);
        o.put("avatar", u.avatar);
        o.put("gender", u.gender);
        return o;
    }

    JSONObject userJson(User u, String viewer) {
        JSONObject o = brief(u);
        o.put("relationship", relationship(viewer, u));
        if (viewer != null && !viewer.equals(u.uid)) o.put("mtd", threadId(viewer, u.uid));
        Set<String> caves = new LinkedHashSet<>();
        int feedCount = 0;
        for (Feed f : feeds.values()) {
            if (!f.user.equals(u.uid)) continue;
            feedCount++;
            if (f.topic != null) caves.add(f.topic);
        }
        o.put("topic_c", caves.size());
        o.put("feed_c", feedCount);
        o.put("created_at", u.created);
        o.put("step", u.step);
        return o;
    }

    synchronized JSONObject follow(String uid, String target, boolean on) {
        User me = user(uid), other = user(target);
        if (uid.equals(target)) throw new ApiError(400, "不能关注自己");
        if (on && me.follows.add(target)) {
            JSONObject m = new JSONObject(true);
            m.put("ct", now());
            m.put("user", userJson(me, target));
            m.put("us", "mask://link.app-service.example/user?uid=" + uid);
            push.send(target, notice(uid, target, MT_FOLLOW, m, (me.nickname == null ? "" : me.nickname) + " 关注了你"));
        } else if (!on) {
            me.follows.remove(target);
        }
        JSONObject r = new JSONObject();
        r.put("relationship", relationship(uid, other));
        return r;
    }

    /** The users uid follows, in the order followed. */
    synchronized JSONObject followings(String uid, String viewer, int offset, int limit) {
        List<JSONObject> out = new ArrayList<>();
        for (String f : user(uid).follows) out.add(userJson(user(f), viewer));
        return page(out, offset, limit);
    }

    // ---- caves and feeds ----

    synchronized JSONObject createTopic(String name) {
        Topic t = new Topic();
        t.uid = nextId("t");
        t.name = name;
        t.created = now();
        topics.put(t.uid, t);
        return topicJson(t);
    }

    private Topic topic(String uid) {
        Topic t = topics.get(uid);
        if (t == null) throw new ApiError(404, "洞不存在");
        return t;
    }

    private JSONObject topicBrief(Topic t) {
        JSONObject o = new JSONObject(true);
        o.put("uid", t.uid);
        o.put("name", t.name);
        o.put("created_at", t.created);
        return o;
    }

    private JSONObject topicJson(Topic t) {
        JSONObject o = topicBrief(t);
        int n = 0;
        for (Feed f : feeds.values()) if (t.uid.equals(f.topic)) n++;
        o.put("feeds_c", n);
        return o;
    }

    synchronized JSONObject topicDetail(String uid) {
        return topicJson(topic(uid));
    }

    /** Caves, the one with the newest feed first. */
    synchronized JSONObject topics(int offset, int limit) {
        List<Topic> list = new ArrayList<>(topics.values());
        list.sort(Comparator.comparingLong(t -> -lastFeedTime(t.uid)));
        List<JSONObject> out = new ArrayList<>();
        for (Topic t : list) out.add(topicJson(t));
        return page(out, offset, limit);
    }

    private long lastFeedTime(String topicUid) {
        long last = topics.get(topicUid).created;
        for (Feed f : feeds.values()) if (topicUid.equals(f.topic)) last = Math.max(last, f.created);
        return last;
    }

    /** Caves the user has posted in. */
    synchronized JSONObject userTopics(String uid, int offset, int limit) {
        user(uid);
        Set<String> seen = new LinkedHashSet<>();
        for (Feed f : newest(feeds.values())) if (f.user.equals(uid) && f.topic != null) seen.add(f.topic);
        List<JSONObject> out = new ArrayList<>();
        for (String t : seen) out.add(topicJson(topics.get(t)));
        return page(out, offset, limit);
    }

    /** A posted feed; audio and each photo arrive as the JSON of a media dict or as a bare URL. */
    synchronized JSONObject postFeed(String uid, String topicUid, String content, List<String> photos,
                                     String video, String audio, Media media) {
        author(uid);
        if (topicUid != null) topic(topicUid);
        JSONObject a = media.audio(audio);
        if ((content == null || content.trim().isEmpty()) && a == null && (photos == null || photos.isEmpty()))
            throw new ApiError(400, "内容不能为空");
        Feed f = new Feed();
        f.uid = nextId("f");
        f.user = uid;
        f.topic = topicUid;
        f.content = content;
        f.video = video;
        f.audio = a;
        f.photo = new JSONArray();
        if (photos != null) for (String p : photos) f.photo.add(media.photo(p));
        f.created = now();
        feeds.put(f.uid, f);
        return feedJson(f, uid);
    }

    private Feed feed(String uid) {
        Feed f = feeds.get(uid);
        if (f == null) throw new ApiError(404, "动态不存在");
        return f;
    }

    JSONObject feedJson(Feed f, String viewer) {
        JSONObject o = new JSONObject(true);
        o.put("uid", f.uid);
        o.put("user", userJson(users.get(f.user), viewer));
        if (f.topic != null) o.put("topic", topicBrief(topics.get(f.topic)));
        o.put("content", f.content);
        o.put("audio", f.audio);
        o.put("photo", f.photo);
        o.put("video", f.video);
        o.put("created_at", f.created);
        o.put("vote", viewer != null && f.votes.contains(viewer) ? 1 : 0);
        o.put("vote_c", f.votes.size());
        o.put("comment_c", f.comments.size());
        List<Comment> hot = new ArrayList<>();
        for (Comment c : f.comments) if (!c.votes.isEmpty()) hot.add(c);
        hot.sort(Comparator.comparingInt(c -> -c.votes.size()));
        JSONArray hots = new JSONArray();
        for (Comment c : hot.subList(0, Math.min(3, hot.size()))) hots.add(commentJson(c, viewer));
        o.put("hot_comments", hots);
        return o;
    }

    synchronized JSONObject feedDetail(String uid, String viewer) {
        return feedJson(feed(uid), viewer);
    }

    /** Dates a feed (Unix seconds) as if it had been posted then. */
    synchronized void dateFeed(String uid, long created) {
        feed(uid).created = created;
    }

    private static List<Feed> newest(Collection<Feed> all) {
        List<Feed> list = new ArrayList<>(all);
        list.sort(Comparator.comparingLong((Feed f) -> -f.created).thenComparing(f -> -Long.parseLong(f.uid.substring(1))));
        return list;
    }

    private JSONObject feedPage(List<Feed> list, String viewer, int offset, int limit) {
        List<JSONObject> out = new ArrayList<>();
        for (Feed f : list) out.add(feedJson(f, viewer));
        return page(out, offset, limit);
    }

    /** Recommended feeds: the newest first. */
    synchronized JSONObject feeds(String viewer, int offset, int limit) {
        return feedPage(newest(feeds.values()), viewer, offset, limit);
    }

    /** Feeds the caller posted, commented on or voted for. */
    synchronized JSONObject involved(String uid, int offset, int limit) {
        List<Feed> list = new ArrayList<>();
        for (Feed f : newest(feeds.values())) {
            boolean in = f.user.equals(uid) || f.votes.contains(uid);
            for (Comment c : f.comments) in |= c.user.equals(uid);
            if (in) list.add(f);
        }
        return feedPage(list, uid, offset, limit);
    }

    /** A cave's feeds: "top" by votes, anything else newest first. */
    synchronized JSONObject topicFeeds(String topicUid, String tab, String viewer, int offset, int limit) {
        topic(topicUid);
        List<Feed> list = new ArrayList<>();
        for (Feed f : newest(feeds.values())) if (topicUid.equals(f.topic)) list.add(f);
        if ("top".equals(tab)) list.sort(Comparator.comparingInt(f -> -f.votes.size()));
        return feedPage(list, viewer, offset, limit);
    }

    synchronized JSONObject userFeeds(String uid, String topicUid, String viewer, int offset, int limit) {
        user(uid);
        List<Feed> list = new ArrayList<>();
        for (Feed f : newest(feeds.values()))
            if (f.user.equals(uid) && (topicUid == null || topicUid.equals(f.topic))) list.add(f);
        return feedPage(list, viewer, offset, limit);
    }

    /** A vote toggles: voting again takes the vote back. Only a new vote tells the owner. */
    synchronized JSONObject voteFeed(String uid, String feedUid) {
        Feed f = feed(feedUid);
        boolean on = f.votes.add(uid);
        if (!on) f.votes.remove(uid);
        else if (!f.user.equals(uid)) {
            JSONObject m = feedNotice(f, uid);
            push.send(f.user, notice(uid, f.user, MT_LIKE_FEED, m, name(uid) + " 赞了你的动态"));
        }
        return voteJson(on, f.votes.size());
    }

    synchronized JSONObject voteComment(String uid, String commentUid) {
        Comment c = comments.get(commentUid);
        if (c == null) throw new ApiError(404, "评论不存在");
        boolean on = c.votes.add(uid);
        if (!on) c.votes.remove(uid);
        else if (!c.user.equals(uid)) {
            JSONObject m = feedNotice(feeds.get(c.feed), uid);
            m.put("comment_uid", c.uid);
            m.put("content", c.content);
            push.send(c.user, notice(uid, c.user, MT_LIKE_COMMENT, m, name(uid) + " 赞了你的评论"));
        }
        return voteJson(on, c.votes.size());
    }

    private static JSONObject voteJson(boolean on, int count) {
        JSONObject o = new JSONObject();
        o.put("vote", on ? 1 : 0);
        o.put("vote_c", count);
        return o;
    }

    private String name(String uid) {
        String n = users.get(uid).nickname;
        return n == null ? "有人" : n;
    }

    /** The fields the push code's feed notices read: feed, its cave and text, who did it, when. */
    private JSONObject feedNotice(Feed f, String actor) {
        JSONObject m = new JSONObject(true);
        m.put("feed_uid", f.uid);
        m.put("feed_content", f.content);
        if (f.photo != null && !f.photo.isEmpty()) m.put("photo", f.photo.getJSONObject(0).getString("u"));
        if (f.topic != null) m.put("topic", topicBrief(topics.get(f.topic)));
        m.put("title", f.content);
        m.put("ct", now());
        m.put("us", "mask://link.app-service.example/feed?uid=" + f.uid);
        m.put("user", brief(users.get(actor)));
        return m;
    }

    private JSONObject notice(String from, String to, int mt, JSONObject m, String body) {
        JSONObject p = new JSONObject(true);
        p.put("u", nextId("p"));
        p.put("s", from);
        p.put("r", to);
        p.put("tt", 1);
        p.put("mt", mt);
        p.put("ctt", 7);
        p.put("ct", System.currentTimeMillis());
        p.put("m", m.toJSONString());
        JSONObject alert = new JSONObject();
        alert.put("title", "Mask");
        alert.put("body", body);
        p.put("alert", alert);
        return p;
    }

    // ---- comments ----

    synchronized JSONObject comments(String feedUid, String viewer, int offset, int limit) {
        List<JSONObject> out = new ArrayList<>();
        for (Comment c : feed(feedUid).comments) out.add(commentJson(c, viewer));
        return page(out, offset, limit);
    }

    synchronized JSONObject postComment(String uid, String feedUid, String content, String audio, String atUid, Media media) {
        Feed f = feed(feedUid);
        author(uid);
        JSONObject a = media.audio(audio);
        if ((content == null || content.trim().isEmpty()) && a == null) throw new ApiError(400, "评论不能为空");
        if (atUid != null) user(atUid);
        Comment c = new Comment();
        c.uid = nextId("");
        c.feed = feedUid;
        c.user = uid;
        c.content = content;
        c.audio = a;
        c.atUid = atUid;
        c.created = now();
        f.comments.add(c);
        comments.put(c.uid, c);
        JSONObject m = feedNotice(f, uid);
        m.put("content", content);
        if (!f.user.equals(uid)) push.send(f.user, notice(uid, f.user, MT_COMMENT, m, name(uid) + " 评论了你的动态"));
        return commentJson(c, uid);
    }

    /** The author of a comment or of its feed may delete it. */
    synchronized void deleteComment(String uid, String commentUid) {
        Comment c = comments.get(commentUid);
        if (c == null) throw new ApiError(404, "评论不存在");
        Feed f = feeds.get(c.feed);
        if (!c.user.equals(uid) && !f.user.equals(uid)) throw new ApiError(403, "无权删除");
        comments.remove(commentUid);
        f.comments.remove(c);
    }

    private JSONObject commentJson(Comment c, String viewer) {
        JSONObject o = new JSONObject(true);
        o.put("uid", c.uid);
        o.put("feed_uid", c.feed);
        o.put("user", userJson(users.get(c.user), viewer));
        o.put("content", c.content);
        o.put("audio", c.audio);
        if (c.atUid != null) o.put("at_user", brief(users.get(c.atUid)));
        o.put("created_at", c.created);
        o.put("vote", viewer != null && c.votes.contains(viewer) ? 1 : 0);
        o.put("vote_c", c.votes.size());
        return o;
    }

    // ---- reports, chat, analytics ----

    synchronized void addReportOption(int type, String label) {
        JSONArray list = reportOptions.get(type);
        if (list == null) reportOptions.put(type, list = new JSONArray());
        JSONObject o = new JSONObject(true);
        o.put("entry_id", list.size() + 1);
        o.put("reason", list.size() + 1);
        o.put("label", label);
        list.add(o);
    }

    synchronized JSONObject reportOptions(int type) {
        JSONObject r = new JSONObject();
        JSONArray list = reportOptions.get(type);
        r.put("entries", list == null ? new JSONArray() : list);
        return r;
    }

    synchronized void report(String uid, int entryId, int type, String reported, String reason) {
        JSONArray options = reportOptions.get(type);
        if (options == null || entryId < 1 || entryId > options.size()) throw new ApiError(400, "举报理由无效");
        JSONObject r = new JSONObject(true);
        r.put("reporter", uid);
        r.put("entry_id", entryId);
        r.put("type", type);
        r.put("be_reported_uid", reported);
        r.put("reason", reason);
        r.put("ct", now());
        reports.add(r);
    }

    /**
     * A chat message into a one-to-one thread ("c_<uid>_<uid>", the "mtd" a user carries). It is
     * kept, pushed to the other side and returned as the push it became.
     */
    synchronized JSONObject chat(String uid, String thread, int ctt, String content) {
        author(uid);
        String[] parts = thread.split("_");
        if (parts.length != 3 || !"c".equals(parts[0]) || !thread.equals(threadId(parts[1], parts[2])))
            throw new ApiError(404, "会话不存在");
        String to = uid.equals(parts[1]) ? parts[2] : uid.equals(parts[2]) ? parts[1] : null;
        if (to == null) throw new ApiError(403, "不在此会话中");
        user(to);
        JSONObject p = new JSONObject(true);
        p.put("u", nextId("m"));
        p.put("r", to);
        p.put("tt", 2);
        p.put("mt", MT_CHAT);
        p.put("ctt", ctt);
        p.put("ct", System.currentTimeMillis());
        p.put("mtd", thread);
        p.put("m", content);
        chats.add(p);
        JSONObject frame = (JSONObject) p.clone();
        frame.put("s", uid);
        JSONObject alert = new JSONObject();
        alert.put("title", name(uid));
        alert.put("body", ctt == 1 ? text(content) : "[消息]");
        frame.put("alert", alert);
        push.send(to, frame);
        JSONObject reply = (JSONObject) p.clone();
        reply.put("s", brief(user(uid)));
        JSONObject m = object(content);
        if (m == null) {
            m = new JSONObject();
            m.put("content", content);
        }
        reply.put("m", m);
        return reply;
    }

    /** A JSON object sent as text, or null when the text is no JSON object. */
    static JSONObject object(String text) {
        try {
            return text != null && text.trim().startsWith("{") ? JSON.parseObject(text) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The text of a chat message: its "content" key when it came as JSON. */
    private static String text(String content) {
        JSONObject o = object(content);
        return o != null && o.getString("content") != null ? o.getString("content") : content;
    }

    synchronized void analytics(String kind, Map<String, ?> data) {
        JSONObject o = new JSONObject(true);
        o.put("kind", kind);
        o.put("data", data);
        o.put("at", System.currentTimeMillis());
        analytics.add(o);
    }

    /** One page of a list: the items from offset, the next offset, and whether more follow. */
    static JSONObject page(List<?> all, int offset, int limit) {
        if (limit <= 0) limit = 20;
        offset = Math.max(0, Math.min(offset, all.size()));
        int end = Math.min(all.size(), offset + limit);
        JSONObject o = new JSONObject(true);
        o.put("items", new ArrayList<>(all.subList(offset, end)));
        o.put("offset", end);
        o.put("limit", limit);
        o.put("has_more", end < all.size());
        o.put("page_index", offset / limit + 1);
        return o;
    }
}
