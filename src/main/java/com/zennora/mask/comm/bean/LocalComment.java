package com.zennora.mask.comm.bean;

import android.text.TextUtils;

import com.zennora.mask.comm.network.NetworkParams;
import com.zennora.mask.comm.task.ITaskData;
import com.zennora.mask.comm.task.TaskStatus;

import java.util.UUID;

/**
 * A comment written on this device and not yet (or just) posted; it adds the feed it belongs to
 * and a task status to the comment fields.
 */
public class LocalComment extends Comment implements ITaskData {

    private String feedId;
    private TaskStatus status;

    /**
     * A comment with a random uid, a new status and the current user; text or audio may be null.
     */
    public static LocalComment create(String feedId, String text, String audioPath, int duration) {
        LocalComment comment = new LocalComment();
        comment.feedId = feedId;
        comment.status = new TaskStatus();
        comment.setUid(UUID.randomUUID().toString());
        comment.setUser(NetworkParams.getUser());
        comment.setContent(text);
        if (!TextUtils.isEmpty(audioPath)) {
            Audio audio = new Audio();
            audio.setU(audioPath);
            audio.setD(duration);
            comment.setAudio(audio);
        }
        comment.setCreatedTime(System.currentTimeMillis() / 1000);
        return comment;
    }

    public String getFeedId() {
        return feedId;
    }

    @Override
    public TaskStatus getStatus() {
        return status;
    }
}
