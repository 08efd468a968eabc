/*
 * Turns each received push message into a notification and, for four social message types, stores
 * it in the push database and broadcasts a change. dispatcher walks the batch in order and calls
 * processNotify per item; processNotify always posts the notification first, then calls savePush
 * only for follow, comment, feed-like and comment-like types. savePush runs a small RxJava chain
 * that converts the bean to an entity, inserts it, and on success sends a PushConfig.NOTIFY_BC
 * broadcast through the context given to the constructor.
 */
package com.zennora.mask.push.dispatch;

import android.content.Context;
import android.content.Intent;

import com.zennora.mask.comm.json.JSONFormatException;
import com.zennora.mask.comm.json.JSONToBeanHandler;
import com.zennora.mask.comm.util.AppLog;
import com.zennora.mask.push.bean.PushBean;
import com.zennora.mask.push.config.PushConfig;
import com.zennora.mask.push.db.entity.PushEntity;
import com.zennora.mask.push.model.PushDbModel;
import com.zennora.mask.push.model.impl.PushDbModelImpl;
import com.zennora.mask.push.util.NotificationUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class MessageDispatcher implements IDispatcher {

    private static final String TAG = "ljj_" + MessageDispatcher.class.getSimpleName();

    private PushDbModel pushModel = new PushDbModelImpl();

    private Context context;

    public MessageDispatcher(Context context) {
        this.context = context;
    }

    /**
     * A JSON formatting failure is only printed, so the notification below is still posted.
     */
    private void processNotify(PushBean pushBean) {
        try {
            JSONToBeanHandler.toJsonString(pushBean);
        } catch (JSONFormatException e) {
            e.printStackTrace();
        }

        NotificationUtil.pushNotify(pushBean);

        // Other push types are shown as notifications but are never saved or broadcast.
        if (PushBean.SYS_MESSAGE_TYPE_FOLLOW == pushBean.getPushType() || PushBean.SYS_MESSAGE_TYPE_COMMENT == pushBean.getPushType()
                || PushBean.SYS_MESSAGE_TYPE_LIKE_FEED == pushBean.getPushType() || PushBean.SYS_MESSAGE_TYPE_LIKE_COMMENT == pushBean.getPushType()) {
            savePush(pushBean);
        }

    }

    private void savePush(PushBean pushBean) {
        // The emitted Long is the row id from pushModel.create; it is ignored, and only a
        // successful insert leads to the broadcast.
        Observable.just(pushBean).map(new Function<PushBean, PushEntity>() {
            @Override
            public PushEntity apply(PushBean pushBean) throws Exception {
                return PushBean.createPushEntity(pushBean);
            }
        }).map(new Function<PushEntity, Long>() {
            @Override
            public Long apply(PushEntity pushEntity) throws Exception {
                return pushModel.create(pushEntity);
            }
        }).observeOn(Schedulers.io())//指定订阅者的工作线程
                .subscribeOn(AndroidSchedulers.mainThread())//指定主线程执行上游的转换与存储
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        Intent intent = new Intent(PushConfig.NOTIFY_BC);
                        context.sendBroadcast(intent);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Any failure in conversion or insert ends here with a log line, and no
                        // broadcast is sent.
                        AppLog.e(TAG, throwable.getMessage());
                    }
                });
    }

    @Override
    public void dispatcher(List<PushBean> pushBeanList) {
        // A null or empty list does nothing.
        if (pushBeanList != null && !pushBeanList.isEmpty()) {
            for (PushBean pushBean : pushBeanList) {
                processNotify(pushBean);
            }
        }
    }

}
