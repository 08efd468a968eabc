package com.zennora.mask.comm.model;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.zennora.mask.comm.bean.Comment;
import com.zennora.mask.comm.bean.Feed;
import com.zennora.mask.comm.bean.LocalComment;
import com.zennora.mask.comm.bean.LocalFeedBrief;
import com.zennora.mask.comm.mvp.RequestCallBack;
import com.zennora.mask.comm.task.AbstractTask;

import io.reactivex.disposables.Disposable;

import java.util.List;

public interface IPublishModel extends IProvider {

    /**
     * publishFeed and publishFeedComment take local items; the getters list items still being
     * published.
     */
    void publishFeed(LocalFeedBrief brief);

    void publishFeedComment(LocalComment localComment);

    List<LocalFeedBrief> getPublishingFeeds();

    List<LocalComment> getPublishingComments();

    /**
     * Posts a feed with image links and coordinates given as strings; the result goes to callBack.
     */
    Disposable postFeed(String UUID, String topicName, List<String> imgLinks,
                        String longitude, String latitude, RequestCallBack<Feed> callBack);

    Disposable postFeedComment(String feedId, String content, String replayId, RequestCallBack<Comment> callBack);

    /** Whether an unfinished task for the TaskData with this id is queued. */
    boolean hasTask(String dataId);

    /** Queues a task of another module (e.g. a chat message) in the publish scheduler. */
    void addTask(AbstractTask task);
}
