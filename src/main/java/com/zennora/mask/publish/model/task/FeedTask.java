/*
 * Publishes one locally created feed as a task. The constructor turns each photo and then the
 * audio clip into upload entries; run uploads them through the shared PublishTask flow, or posts
 * immediately when there are none. On a successful post the server's topic, uid, vote fields and
 * creation time are copied back into the local feed before the task is marked finished; a request
 * error marks the run failed.
 */
package com.zennora.mask.publish.model.task;

import com.zennora.mask.comm.bean.Feed;
import com.zennora.mask.comm.bean.LocalFeedBrief;
import com.zennora.mask.comm.bean.Photo;
import com.zennora.mask.comm.mvp.EmptyRequestCallBack;
import com.zennora.mask.publish.bean.PublishContent;

import java.util.ArrayList;
import java.util.List;

public class FeedTask extends PublishTask<LocalFeedBrief> {

    List<PublishContent> list = new ArrayList<>();

    public FeedTask(LocalFeedBrief feed) {
        super(feed);

        // Order is photos first, then audio: a feed with two photos and a clip gives three entries
        // and three uploaded file names.
        List<Photo> photo = data.getPhoto();
        if (photo != null) {
            for (Photo pic : photo) {
                PublishContent content = new PublishContent(PublishContent.TYPE_IMAGE,
                        pic, pic.getU());
                list.add(content);
            }
        }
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
            postFeed(runId, data.getTopic() == null ? null : data.getTopic().getUid(), data.getContent(), null, null);
        }
    }

    private void postFeed(final int runId, String topicUid, String content, List<String> medias, String audio) {
        // The video argument is always null from this task.
        publishModel.postFeed(topicUid, content, medias, null, audio, new EmptyRequestCallBack<Feed>() {
            @Override
            public void onRequestError(String msg) {
                super.onRequestError(msg);
                setError(runId, msg);
            }

            @Override
            public void onResponse(Feed response) {
                data.setTopic(response.getTopic());
                data.setUid(response.getUid());
                data.setVote(response.getVote());
                data.setVoteCount(response.getVoteCount());
                data.setCreatedTime(response.getCreatedTime());
                setFinished();
            }
        });
    }

    @Override
    protected void onProcessFiles(final int runId, List<String> medias, String audio) {
        postFeed(runId, data.getTopic() == null ? null : data.getTopic().getUid(), data.getContent(), medias, audio);
    }

}
