/*
 * Message-thread model that moves between the ThreadEntity database row and a Parcelable bean.
 * switchToBean turns dates into epoch millis, with null becoming 0, maps the int type to
 * ThreadType, and converts the last message. switchToEntity maps back but keeps only the last
 * message's id. The parcel constructor and writeToParcel must keep the same field order. Equality
 * and hashing use only the database id, and the expand field holds JSON that getGender and
 * getUserId parse on every call.
 */
package com.zennora.mask.message.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.zennora.mask.base.json.JSONFormatException;
import com.zennora.mask.base.json.JsonBuilder;
import com.zennora.mask.comm.bean.BaseBean;
import com.zennora.mask.message.db.entity.MessageEntity;
import com.zennora.mask.message.db.entity.ThreadEntity;

import java.util.Date;

public class ThreadBean extends BaseBean implements Parcelable {

    public enum ThreadType {
        CHAT(TYPE_CHAT), GROUP_CHAT(TYPE_GROUP_CHAT), FOLLOWER(TYPE_FOLLOWER), COMMENT(TYPE_COMMENT), FLOWER(
                TYPE_FLOWER), COMMENT_FLOWER(TYPE_COMMENT_FLOWER), UNKNOWN(-1);

        /**
         * Overloads the enum's built-in valueOf(String). Any code outside the six known constants,
         * including -1, maps to UNKNOWN, so a null type written as -1 reads back as UNKNOWN.
         */
        public static ThreadType valueOf(int value) {
            switch (value) {
                case TYPE_CHAT:
                    return CHAT;
                case TYPE_GROUP_CHAT:
                    return GROUP_CHAT;
                case TYPE_FOLLOWER:
                    return FOLLOWER;
                case TYPE_COMMENT:
                    return COMMENT;
                case TYPE_FLOWER:
                    return FLOWER;
                case TYPE_COMMENT_FLOWER:
                    return COMMENT_FLOWER;
                default:
                    return UNKNOWN;
            }
        }

        private int value;

        ThreadType(int value) {
            this.value = value;
        }

        public final int getValue() {
            return value;
        }
    }

    public static final Creator<ThreadBean> CREATOR = new Creator<ThreadBean>() {
        @Override
        public ThreadBean createFromParcel(Parcel in) {
            return new ThreadBean(in);
        }

        @Override
        public ThreadBean[] newArray(int size) {
            return new ThreadBean[size];
        }
    };

    /**
     * These codes are used as switch case labels and as enum constructor arguments, so they must
     * stay compile-time constants and must not repeat.
     */
    private static final int TYPE_CHAT = 2;
    private static final int TYPE_COMMENT = 1005;
    private static final int TYPE_COMMENT_FLOWER = 1015;
    private static final int TYPE_FLOWER = 1007;
    private static final int TYPE_FOLLOWER = 1001;

    private static final int TYPE_GROUP_CHAT = 3;

    /**
     * Returns null for a null entity. The last message is converted only when the entity has one,
     * so the bean's lastMessage otherwise stays null.
     */
    public static ThreadBean switchToBean(ThreadEntity threadEntity) {

        if (null == threadEntity) {

            return null;
        }

        ThreadBean bean = new ThreadBean();

        bean.setId(threadEntity.getId());
        // A null date becomes 0. switchToEntity then writes it back as the epoch Date, not as
        // null.
        bean.setCreateDate((threadEntity.getCreateDate() == null) ? 0 : threadEntity.getCreateDate()
                .getTime());
        bean.setSourceId(threadEntity.getSourceId());
        bean.setThreadAvatar(threadEntity.getThreadAvatar());
        bean.setThreadId(threadEntity.getThreadId());
        bean.setThreadName(threadEntity.getThreadName());
        bean.setThreadType(ThreadType.valueOf(threadEntity.getThreadType()));
        bean.setUnreadCount(threadEntity.getUnreadCount());
        bean.setUpdateDate((threadEntity.getUpdateDate() != null) ? threadEntity.getUpdateDate().getTime() : 0);
        bean.setExpand(threadEntity.getThreadExpand());

        MessageEntity messageEntity = threadEntity.getLastMessage();

        if (null != messageEntity) {

            bean.setLastMessage(MessageBean.toBean(messageEntity));
        }

        return bean;
    }

    private Long id;

    private String threadId;

    private String threadName;

    private String threadAvatar;

    private String sourceId;

    private int unreadCount;

    private MessageBean lastMessage;

