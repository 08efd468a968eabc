/*
 * Runs tasks on one background HandlerThread. Add, retry, finish and restart requests each become
 * a message, and the thread handles them one at a time, in order. The task list is guarded by a
 * fair read-write lock. Writes happen on the handler thread. Other threads read the list by
 * calling readBegin, then getTasksLocked, then readEnd. A finished task is removed from the list.
 * A task in error stays in the list until a restart succeeds and it finishes.
 */
package com.zennora.mask.comm.task;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 独立线程任务模型
 * 1.不阻塞UI线程
 * 2.容易监控
 * 3.便于扩展
 */
public class TaskScheduler<T extends AbstractTask> {
    private InnerHandler<T> handler;
    /**
     * One thread per scheduler. Its looper processes all of this scheduler's task messages.
     */
    private HandlerThread thread = new HandlerThread("publish");

    public TaskScheduler() {
        // The thread must be started before getLooper. Otherwise getLooper returns null, because
        // the thread is not alive.
        thread.start();
        handler = new InnerHandler<>(thread.getLooper());
    }

    public void addTask(T task) {
        // The handler is set on the caller's thread before the add message is queued, so the task
        // can report back as soon as it starts.
        task.setHandler(handler);
        handler.addTask(task);
    }

    public List<T> getTasksLocked(Lock lock) {
        // Returns the live list, so it is read only between readBegin and readEnd.
        return handler.getTasksLocked();
    }

    public Lock readBegin() {
        return handler.readBegin();
    }

    public void readEnd(Lock lock) {
        handler.readEnd(lock);
    }

    public void restartTask(T task) {
        handler.restartTask(task);
    }

    public static class InnerHandler<T extends AbstractTask> extends Handler {
        /**
         * 添加任务
         */
        static final int MSG_TASK_ADD = 1;
        static final int MSG_TASK_RETRY = 2;
        static final int MSG_TASK_FINISHED = 3;
        static final int MSG_TASK_RESTART = 4;
        /**
         * Holds each added task until its finish message is handled.
         */
        private List<T> tasks = new ArrayList<>();
        /**
         * A fair lock: waiting threads acquire it roughly in arrival order.
         */
        private ReentrantReadWriteLock lock = new ReentrantReadWriteLock(true);

        InnerHandler(Looper looper) {
            super(looper);
        }

        private void addTaskLocked(T task) {
            Lock writeLock = lock.writeLock();
            writeLock.lock();
            try {
                tasks.add(task);
            } finally {
                writeLock.unlock();
            }
        }

        private void removeTaskLocked(T task) {
            Lock writeLock = lock.writeLock();
            writeLock.lock();
            try {
                tasks.remove(task);
            } finally {
                writeLock.unlock();
            }
        }

        public void addTask(T task) {
            Message msg = new Message();
            msg.what = MSG_TASK_ADD;
            msg.obj = task;
            sendMessage(msg);
        }

        /*
         * 【加锁使用】
         */
        public List<T> getTasksLocked() {
            // Returns the internal list, not a copy. Callers must hold the read lock from
            // readBegin and must not modify the list.
            return tasks;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            T task;
            switch (msg.what) {
                case MSG_TASK_ADD:
                    task = (T) msg.obj;
                    // Listed before starting, so readers can see the task while its first attempt
                    // runs.
                    addTaskLocked(task);
                    task.start();
                    break;
                case MSG_TASK_RETRY:
                    task = (T) msg.obj;
                    // The retry is skipped if the task finished or began running while the delay
                    // elapsed, for example after a restart ran it first.
                    if (task.isFinished()){
                        return;
                    }
                    if (task.isRunning()) {
                        return;
                    }
                    // Uses setRunning rather than start, so tryCount keeps counting toward the
                    // retry limit.
                    task.setRunning();
                    break;
                case MSG_TASK_FINISHED:
                    task = (T) msg.obj;
                    removeTaskLocked(task);
                    break;
                case MSG_TASK_RESTART:
                    task = (T) msg.obj;
                    // Only a task in error can be restarted; running or finished tasks are
                    // ignored.
                    if (!task.isError()) {
                        return;
                    }
                    task.start();
                    break;
            }
        }

        public void onTaskFinished(T task) {
            Message msg = new Message();
            msg.what = MSG_TASK_FINISHED;
            msg.obj = task;
            sendMessage(msg);
        }

        public void onTaskRetry(T task, long delayMillis) {
            Message msg = new Message();
            msg.what = MSG_TASK_RETRY;
            msg.obj = task;
            // The task remains in the error state until this delayed message is handled.
            sendMessageDelayed(msg, delayMillis);
        }

        public Lock readBegin() {
            Lock readLock = lock.readLock();
            readLock.lock();
            return readLock;
        }

        public void readEnd(Lock lock) {
            // Must be the lock returned by readBegin, released on the same thread. A read lock
            // released by a non-holder throws IllegalMonitorStateException.
            lock.unlock();
        }

        public void restartTask(T task) {
            Message msg = new Message();
            msg.what = MSG_TASK_RESTART;
            msg.obj = task;
            sendMessage(msg);
        }
    }
}
