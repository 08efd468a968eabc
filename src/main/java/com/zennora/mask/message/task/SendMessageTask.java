/*
 * Works as a PublishTask. run either hands a local voice file to processFiles, whose
 * onProcessFiles callback swaps the path for the uploaded address and then posts, or posts
 * directly. post serializes the content and sends it through the MessageApi from ARouter. On a
 * response it marks the stored entity and the LocalMessage as state 0 and finishes the task; a
 * serialization or request error goes to setError with the try count.
 */
package com.zennora.mask.message.task;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.zennora.mask.comm.bean.Audio;
import com.zennora.mask.comm.json.JSONFormatException;
import com.zennora.mask.comm.json.JSONToBeanHandler;
import com.zennora.mask.comm.mvp.EmptyRequestCallBack;
import com.zennora.mask.comm.mvp.ObservableTransformerUtils;
import com.zennora.mask.message.bean.MessageBean;
import com.zennora.mask.message.db.MessageDbFactory;
import com.zennora.mask.message.db.entity.MessageEntity;
import com.zennora.mask.message.db.greendao.MessageEntityDao;
import com.zennora.mask.message.repository.MessageRepo;
import com.zennora.mask.message.sync.bean.PushBean;
import com.zennora.mask.message.task.bean.LocalMessage;
import com.zennora.mask.publish.bean.PublishContent;
import com.zennora.mask.publish.model.task.PublishTask;

import java.util.Collections;
import java.util.List;

/**
 * Posts one chat message to its thread (POST chat/{mtd}), a recorded voice uploaded first; on
 * success the stored message and the LocalMessage become sent (state 0). Progress reaches the screen through the task's RxBus posts.
 */
public class SendMessageTask extends PublishTask<LocalMessage> {

    public SendMessageTask(LocalMessage data) {
        super(data);
    }

    /** A voice recorded here is uploaded first; its uploaded address then goes with the message. */
    @Override
    protected void run(final int tryCount) {
        // A url that does not start with "http" is taken as a local recording and uploaded; one
        // that does is posted at once.
        if (data.getContent() instanceof MessageBean.MessageVoice
                && !((MessageBean.MessageVoice) data.getContent()).getUrl().startsWith("http")) {
            MessageBean.MessageVoice voice = (MessageBean.MessageVoice) data.getContent();
            Audio audio = new Audio();
            audio.setU(voice.getUrl());
            audio.setD(voice.getDuration());
            // The audio carries the local path and duration; the upload result comes back through
            // onProcessFiles.
            processFiles(tryCount, Collections.singletonList(new PublishContent(PublishContent.TYPE_AUDIO, audio, voice.getUrl())));
        } else {
            post(tryCount);
        }
    }

    @Override
    protected void onProcessFiles(int runId, List<String> medias, String audio) {
        ((MessageBean.MessageVoice) data.getContent()).setUrl(JSON.parseObject(audio, Audio.class).getU());
        // runId is passed on as the try count, so any error counts against this same try.
        post(runId);
    }

    private void post(final int tryCount) {
        final String content;
        try {
            // Serialized once and used both for the request and for the stored entity.
            content = JSONToBeanHandler.toJsonString(data.getContent());
        } catch (JSONFormatException e) {
            // Content that cannot be serialized ends this try with its error before any request is
            // made.
            setError(tryCount, e.getMessage());
            return;
        }
        ObservableTransformerUtils.defaultHttpResultCallback(ARouter.getInstance().navigation(MessageRepo.class)
                        .getMessageApi().sendMessage(data.getMtd(), data.getContentType(), content),
                new EmptyRequestCallBack<PushBean>() {
                    @Override
                    public void onResponse(PushBean push) {
                        MessageEntityDao dao = MessageDbFactory.Companion.create().getMessageEntityDao();
                        // Found by the LocalMessage's id; with no stored entity the database write
                        // is skipped, but the LocalMessage is still marked sent and the task
                        // finished.
                        MessageEntity entity = dao.load(data.getId());
                        if (entity != null) {
                            entity.setState(0);
                            // After an upload, the stored content holds the uploaded voice url
                            // instead of the local path.
                            entity.setContent(content);
                            dao.update(entity);
                        }
                        data.setState(0);
                        setFinished();
                    }

                    @Override
                    public void onRequestError(String message) {
                        // The request's error text ends this try through setError.
                        setError(tryCount, message);
                    }
                });
    }

}
