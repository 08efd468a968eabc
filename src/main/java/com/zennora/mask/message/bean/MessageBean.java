/*
 * Holds one message, read either from server JSON or from a row of the local message database, and
 * carries it between Android components as a Parcelable. The static toBean turns a MessageEntity
 * row into a bean, choosing the nested content class from the row's message type and, for chat
 * rows, from its content type. switchToEntity goes the other way and always produces a chat row.
 * The nested classes are the JSON shapes of each kind of content, all under MessageContentBase, so
 * the single content field can hold any of them. writeToParcel and CREATOR must list the fields in
 * the same order, and equality rests on the database id.
 */
package com.zennora.mask.message.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.zennora.mask.comm.bean.BaseBean;
import com.zennora.mask.comm.bean.TopicBrief;
import com.zennora.mask.comm.bean.UserBrief;
import com.zennora.mask.comm.bean.UserShipBrief;
import com.zennora.mask.comm.json.JSONFormatException;
import com.zennora.mask.comm.json.JSONToBeanHandler;
import com.zennora.mask.message.db.entity.MessageEntity;
import com.zennora.mask.message.db.entity.ThreadEntity;

public class MessageBean implements Parcelable {


    /**
     * Database row id. It is boxed so an unsaved message can have none; equals and hashCode then
     * fall back to object identity, and writeValue lets the parcel carry the null.
     */
    @JSONField(name = "id")
    private Long id;

    @JSONField(name = "message_id")
    private String messageId;

    /**
     * Epoch milliseconds. toBean leaves it at 0 when the row has no message date, and
     * switchToEntity then stores new Date(0).
     */
    @JSONField(name = "message_time")
    private long messageTime;

    /**
     * Its runtime class tells the kind of content, for example MessageVoice for a chat row with
     * content type 3. It stays null when toBean could not parse the row's content.
     */
    @JSONField(name = "content")
    private MessageContentBase content;

    /** Chat messages: the thread row, the sender, content type 1 text or 3 voice, send state 1 not sent, 2 sending, 0 sent. */
    private long threadId;
    private UserBrief sender;
    private int contentType;
    private int state;
    /**
     * Carried only through the parcel. toBean and switchToEntity neither read nor write it, so it
     * is 0 on beans built from the database.
     */
    private int subType;
    /**
     * Epoch milliseconds taken from the row's create date. Like messageTime, it stays 0 when the
     * row has no create date.
     */
    private long createDate;


    /**
     * Content of notification rows, filled from the JSON keys message, message_title and user.
     * toBean picks it for MESSAGE_TYPE_NOTIFY rows.
     */
    public static class SystemNotification extends MessageContentBase {
        @JSONField(name = "message")
        private String message;

        @JSONField(name = "message_title")
        private String title;

        @JSONField(name = "user")
        private UserBrief user;


        public String getMessage() {
            return message;
        }


        public String getTitle() {
            return title;
        }


        public UserBrief getUser() {
            return user;
        }


        public void setMessage(String message) {
            this.message = message;
        }

        public void setTitle(String title) {
            this.title = title;
        }


        public void setUser(UserBrief user) {
            this.user = user;
        }
    }


    /**
     * Text chat content. The JSON key content maps to text, so stored text content is an object
     * holding a content key, not the bare string.
     */
    public static class MessageText extends MessageContentBase {

        @JSONField(name = "content")
        private String text;


        public String getText() {
            return text;
        }


        public void setText(String text) {
            this.text = text;
        }


    }

    /**
     * Image content, with its pixel size and a source read from the src key. toBean never chooses
     * this class.
     */
    public static class MessageImage extends MessageContentBase {
        @JSONField(name = "height")
        private int height;

        @JSONField(name = "src")
        private String url;

        @JSONField(name = "width")
        private int width;


        public int getHeight() {
            return height;
        }


        public String getUrl() {
            return url;
        }

        public int getWidth() {
            return width;
        }


        public void setHeight(int height) {
            this.height = height;
        }


        public void setUrl(String url) {
            this.url = url;
        }


        public void setWidth(int width) {
            this.width = width;
        }


    }

    /**
     * Voice chat content. duration comes from the seconds key, so it counts whole seconds.
     */
    public static class MessageVoice extends MessageContentBase {
        @JSONField(name = "seconds")
        private int duration;


        @JSONField(name = "src")
        private String url;


        public int getDuration() {
            return duration;
        }


        public String getUrl() {
            return url;
        }


