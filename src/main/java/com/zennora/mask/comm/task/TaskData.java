package com.zennora.mask.comm.task;

/**
 * Task data that names itself: getDataId lets a caller ask whether a task for it is queued.
 */
public interface TaskData extends ITaskData {
    String getDataId();
}
