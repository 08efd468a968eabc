/*
 * ARouter-registered provider that builds the PublishApi from the shared Retrofit instance.
 */
package com.zennora.mask.publish.repository;

import android.content.Context;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.zennora.mask.comm.network.RetrofitManager;

@Route(path = "/publish/repo/publish")
public class PublishRepoImpl implements PublishRepo {
    /**
     * Null until init runs; ARouter calls init when it first creates this provider.
     */
    private PublishApi publishApi;

    @Override
    public PublishApi getPublishApi() {
        return publishApi;
    }

    @Override
    public void init(Context context) {
        RetrofitManager retrofitManager = ARouter.getInstance().navigation(RetrofitManager.class);
        publishApi = retrofitManager.getBaseRetrofit().create(PublishApi.class);
    }
}