        public void setDuration(int duration) {
            this.duration = duration;
        }

        public void setUrl(String url) {
            this.url = url;
        }


    }

    /**
     * Video content, with cover, length in seconds and source. toBean never chooses this class.
     */
    public static class MessageVideo extends MessageContentBase {
        @JSONField(name = "cover")
        private String coverUrl;


        @JSONField(name = "seconds")
        private int duration;

        @JSONField(name = "src")
        private String url;

        public String getCoverUrl() {
            return coverUrl;
        }

        public int getDuration() {
            return duration;
        }


        public String getUrl() {
            return url;
        }


        public void setCoverUrl(String coverUrl) {

            this.coverUrl = coverUrl;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        public void setUrl(String url) {
            this.url = url;
        }


    }

    /**
     * Emoji content, with its text and a source read from the src key. toBean never chooses this
     * class.
     */
    public static class MessageEmoji extends MessageContentBase {
        @JSONField(name = "text")
        private String text;


        @JSONField(name = "src")
        private String url;


        public String getText() {
            return text;
        }


        public String getUrl() {
            return url;
        }

        public void setText(String text) {
            this.text = text;
        }


        public void setUrl(String url) {
            this.url = url;
        }
    }

    /**
     * Location content. The coordinates are floats read from the lat and lng keys, and address is
     * a separate string.
     */
    public static class MessageLocation extends MessageContentBase {
        @JSONField(name = "address")
        private String address;


        @JSONField(name = "lat")
        private float lat;

        @JSONField(name = "lng")
        private float lng;


        public String getAddress() {
            return address;
        }


        public float getLat() {
            return lat;
        }

        public float getLng() {
            return lng;
        }


        public void setAddress(String address) {
            this.address = address;
        }


        public void setLat(float lat) {
            this.lat = lat;
        }


        public void setLng(float lng) {
            this.lng = lng;
        }


    }

    /**
     * Comment notification: the shared feed fields plus the text read from feed_content. toBean
     * picks it for MESSAGE_TYPE_COMMENT rows.
     */
    public static class CustomComment extends CustomBaseFeed {
        @JSONField(name = "feed_content")
        private String feedContent;


        public String getFeedContent() {
            return feedContent;
        }

        public void setFeedContent(String feedContent) {
            this.feedContent = feedContent;
        }


    }

    /**
     * Adds no fields; it exists as its own class so that the runtime class of content marks a feed
     * like rather than another feed notification.
     */
    public static class CustomLikeFeed extends CustomBaseFeed {

    }

    /**
     * Like on a comment: the shared feed fields plus the comment id read from comment_uid.
     */
    public static class CustomLikeComment extends CustomBaseFeed {

        @JSONField(name = "comment_uid")
        private String commentId;

        public String getCommentId() {
            return commentId;
        }

        public void setCommentId(String commentId) {
            this.commentId = commentId;
        }
    }

    /**
     * Fields shared by the comment and like notifications. time is read from the ct key as an int,
     * and urlScheme from the us key.
     */
    public static class CustomBaseFeed extends MessageContentBase {

        @JSONField(name = "content")
        private String content;


        @JSONField(name = "feed_uid")
        private String feedId;


        @JSONField(name = "photo")
        private String photoUrl;

        @JSONField(name = "ct")
        private int time;

        @JSONField(name = "title")
        private String title;


        @JSONField(name = "topic")
        private TopicBrief topic;


        @JSONField(name = "us")
        private String urlScheme;


        @JSONField(name = "user")
        private UserBrief user;


        public String getContent() {
            return content;
        }


        public String getFeedId() {
            return feedId;
        }


        public String getPhotoUrl() {
            return photoUrl;
        }


        public int getTime() {
            return time;
        }


        public String getTitle() {
            return title;
        }


        public TopicBrief getTopic() {
            return topic;
        }


        public String getUrlScheme() {
            return urlScheme;
        }


        public UserBrief getUser() {
            return user;
        }


        public void setContent(String content) {
            this.content = content;
        }

        public void setFeedId(String feedId) {
            this.feedId = feedId;
        }

        public void setPhotoUrl(String photoUrl) {
            this.photoUrl = photoUrl;
        }

        public void setTime(int time) {
            this.time = time;
        }


        public void setTitle(String title) {
            this.title = title;
        }


        public void setTopic(TopicBrief topic) {
            this.topic = topic;
        }


        public void setUrlScheme(String urlScheme) {
            this.urlScheme = urlScheme;
        }


