/*
 * Stores one message thread as a greenDAO entity: the persisted columns plus a lazily loaded link
 * to the thread's latest MessageEntity. ThreadEntityDao builds instances from cursor rows and, on
 * attach, calls __setDaoSession, which supplies the session and DAO that delete, refresh, update
 * and getLastMessage need; on a detached instance those calls throw DaoException. The stored link
 * is the primitive lastMessageId, while lastMessage and lastMessage__resolvedKey cache the object
 * loaded for that id and are updated together under the instance lock.
 */
package com.zennora.mask.message.db.entity;

import com.zennora.mask.message.db.greendao.ThreadEntityDao;
import com.zennora.mask.message.db.greendao.DaoSession;

import java.util.Date;

import org.greenrobot.greendao.DaoException;

/**
 * messages are managed as threads
 */
public class ThreadEntity {

    /**
     * Candidate values for threadType; nothing in this class checks that threadType holds one of
     * them.
     */
    public static final int MESSAGE_TYPE_NOTIFY = 1000;
    public static final int MESSAGE_TYPE_FOLLOW = 1001;
    public static final int MESSAGE_TYPE_LIKE_FEED = 1007;

    public static final int MESSAGE_TYPE_COMMENT = 1005;

    public static final int MESSAGE_TYPE_FEEDS_RECOMMEND = 1009;
    public static final int MESSAGE_TYPE_FEEDS_AUTO_RECOMMEND = 1010;

    public static final int MESSAGE_TYPE_LIKE_COMMENT = 1015;

    /**
     * Null until the first insert, when ThreadEntityDao.updateKeyAfterInsert writes the SQLite row
     * id back here.
     */
    private Long id;
    /**
     * The THREAD_ID column is UNIQUE, so inserting a second thread with the same value fails at
     * the database.
     */
    private String threadId;
    private String threadName;
    private String threadAvatar;

    private int threadType;
    private String threadExpand;

    private String sourceId;

    private int unreadCount;

    /**
     * Cached object for lastMessageId; it is valid only while lastMessage__resolvedKey equals
     * lastMessageId.
     */
    private MessageEntity lastMessage;
    /**
     * Primitive and stored NOT NULL, so a thread with no message set still persists 0 here.
     */
    private long lastMessageId;

    private Date createDate;
    private Date updateDate;
    /** Used to resolve relations */
    private transient DaoSession daoSession;
    /** Used for active entity operations. */
    private transient ThreadEntityDao myDao;
    /**
     * Id that lastMessage was loaded for; null means nothing has been loaded yet.
     */
    private transient Long lastMessage__resolvedKey;


    /**
     * Used by ThreadEntityDao.readEntity; the session fields stay null until the DAO attaches the
     * instance.
     */
    public ThreadEntity(Long id, String threadId, String threadName, String threadAvatar, int threadType, String threadExpand, String sourceId, int unreadCount,
            long lastMessageId, Date createDate, Date updateDate) {
        this.id = id;
        this.threadId = threadId;
        this.threadName = threadName;
        this.threadAvatar = threadAvatar;
        this.threadType = threadType;
        this.threadExpand = threadExpand;
        this.sourceId = sourceId;
        this.unreadCount = unreadCount;
        this.lastMessageId = lastMessageId;
        this.createDate = createDate;
        this.updateDate = updateDate;
    }

    public ThreadEntity() {
    }


    /**
     * Convenient call for {@link AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    public Date getCreateDate() {
        return this.createDate;
    }


    public Long getId() {
        return this.id;
    }

    /**
     * To-one relationship, resolved on first access.
     */
    public MessageEntity getLastMessage() {
        // Reloads only when the stored id differs from the resolved one: after setLastMessageId
        // changes 5 to 7, the next call loads message 7. If no row exists, null is cached against
        // that id and returned until the id changes.
        long __key = this.lastMessageId;
        if (lastMessage__resolvedKey == null
                || !lastMessage__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            MessageEntity lastMessageNew = (MessageEntity) daoSession.messageEntityDao.load(__key);
            // Writes object and resolved id as a pair so another thread never sees one without the
            // other.
            synchronized (this) {
                lastMessage = lastMessageNew;
                lastMessage__resolvedKey = __key;
            }
        }
        return lastMessage;
    }

    public long getLastMessageId() {
        return this.lastMessageId;
    }

    public String getSourceId() {
        return this.sourceId;
    }

    public String getThreadAvatar() {
        return this.threadAvatar;
    }

    public String getThreadExpand() {
        return this.threadExpand;
    }

    public String getThreadId() {
        return this.threadId;
    }

    public String getThreadName() {
        return this.threadName;
    }

    public int getThreadType() {
        return this.threadType;
    }

    public int getUnreadCount() {
        return this.unreadCount;
    }

    public Date getUpdateDate() {
        return this.updateDate;
    }

    /**
     * Convenient call for {@link AbstractDao#refresh(Object)}.
     * Entity must attached to an entity context.
     */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /** To-one relationship, updated from non-updatable relations */
    public void setLastMessage(MessageEntity lastMessage) {
        // Rejected because lastMessageId is a non-null primitive column and cannot represent a
        // missing message.
        if (lastMessage == null) {
            throw new DaoException(
                    "To-one property 'lastMessageId' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.lastMessage = lastMessage;
            // Taking the id from the message and marking it resolved means the next getLastMessage
            // returns this object without a database load.
            lastMessageId = lastMessage.getId();
            lastMessage__resolvedKey = lastMessageId;
        }
    }

    /**
     * Leaves the cache alone; getLastMessage notices the mismatch with lastMessage__resolvedKey
     * and reloads.
     */
    public void setLastMessageId(long lastMessageId) {
        this.lastMessageId = lastMessageId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public void setThreadAvatar(String threadAvatar) {
        this.threadAvatar = threadAvatar;
    }

    public void setThreadExpand(String threadExpand) {
        this.threadExpand = threadExpand;
    }

    public void setThreadId(String threadId) {
        this.threadId = threadId;
    }

    public void setThreadName(String threadName) {
        this.threadName = threadName;
    }

    public void setThreadType(int threadType) {
        this.threadType = threadType;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public void setUpdateDate(Date updateDate) {
        this.updateDate = updateDate;
    }

    /**
     * Convenient call for {@link AbstractDao#update(Object)}.
     * Entity must attached to an entity context.
     */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the entity, so later delete, refresh and update calls throw.
        myDao = daoSession != null ? daoSession.threadEntityDao : null;
    }
}
