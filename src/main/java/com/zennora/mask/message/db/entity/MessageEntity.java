/*
 * Holds one stored message, and MessageEntityDao maps it column for column. Each of its eleven
 * fields has a getter and setter that the DAO uses to bind and read rows. The id stays null until
 * the DAO writes back the generated row id after an insert. The two dates may be null, while the
 * int and long fields always hold a value, 0 unless set.
 */
package com.zennora.mask.message.db.entity;

import java.util.Date;

/**
 * A message stored in the MESSAGE_ENTITY table, keyed by the Long id in column _id.
 */
public class MessageEntity {

    /**
     * Null until inserted. MessageEntityDao leaves a null id unbound so SQLite assigns one, then
     * writes that row id back here.
     */
    private Long id;
    private String messageId;
    private int messageType;
    private String onwerId;
    private String sender;
    private int contentType;
    private String content;
    /**
     * Both dates are stored as millisecond timestamps in INTEGER columns, and either may be null.
     */
    private Date messageDate;
    private Date createDate;
    /** The THREAD_ENTITY row a chat message belongs to; 0 for notices. */
    private long threadId;
    /** Send state of a chat message: 1 not sent, 0 sent. */
    private int state;

    /** Used by MessageEntityDao.readEntity. */
    public MessageEntity(Long id, String messageId, int messageType, String onwerId, String sender, int contentType,
            String content, Date messageDate, Date createDate) {
        // threadId and state are not parameters, so they stay 0 here until readEntity sets them
        // through their setters.
        this.id = id;
        this.messageId = messageId;
        this.messageType = messageType;
        this.onwerId = onwerId;
        this.sender = sender;
        this.contentType = contentType;
        this.content = content;
        this.messageDate = messageDate;
        this.createDate = createDate;
    }

    /**
     * Every field starts as null or 0 for the setters to fill.
     */
    public MessageEntity() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getMessageId() {
        return this.messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public int getMessageType() {
        return this.messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public String getOnwerId() {
        return this.onwerId;
    }

    public void setOnwerId(String onwerId) {
        this.onwerId = onwerId;
    }

    public String getSender() {
        return this.sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public int getContentType() {
        return this.contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public String getContent() {
        return this.content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Date getMessageDate() {
        return this.messageDate;
    }

    public void setMessageDate(Date messageDate) {
        this.messageDate = messageDate;
    }

    public Date getCreateDate() {
        return this.createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public long getThreadId() {
        return this.threadId;
    }

    public void setThreadId(long threadId) {
        this.threadId = threadId;
    }

    public int getState() {
        return this.state;
    }

    public void setState(int state) {
        this.state = state;
    }

    @Override
    public String toString() {
        // threadId and state are not part of this text.
        return "MessageEntity{id=" + id + ", messageId=" + messageId + ", messageType=" + messageType + ", onwerId="
                + onwerId + ", sender=" + sender + ", contentType=" + contentType + ", content=" + content
                + ", messageDate=" + messageDate + ", createDate=" + createDate + "}";
    }
}