    private ThreadType threadType;

    private long createDate;

    private long updateDate;

    private String expand;

    public ThreadBean() {
        super();
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. A leading presence byte tells a
     * null id from a stored one, so a change to either side corrupts every later field.
     */
    protected ThreadBean(Parcel in) {

        if (in.readByte() == 0) {

            id = null;
        } else {

            id = in.readLong();
        }

        threadId = in.readString();
        threadName = in.readString();
        threadAvatar = in.readString();
        sourceId = in.readString();
        unreadCount = in.readInt();
        lastMessage = in.readParcelable(MessageBean.class.getClassLoader());
        expand = in.readString();
        threadType = ThreadType.valueOf(in.readInt());
        createDate = in.readLong();
        updateDate = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(@Nullable Object obj) {

        // Beans with the same non-null id are equal; a bean with a null id equals only itself.
        // This matches hashCode, which returns 0 for a null id.
        if (obj instanceof ThreadBean) {

            return id == null ? this == obj : id.equals(((ThreadBean) obj).id);
        } else {

            return super.equals(obj);
        }
    }

    public long getCreateDate() {
        return createDate;
    }

    public String getExpand() {
        return expand;
    }

    /**
     * Returns -1 when expand is null or empty, or when parsing throws JSONFormatException; the
     * exception is printed, not rethrown.
     */
    public int getGender() {
        if (!TextUtils.isEmpty(expand)) {
            JsonBuilder builder;
            try {
                builder = new JsonBuilder(expand);
                return builder.getInt("gender");
            } catch (JSONFormatException e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    public Long getId() {
        return id;
    }

    public MessageBean getLastMessage() {
        return lastMessage;
    }

    public String getSourceId() {
        return sourceId;
    }

    public String getThreadAvatar() {
        return threadAvatar;
    }

    public String getThreadId() {
        return threadId;
    }

    public String getThreadName() {
        return threadName;
    }

    public ThreadType getThreadType() {
        return threadType;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public long getUpdateDate() {
        return updateDate;
    }

    /**
     * Same parsing as getGender, but returns null on empty expand or a parse failure.
     */
    public String getUserId() {
        if (!TextUtils.isEmpty(expand)) {
            JsonBuilder builder;
            try {
                builder = new JsonBuilder(expand);
                return builder.getString("userId");
            } catch (JSONFormatException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    public void setExpand(String expand) {
        this.expand = expand;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setLastMessage(MessageBean lastMessage) {
        this.lastMessage = lastMessage;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public void setThreadAvatar(String threadAvatar) {
        this.threadAvatar = threadAvatar;
    }

    public void setThreadId(String threadId) {
        this.threadId = threadId;
    }

    public void setThreadName(String threadName) {
        this.threadName = threadName;
    }

    public void setThreadType(ThreadType threadType) {
        this.threadType = threadType;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public void setUpdateDate(long updateDate) {
        this.updateDate = updateDate;
    }

    /**
     * Builds a new entity every call. The type is written as -1 when null, and the last message
     * only as its id, which stays unset when there is no last message.
     */
    public ThreadEntity switchToEntity() {

        ThreadEntity entity = new ThreadEntity();

        entity.setCreateDate(new Date(this.createDate));
        entity.setId(this.id);
        entity.setSourceId(this.sourceId);
        entity.setThreadAvatar(this.threadAvatar);
        entity.setThreadId(this.threadId);
        entity.setThreadName(this.threadName);
        entity.setThreadType(this.threadType == null ? -1 : this.threadType.value);
        entity.setThreadExpand(this.expand);
        entity.setUnreadCount(this.unreadCount);
        entity.setUpdateDate(new Date(this.updateDate));

        if (lastMessage != null) {
            entity.setLastMessageId(this.lastMessage.getId());
        }

        return entity;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // The presence byte lets the reader restore a null id instead of reading a long that was
        // never written.
        if (id == null) {

            dest.writeByte((byte) 0);
        } else {

            dest.writeByte((byte) 1);
            dest.writeLong(id);
        }

        dest.writeString(threadId);
        dest.writeString(threadName);
        dest.writeString(threadAvatar);
        dest.writeString(sourceId);
        dest.writeInt(unreadCount);
        dest.writeParcelable(lastMessage, flags);
        dest.writeString(expand);
        dest.writeInt(threadType == null ? -1 : threadType.getValue());
        dest.writeLong(createDate);
        dest.writeLong(updateDate);
    }
}
