/*
 * Publish model registered with the router: it queues feed and comment publish tasks on one shared
 * scheduler and forwards direct post calls to the publish API. init must run first, because it
 * creates both the API handle and the scheduler that every other method uses. Queue queries take
 * the scheduler's read lock, walk its task list, and release the lock before returning a newly
 * built list. Enqueuing first looks for a task already holding the same data object, so
 * resubmitting restarts a failed task instead of queueing a duplicate.
 */
package com.zennora.mask.publish.model.impl;

import android.content.Context;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.zennora.mask.comm.bean.Comment;
import com.zennora.mask.comm.bean.Feed;
import com.zennora.mask.comm.bean.LocalComment;
import com.zennora.mask.comm.bean.LocalFeedBrief;
import com.zennora.mask.comm.model.IPublishModel;
import com.zennora.mask.comm.mvp.ObservableTransformerUtils;
import com.zennora.mask.comm.mvp.RequestCallBack;
import com.zennora.mask.comm.task.AbstractTask;
import com.zennora.mask.comm.task.ITaskData;
import com.zennora.mask.comm.task.TaskData;
import com.zennora.mask.comm.task.TaskScheduler;
import com.zennora.mask.publish.model.task.FeedCommentTask;
import com.zennora.mask.publish.model.task.FeedTask;
import com.zennora.mask.publish.model.task.PublishTask;
import com.zennora.mask.publish.repository.PublishApi;
import com.zennora.mask.publish.repository.PublishRepo;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;

@Route(path = "/publish/model/publish")
public class PublishModelImpl implements IPublishModel {
    private PublishApi mPublishApi;
    private TaskScheduler<PublishTask> mScheduler;

    @Override
    public void init(Context context) {
        mPublishApi = ARouter.getInstance().navigation(PublishRepo.class).getPublishApi();
        mScheduler = new TaskScheduler<>();
    }

    @Override
    public List<LocalFeedBrief> getPublishingFeeds() {
        // The read lock is held while the task list is walked and released just before returning;
        // callers get a new list rather than the scheduler's.
        Lock lock = mScheduler.readBegin();
        List<PublishTask> tasks = mScheduler.getTasksLocked(lock);
        List<LocalFeedBrief> results = new ArrayList<>();
        for (PublishTask task : tasks) {
            // Only tasks not yet marked finished are reported, each as its local feed data.
            if (task.isFinished() == false) {
                if (task instanceof FeedTask) {
                    FeedTask feedTask = (FeedTask) task;
                    results.add(feedTask.getData());

                }
            }
        }
        mScheduler.readEnd(lock);
        return results;
    }

    @Override
    public List<LocalComment> getPublishingComments() {
        Lock lock = mScheduler.readBegin();
        List<PublishTask> tasks = mScheduler.getTasksLocked(lock);
        List<LocalComment> results = new ArrayList<>();
        for (PublishTask task : tasks) {
            if (task.isFinished() == false) {
                if (task instanceof FeedCommentTask) {
                    FeedCommentTask feedTask = (FeedCommentTask) task;
                    results.add(feedTask.getData());

                }
            }
        }
        mScheduler.readEnd(lock);
        return results;
    }

    /**
     * Matches by object identity, not equality: only the very same data instance counts as
     * existing. A matching task in error state is restarted while the read lock is still held, and
     * the result is true even when the match has already finished.
     */
    private boolean checkExistTask(ITaskData taskData) {
        Lock lock = mScheduler.readBegin();
        List<PublishTask> tasks = mScheduler.getTasksLocked(lock);
        boolean result = false;
        for (PublishTask task: tasks) {
            if (task.getData() == taskData) {
                result = true;
                if (task.isError()) {
                    mScheduler.restartTask(task);
                }
            }
        }
        mScheduler.readEnd(lock);
        return result;
    }

    @Override
    public void publishFeed(LocalFeedBrief feed) {
        if (checkExistTask(feed) == false) {
            FeedTask task = new FeedTask(feed);
            mScheduler.addTask(task);
        }
    }

    @Override
    public void publishFeedComment(LocalComment comment) {
        if (checkExistTask(comment) == false) {
            FeedCommentTask commentTask = new FeedCommentTask(comment);
            mScheduler.addTask(commentTask);
        }
    }

    @Override
    public Disposable postFeed(String topicUid, String content, List<String> medias, String video, String audio, RequestCallBack<Feed> callBack) {
        return ObservableTransformerUtils.defaultHttpResultCallback(mPublishApi.postFeed(topicUid, content, medias, video, audio), callBack);
    }

    @Override
    public Disposable postFeedComment(String feed, String content, String audio, RequestCallBack<Comment> callBack) {
        return ObservableTransformerUtils.defaultHttpResultCallback(mPublishApi.postFeedComment(feed, content, audio, null), callBack);
    }

    @Override
    public boolean hasTask(String dataId) {
        Lock lock = mScheduler.readBegin();
        boolean result = false;
        for (PublishTask task : mScheduler.getTasksLocked(lock)) {
            if (!task.isFinished() && task.getData() instanceof TaskData
                    && ((TaskData) task.getData()).getDataId().equals(dataId)) {
                result = true;
            }
        }
        mScheduler.readEnd(lock);
        return result;
    }

    @Override
    public void addTask(AbstractTask task) {
        if (checkExistTask(task.getData()) == false) {
            // The cast requires the caller to pass a PublishTask; any other AbstractTask subclass
            // throws ClassCastException here.
            mScheduler.addTask((PublishTask) task);
        }
    }
}
