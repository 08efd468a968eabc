/*
 * Gson model of one push or chat message from the server, mapping short JSON keys to descriptive
 * fields through @SerializedName. The message body stays an untyped JsonObject whose shape can
 * vary with pushContentType. Integer constants give names to thread types and message subtypes.
 * ThreadInfo and AlertBean hold nested thread display data and an alert title and body, and
 * toString renders the whole bean through JsonUtil.
 */
package com.zennora.mask.message.sync.bean;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.zennora.mask.base.json.JsonUtil;
import com.zennora.mask.comm.bean.BaseBean;
import com.zennora.mask.comm.bean.UserBrief;

public class PushBean extends BaseBean {

    /* 消息会话类型 */

    /* 系统消息 */
    public static final int THREAD_TYPE_SYS = 1;
    /* 用户单聊消息 */
    public static final int THREAD_TYPE_CHAT = 2;
    /* 聚合讨论聊天 */
    public static final int THREAD_TYPE_GROUP_CHAT = 3;


    /* 消息子类型 */
    /* 用户单聊消息 */
    public static final int MESSAGE_SUBTYPE_USERS_CHAT = 0;
    /* 聚合讨论聊天 */
    public static final int MESSAGE_SUBTYPE_GROUP_CHAT = 1;
    /* 通用类型SYS消息 */
    public static final int MESSAGE_SUBTYPE_SYSTEM = 1000;
    /* 关注 */
    public static final int MESSAGE_SUBTYPE_USERS_FOLLOW = 1001;
    /* 评论 */
    public static final int MESSAGE_SUBTYPE_FEEDS_COMMENT = 1005;
    /* 提到 */
    public static final int MESSAGE_SUBTYPE_FEEDS_ATED = 1006;
    /* 喜欢 */
    public static final int MESSAGE_SUBTYPE_FEEDS_LIKE = 1007;
    /* 我动态*/
    public static final int MESSAGE_SUBTYPE_FEEDS_PUBLISH = 1008;
    /* 推荐动态 */
    public static final int MESSAGE_SUBTYPE_FEEDS_RECOMMEND = 1009;
    /* 自动推荐动态*/
    public static final int MESSAGE_SUBTYPE_FEEDS_AUTO_RECOMMEND = 1010;

    /* 聚合加入*/
    public static final int MESSAGE_SUBTYPE_GROUP_JOIN = 1015;

    // 评论或回复的内容被喜欢了
    public static final int MESSAGE_SUBTYPE_COMMENTS_LIKE = 1015;

    /* 聚合退出*/
    public static final int MESSAGE_SUBTYPE_GROUP_EXIT = 1015;
    public static final int MESSAGE_SUBTYPE_GROUP_EFFECT = 1015;


    /**
     * Uses the same ctt and m keys that MessageApi.sendMessage posts as form fields.
     */
    @SerializedName("ctt")
    private int pushContentType;
    private Long id;
    /**
     * Kept as a raw JsonObject so the body's structure is left to whoever reads it with
     * pushContentType.
     */
    @SerializedName("m")
    private JsonObject pushContent;
    @SerializedName("mt")
    private int pushType;
    @SerializedName("r")
    private String receiverId;
    @SerializedName("s")
    private UserBrief sender;
    @SerializedName("tt")
    private int sessionType;
    @SerializedName("ct")
    private long pushTime;
    @SerializedName("mtd")
    private String threadId;
    @SerializedName("u")
    private String pushId;

    /**
     * Gson leaves this null when the JSON has no ts key; the same holds for alert.
     */
    @SerializedName("ts")
    private ThreadInfo threadInfo;

    @SerializedName("alert")
    private AlertBean alert;


    /**
     * Unlike pushTime, this has no short key and is also written through setCreateTime.
     */
    private long createTime;


    public AlertBean getAlert() {
        return alert;
    }

    public long getCreateTime() {
        return createTime;
    }

    public Long getId() {
        return id;
    }

    public JsonObject getPushContent() {
        return pushContent;
    }

    public int getPushContentType() {
        return pushContentType;
    }

    public String getPushId() {
        return pushId;
    }

    public long getPushTime() {
        return pushTime;
    }

    public int getPushType() {
        return pushType;
    }

    public String getReceiverId() {
        return receiverId;
    }

    public UserBrief getSender() {
        return sender;
    }

    public int getSessionType() {
        return sessionType;
    }

    public String getThreadId() {
        return threadId;
    }

    public ThreadInfo getThreadInfo() {
        return threadInfo;
    }

    public void setAlert(AlertBean alert) {
        this.alert = alert;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setPushContent(JsonObject pushContent) {
        this.pushContent = pushContent;
    }

    public void setPushContentType(int pushContentType) {
        this.pushContentType = pushContentType;
    }

    public void setPushId(String pushId) {
        this.pushId = pushId;
    }

    public void setPushTime(long pushTime) {
        this.pushTime = pushTime;
    }

    public void setPushType(int pushType) {
        this.pushType = pushType;
    }

    public void setReceiverId(String receiverId) {
        this.receiverId = receiverId;
    }

    public void setSender(UserBrief sender) {
        this.sender = sender;
    }

    public void setSessionType(int sessionType) {
        this.sessionType = sessionType;
    }

    public void setThreadId(String threadId) {
        this.threadId = threadId;
    }

    public void setThreadInfo(ThreadInfo threadInfo) {
        this.threadInfo = threadInfo;
    }

    @Override
    public String toString() {
        return JsonUtil.toJson(this);
    }

    /**
     * Icon and label for a thread; the label is read from the JSON key spelled lable.
     */
    public static class ThreadInfo {

        @SerializedName("icon")
        private String threadIcon;
        @SerializedName("lable")
        private String threadLabel;

        public String getThreadIcon() {
            return threadIcon;
        }

        public String getThreadLabel() {
            return threadLabel;
        }

        public void setThreadIcon(String threadIcon) {
            this.threadIcon = threadIcon;
        }

        public void setThreadLabel(String threadLabel) {
            this.threadLabel = threadLabel;
        }
    }

    /**
     * Title and body of the alert carried with the push.
     */
    public static class AlertBean {

        @SerializedName("body")
        private String body;
        @SerializedName("title")
        private String title;

        public String getBody() {
            return body;
        }

        public String getTitle() {
            return title;
        }

        public void setBody(String body) {
            this.body = body;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

}
