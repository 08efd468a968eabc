/*
 * Models one push message that fastjson decodes from short JSON keys, with an optional nested
 * alert holding a title and a body. Integer constants name the message kinds, content kinds and
 * thread kinds that the numeric fields carry. createPushEntity turns a bean into a database
 * PushEntity and stores the whole bean as a JSON string.
 */
package com.zennora.mask.push.bean;

import com.alibaba.fastjson.annotation.JSONField;
import com.zennora.mask.comm.json.JSONFormatException;
import com.zennora.mask.comm.json.JSONToBeanHandler;
import com.zennora.mask.push.db.entity.PushEntity;

import java.util.Date;

public class PushBean {
    public static final int SYS_MESSAGE_TYPE_LIKE_COMMENT = 1015;//评论点赞收到的通知
    public static final int SYS_MESSAGE_TYPE_FEEDS_AUTO_RECOMMEND = 1010;//新手期用户自动推荐
    public static final int SYS_MESSAGE_TYPE_FEEDS_RECOMMEND = 1009;//主页推荐
    public static final int SYS_MESSAGE_TYPE_FEED = 1008;//单独推荐
    public static final int SYS_MESSAGE_TYPE_LIKE_FEED = 1007;//点赞收到的通知
    public static final int SYS_MESSAGE_TYPE_ATED = 1006;//@收到的通知
    public static final int SYS_MESSAGE_TYPE_COMMENT = 1005;//评论收到的通知
    public static final int SYS_MESSAGE_TYPE_NOTIFICATION = 1000;//系统消息
    public static final int SYS_MESSAGE_TYPE_FOLLOW = 1001;//关注他收到的通知

    public static final int MESSAGE_CONTENT_TYPE_CUSTOM = 7; //自定义消息类型
    public static final int MESSAGE_CONTENT_TYPE_LOCATION = 6; //位置消息
    public static final int MESSAGE_CONTENT_TYPE_EMOJI = 5; //表情消息
    public static final int MESSAGE_CONTENT_TYPE_VIDEO = 4; //视频消息
    public static final int MESSAGE_CONTENT_TYPE_VOICE = 3; //语音消息
    public static final int MESSAGE_CONTENT_TYPE_IMAGE = 2; //图片消息
    public static final int MESSAGE_CONTENT_TYPE_TEXT = 1; //文本消息
    /**
     * Thread codes share the values 1 to 3 with the content-type codes, so a number means
     * something only alongside the field it came from.
     */
    public static final int THREAD_TYPE_GROUP_CHAT = 3; //群聊
    public static final int THREAD_TYPE_CHAT = 2; //一对一聊天
    public static final int THREAD_TYPE_SYS = 1; //系统消息
    @JSONField(name = "mt")
    private int pushType;
    @JSONField(name = "s")
    private String sender;
    @JSONField(name = "r")
    private String receiverId;
    @JSONField(name = "m")
    private String pushContent;//根据pushType 变化成不同的类型，需要解析
    @JSONField(name = "u")
    private String id;
    @JSONField(name = "ct")
    private long pushTime;
    @JSONField(name = "ctt")
    private int pushContentType;
    /**
     * tt is the value that createPushEntity copies into the entity's push type.
     */
    @JSONField(name = "tt")
    private int sessionType;
    @JSONField(name = "alert")
    private AlertBean alert;

    /**
     * Copies id, sessionType and receiverId into a new entity, stamps a creation time and
     * serialises the bean as the entity's content.
     */
    public static PushEntity createPushEntity(PushBean pushBean) {
        PushEntity pushEntity = new PushEntity();
        pushEntity.setPushId(pushBean.id);
        // The entity's push type comes from sessionType (tt), not from pushType (mt).
        pushEntity.setPushType(pushBean.sessionType);
        pushEntity.setOwnerId(pushBean.receiverId);
        // Stamped with the device clock at conversion, not with pushTime from the message.
        pushEntity.setCreateTime(new Date());
        try {
            // The whole bean, alert included, is stored as one JSON string.
            pushEntity.setPushContent(JSONToBeanHandler.toJsonString(pushBean));
        } catch (JSONFormatException e) {
            // On failure the content stays unset, but the entity is still returned with its other
            // fields.
            e.printStackTrace();
        }
        return pushEntity;
    }

    public int getSessionType() {
        return sessionType;
    }

    public void setSessionType(int sessionType) {
        this.sessionType = sessionType;
    }

    public int getPushContentType() {
        return pushContentType;
    }

    public void setPushContentType(int pushContentType) {
        this.pushContentType = pushContentType;
    }

    public int getPushType() {
        return pushType;
    }

    public void setPushType(int type) {
        this.pushType = type;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getReceiverId() {
        return receiverId;
    }

    public void setReceiverId(String receiverId) {
        this.receiverId = receiverId;
    }

    public String getPushContent() {
        return pushContent;
    }

    public void setPushContent(String pushContent) {
        this.pushContent = pushContent;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getPushTime() {
        return pushTime;
    }

    public void setPushTime(long pushTime) {
        this.pushTime = pushTime;
    }

    public AlertBean getAlert() {
        return alert;
    }

    public void setAlert(AlertBean alert) {
        this.alert = alert;
    }

    /**
     * Read from the "alert" key; when that key is absent, alert stays null.
     */
    public static class AlertBean {

        @JSONField(name = "title")
        private String title;
        @JSONField(name = "body")
        private String body;

        public String getBody() {
            return body;
        }

        public void setBody(String body) {
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
