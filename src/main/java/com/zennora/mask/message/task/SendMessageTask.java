package com.zennora.mask.message.task;

import com.alibaba.android.arouter.launcher.ARouter;
import com.zennora.mask.comm.json.JSONFormatException;
import com.zennora.mask.comm.json.JSONToBeanHandler;
import com.zennora.mask.comm.mvp.EmptyRequestCallBack;
import com.zennora.mask.comm.mvp.ObservableTransformerUtils;
import com.zennora.mask.message.db.MessageDbFactory;
import com.zennora.mask.message.db.entity.MessageEntity;
import com.zennora.mask.message.db.greendao.MessageEntityDao;
import com.zennora.mask.message.repository.MessageRepo;
import com.zennora.mask.message.sync.bean.PushBean;
import com.zennora.mask.message.task.bean.LocalMessage;
import com.zennora.mask.publish.model.task.PublishTask;

import java.util.List;

/**
 * Posts one chat message to its thread (POST chat/{mtd}); on success the stored message and the
 * LocalMessage become sent (state 0). Progress reaches the screen through the task's RxBus posts.
 */
public class SendMessageTask extends PublishTask<LocalMessage> {

    public SendMessageTask(LocalMessage data) {
        super(data);
    }

    @Override
    protected void run(final int tryCount) {
        String content;
        try {
            content = JSONToBeanHandler.toJsonString(data.getContent());
        } catch (JSONFormatException e) {
            setError(tryCount, e.getMessage());
            return;
        }
        ObservableTransformerUtils.defaultHttpResultCallback(ARouter.getInstance().navigation(MessageRepo.class)
                        .getMessageApi().sendMessage(data.getMtd(), data.getContentType(), content),
                new EmptyRequestCallBack<PushBean>() {
                    @Override
                    public void onResponse(PushBean push) {
                        MessageEntityDao dao = MessageDbFactory.Companion.create().getMessageEntityDao();
                        MessageEntity entity = dao.load(data.getId());
                        if (entity != null) {
                            entity.setState(0);
                            dao.update(entity);
                        }
                        data.setState(0);
                        setFinished();
                    }

                    @Override
                    public void onRequestError(String message) {
                        setError(tryCount, message);
                    }
                });
    }

    /** A chat message has no files to upload. */
    @Override
    protected void onProcessFiles(int runId, List<String> medias, String audio) {
    }
}