        public void setUser(UserBrief user) {
            this.user = user;
        }


    }

    /**
     * Recommendation content with time, us and user keys. toBean never chooses this class.
     */
    public static class FeedRecommend extends MessageContentBase {
        @JSONField(name = "ct")
        private int time;


        @JSONField(name = "us")
        private String urlScheme;


        @JSONField(name = "user")
        private UserBrief user;

        public int getTime() {
            return time;
        }


        public String getUrlScheme() {
            return urlScheme;
        }

        public UserBrief getUser() {
            return user;
        }


        public void setTime(int time) {
            this.time = time;
        }


        public void setUrlScheme(String urlScheme) {
            this.urlScheme = urlScheme;
        }


        public void setUser(UserBrief user) {
            this.user = user;
        }


    }

    /**
     * Follow notification. Unlike the feed classes, its user is a UserShipBrief rather than a
     * UserBrief.
     */
    public static class CustomFriendFollow extends MessageContentBase {
        @JSONField(name = "ct")
        private int time;


        @JSONField(name = "user")
        private UserShipBrief user;

        public int getTime() {
            return time;
        }


        public UserShipBrief getUser() {
            return user;
        }


        public void setTime(int time) {
            this.time = time;
        }


        public void setUser(UserShipBrief user) {
            this.user = user;
        }


    }

    /**
     * Has no members and exists only to be the common type of content. Because writeSerializable
     * accepts it, it is Serializable through BaseBean.
     */
    public abstract static class MessageContentBase extends BaseBean {

    }

    /**
     * Copies the row's plain columns, then parses its JSON content into the class chosen by
     * message type. A parse failure is printed and swallowed, so the caller always gets a bean,
     * possibly without content. A row whose type matches no branch also ends with null content.
     */
    public static MessageBean toBean(MessageEntity entity) {
        MessageBean messageBean = new MessageBean();
        messageBean.setId(entity.getId());
        messageBean.setMessageId(entity.getMessageId());
        // A null date leaves the time at 0 instead of throwing.
        if (entity.getMessageDate() != null) {
            messageBean.setMessageTime(entity.getMessageDate().getTime());
        }
        if (entity.getCreateDate() != null) {
            messageBean.setCreateDate(entity.getCreateDate().getTime());
        }
        messageBean.setThreadId(entity.getThreadId());
        messageBean.setContentType(entity.getContentType());
        messageBean.setState(entity.getState());

        // When the content column is empty, nothing is parsed, not even the sender of a chat row,
        // so sender stays null as well.
        if (!TextUtils.isEmpty(entity.getContent())) {
            MessageContentBase contentBase = null;
            if (entity.getMessageType() == ThreadEntity.MESSAGE_TYPE_NOTIFY) {
                try {
                    contentBase = JSONToBeanHandler.fromJsonString(entity
                            .getContent(), SystemNotification.class);
                } catch (JSONFormatException e) {
                    e.printStackTrace();
                }
            } else if (entity.getMessageType() == MESSAGE_TYPE_CHAT) {
                try {
                    // The sender is parsed before the content. If the sender JSON fails, the
                    // exception skips the content parse too, leaving both unset.
                    messageBean.setSender(JSONToBeanHandler.fromJsonString(entity.getSender(), UserBrief.class));
                    // Any content type other than 3, including 1 and 0, is parsed as MessageText.
                    contentBase = entity.getContentType() == 3
                            ? JSONToBeanHandler.fromJsonString(entity.getContent(), MessageVoice.class)
                            : JSONToBeanHandler.fromJsonString(entity.getContent(), MessageText.class);
                } catch (JSONFormatException e) {
                    e.printStackTrace();
                }
            } else if (entity.getMessageType() == ThreadEntity.MESSAGE_TYPE_FOLLOW) {
                try {
                    contentBase = JSONToBeanHandler.fromJsonString(entity.getContent(),
                            CustomFriendFollow.class);
                } catch (JSONFormatException e) {
                    e.printStackTrace();
                }
            } else if (entity.getMessageType() == ThreadEntity.MESSAGE_TYPE_COMMENT) {
                try {
                    contentBase = JSONToBeanHandler.fromJsonString(entity.getContent(),
                            CustomComment.class);
                } catch (JSONFormatException e) {
                    e.printStackTrace();
                }
            } else if (entity.getMessageType() == ThreadEntity.MESSAGE_TYPE_LIKE_FEED) {
                try {
                    contentBase = JSONToBeanHandler.fromJsonString(entity.getContent(),
                            CustomLikeFeed.class);
                } catch (JSONFormatException e) {
                    e.printStackTrace();
                }
            } else if (entity.getMessageType() == ThreadEntity.MESSAGE_TYPE_LIKE_COMMENT) {
                try {
                    contentBase = JSONToBeanHandler.fromJsonString(entity.getContent(),
                            CustomLikeComment.class);
                } catch (JSONFormatException e) {
                    e.printStackTrace();
                }
            }

            // contentBase is null here after a failed parse or an unmatched type, and content then
            // keeps its default null.
            if (contentBase != null) {
                messageBean.setContent(contentBase);
            }

        }
        return messageBean;
    }


