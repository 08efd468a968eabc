/*
 * Task data that exposes the status object a task updates and posts.
 */
package com.zennora.mask.comm.task;

public interface ITaskData {
    TaskStatus getStatus();
}
