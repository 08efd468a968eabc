/*
 * Turns a MessageBean into a task item: create copies the message's fields into a subclass that
 * also carries an mtd string and a TaskStatus, so the message can be used wherever TaskData is
 * expected. Each copy made by create gets its own new TaskStatus, and getDataId gives the message
 * id as text.
 */
package com.zennora.mask.message.task.bean;

import com.zennora.mask.comm.task.TaskData;
import com.zennora.mask.comm.task.TaskStatus;
import com.zennora.mask.message.bean.MessageBean;

public class LocalMessage extends MessageBean implements TaskData {
    private String mtd;
    private TaskStatus status;

    /**
     * Every field is read through getters on messageBean, so a null messageBean throws
     * NullPointerException before anything is returned.
     */
    public static LocalMessage create(String mtd, MessageBean messageBean) {
        LocalMessage localMessage = new LocalMessage();
        localMessage.setId(messageBean.getId());
        localMessage.setMtd(mtd);
        localMessage.setContent(messageBean.getContent());
        localMessage.setMessageTime(messageBean.getMessageTime());
        localMessage.setContentType(messageBean.getContentType());
        localMessage.setCreateDate(messageBean.getCreateDate());
        localMessage.setSender(messageBean.getSender());
        localMessage.setThreadId(messageBean.getThreadId());
        localMessage.setState(messageBean.getState());
        localMessage.setSubType(messageBean.getSubType());
        localMessage.setMessageId(messageBean.getMessageId());
        localMessage.setStatus(new TaskStatus());
        return localMessage;
    }

    @Override
    public String getDataId() {
        // Appending to a string literal gives the id's text form, e.g. an id of 42 yields "42".
        return getId() + "";
    }

    public String getMtd() {
        return this.mtd;
    }

    @Override
    public TaskStatus getStatus() {
        return this.status;
    }

    public void setMtd(String mtd) {
        this.mtd = mtd;
    }

    public void setStatus(TaskStatus status) {
        this.status = status;
    }
}