    public MessageContentBase getContent() {
        return content;
    }

    /** Message type of the chat rows in the message database. */
    public static final int MESSAGE_TYPE_CHAT = 2;

    /** The stored row of a chat message; the sender is kept as its JSON. */
    public MessageEntity switchToEntity() throws JSONFormatException {
        // Always writes MESSAGE_TYPE_CHAT as the type, and writes the sender and content back as
        // JSON. The dates are rebuilt from the millisecond fields, so a time of 0 is stored as the
        // epoch, not as null.
        MessageEntity entity = new MessageEntity(id, messageId, MESSAGE_TYPE_CHAT, null,
                JSONToBeanHandler.toJsonString(sender), contentType, JSONToBeanHandler.toJsonString(content),
                new java.util.Date(messageTime), new java.util.Date(createDate));
        // threadId and state are not among the constructor arguments, so they are set on the new
        // entity afterwards.
        entity.setThreadId(threadId);
        entity.setState(state);
        return entity;
    }

    /** Two beans with the same database id are the same message. */
    @Override
    public boolean equals(Object obj) {
        // If this bean has no id, it equals only itself. If it has one, another bean with a null
        // id is never equal to it, because Long.equals(null) is false.
        if (obj instanceof MessageBean && id != null) {
            return id.equals(((MessageBean) obj).id);
        }
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        // Matches equals: beans with equal ids share the id's hash, and beans without an id use
        // identity hashing.
        return id != null ? id.hashCode() : super.hashCode();
    }

    public long getThreadId() {
        return threadId;
    }

    public void setThreadId(long threadId) {
        this.threadId = threadId;
    }

    public UserBrief getSender() {
        return sender;
    }

    public void setSender(UserBrief sender) {
        this.sender = sender;
    }

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getSubType() {
        return subType;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    public long getCreateDate() {
        return createDate;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Changing either list without
     * the other shifts every later value.
     */
    public static final Creator<MessageBean> CREATOR = new Creator<MessageBean>() {
        @Override
        public MessageBean createFromParcel(Parcel source) {
            MessageBean bean = new MessageBean();
            // readValue restores the boxed Long, including null, which writeValue tagged on the
            // way out.
            bean.id = (Long) source.readValue(Long.class.getClassLoader());
            bean.messageId = source.readString();
            bean.messageTime = source.readLong();
            // The content came in through Java serialization, so it returns as whatever nested
            // subclass was written and is only cast to the base type.
            bean.content = (MessageContentBase) source.readSerializable();
            bean.threadId = source.readLong();
            bean.sender = source.readParcelable(UserBrief.class.getClassLoader());
            bean.contentType = source.readInt();
            bean.state = source.readInt();
            bean.subType = source.readInt();
            bean.createDate = source.readLong();
            return bean;
        }

        @Override
        public MessageBean[] newArray(int size) {
            return new MessageBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The id goes out via writeValue so that null survives. The content goes out as
        // Serializable and the sender as Parcelable; CREATOR must read them back in this same
        // order.
        dest.writeValue(id);
        dest.writeString(messageId);
        dest.writeLong(messageTime);
        dest.writeSerializable(content);
        dest.writeLong(threadId);
        dest.writeParcelable(sender, flags);
        dest.writeInt(contentType);
        dest.writeInt(state);
        dest.writeInt(subType);
        dest.writeLong(createDate);
    }

    public Long getId() {
        return id;
    }

    public String getMessageId() {
        return messageId;
    }

    public long getMessageTime() {
        return messageTime;
    }

    public void setContent(MessageContentBase content) {
        this.content = content;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setMessageTime(long messageTime) {
        this.messageTime = messageTime;
    }


}
