/*
 * Sends analytics through an AnalyticsApi built from the RetrofitManager provider's analytics
 * Retrofit. An immediate event is posted as a UTF-8 JSON body. A batch file is read whole,
 * zlib-compressed by ZipUtil and posted as an octet stream. Both paths map the server reply to
 * true, so a subscriber gets true once a request has gone through.
 */
package com.zennora.mask.comm.model.impl;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.zennora.mask.analytics.util.ZipUtil;
import com.zennora.mask.comm.model.AnalyticsModel;
import com.zennora.mask.comm.network.RetrofitManager;
import com.zennora.mask.comm.repository.AnalyticsApi;

import io.reactivex.functions.Function;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.apache.commons.io.IOUtils;

/**
 * 描述：AnalyticsModelImpl
 */
@Route(path = "/base/analytics/model")
public class AnalyticsModelImpl implements AnalyticsModel {

    private AnalyticsApi analyticsApi;

    /**
     * The API is built from the analytics Retrofit when the object is constructed; init does
     * nothing.
     */
    public AnalyticsModelImpl() {
        analyticsApi = ARouter.getInstance()
                .navigation(RetrofitManager.class).getAnalyticsRetrofit()
                .create(AnalyticsApi.class);
    }

    @Override
    public void init(Context context) {

    }

    /**
     * model is sent as the raw JSON text of the body; it is not parsed or checked here.
     */
    @Override
    public Observable<Boolean> requestImmediate(String serviceId, final String model) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=UTF-8"), model);
        return analyticsApi.events(serviceId, body)
                .map(new Function<Void, Boolean>() {
                    @Override
                    public Boolean apply(Void aVoid) throws Exception { //返回成功
                        return true;
                    }
                });
    }

    /**
     * Reading and compressing run synchronously on the calling thread when this method is called,
     * not when the Observable is subscribed.
     */
    @Override
    public Observable<Boolean> requestUploadFile(String serviceId, File realFile) {
        FileInputStream fis = null;
        byte[] data = null;
        try {
            fis = new FileInputStream(realFile);
            byte[] bytes = IOUtils.toByteArray(fis);
            data = ZipUtil.zLib(bytes);
        } catch (IOException e) {
            // An IOException is only printed; data then stays null, and the empty-data branch
            // below reports success.
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // A missing, unreadable or empty result is treated as already uploaded: true is emitted
        // without any network call, so callers move on, for example to delete the file.
        if (data == null || data.length == 0) {
            return Observable.create(new ObservableOnSubscribe<Boolean>() {
                @Override
                public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                    e.onNext(true); //相当于上传成功
                    e.onComplete();
                }
            });
        }
        // The compressed bytes are sent, not the original file contents.
        RequestBody body = RequestBody.create(MediaType.parse("application/octet-stream"), data);
        return analyticsApi.eventsBatch(serviceId, body).map(new Function<Void, Boolean>() {
            @Override
            public Boolean apply(Void aVoid) throws Exception {
                return true;
            }
        });
    }

}
