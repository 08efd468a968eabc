/*
 * Publishes one locally created comment as a task: a comment with an audio clip uploads that file
 * first through the shared PublishTask flow and then posts with the resulting audio JSON, while a
 * comment without audio posts straight away. Either path ends with setFinished after copying the
 * server's uid and creation time into the local comment, or with setError for that run.
 */
package com.zennora.mask.publish.model.task;

import com.orhanobut.logger.Logger;
import com.zennora.mask.comm.bean.Comment;
import com.zennora.mask.comm.bean.LocalComment;
import com.zennora.mask.comm.mvp.EmptyRequestCallBack;
import com.zennora.mask.publish.bean.PublishContent;

import java.util.ArrayList;
import java.util.List;

public class FeedCommentTask extends PublishTask<LocalComment> {

    List<PublishContent> list = new ArrayList<>();

    public FeedCommentTask(LocalComment comment) {
        super(comment);
        setRetry(false);
        // Audio is the only attachment a comment carries, so the list holds zero or one entry.
        if (data.getAudio() != null) {
            PublishContent content = new PublishContent(PublishContent.TYPE_AUDIO,
                    data.getAudio(), data.getAudio().getU());
            list.add(content);
        }
    }

    @Override
    public void run(int runId) {
        if (list.size() > 0) {
            processFiles(runId, list);
        } else {
            postFeedComment(runId, data.getFeedId(), data.getContent(), null);
        }
    }


    private void postFeedComment(final int runId, String topicUid, String content, String audio) {
        publishModel.postFeedComment(topicUid, content, audio, new EmptyRequestCallBack<Comment>() {
            @Override
            public void onRequestError(String msg) {
                super.onRequestError(msg);
                setError(runId, msg);
                Logger.d((Object) "xxx post feed comment failed and change the status to failed and add it back to the end of the queue");
            }

            @Override
            public void onResponse(Comment response) {
                data.setUid(response.getUid());
                data.setCreatedTime(response.getCreatedTime());
                setFinished();
            }
        });
    }

    @Override
    protected void onProcessFiles(final int runId, List<String> medias, String audio) {
        postFeedComment(runId, data.getFeedId(), data.getContent(), audio);
    }

}
