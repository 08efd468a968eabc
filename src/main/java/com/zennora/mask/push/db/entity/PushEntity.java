/*
 * A plain row holder for greenDAO. The full constructor is used when rows are read back, while the
 * empty constructor and the setters build a new push before it is stored. The fields map one to
 * one onto the table's columns and carry no checks: nulls in the object types are accepted as they
 * are. pushType is a primitive int, so it defaults to 0 when it is never set.
 */
package com.zennora.mask.push.db.entity;

import java.util.Date;

/**
 * A push kept in the push process's PUSH_ENTITY table until the app has synced it.
 */
public class PushEntity {

    /**
     * A Long rather than a long, so it can be null before the row is stored.
     */
    private Long id;
    private String pushId;
    private int pushType;
    private String ownerId;
    private String pushContent;
    /**
     * Kept as a Date object. How it is turned into a column value is left to the DAO.
     */
    private Date createTime;

    /** Used by PushEntityDao.readEntity. */
    public PushEntity(Long id, String pushId, int pushType, String ownerId, String pushContent, Date createTime) {
        this.id = id;
        this.pushId = pushId;
        this.pushType = pushType;
        this.ownerId = ownerId;
        this.pushContent = pushContent;
        this.createTime = createTime;
    }

    public PushEntity() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getPushId() {
        return this.pushId;
    }

    public void setPushId(String pushId) {
        this.pushId = pushId;
    }

    public int getPushType() {
        return this.pushType;
    }

    public void setPushType(int pushType) {
        this.pushType = pushType;
    }

    public String getOwnerId() {
        return this.ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getPushContent() {
        return this.pushContent;
    }

    public void setPushContent(String pushContent) {
        this.pushContent = pushContent;
    }

    public Date getCreateTime() {
        return this.createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }
}
