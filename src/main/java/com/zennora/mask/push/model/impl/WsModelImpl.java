/*
 * Fetches the web socket lookup result through a Retrofit WsApi obtained from the RetrofitManager
 * service via ARouter. The callback form hands the raw HttpResult stream to a shared helper and
 * returns its Disposable; the Observable form maps each HttpResult<Balance> through HttpResultFunc
 * to a Balance.
 */
package com.zennora.mask.push.model.impl;

import com.alibaba.android.arouter.launcher.ARouter;
import com.zennora.mask.comm.mvp.ObservableTransformerUtils;
import com.zennora.mask.comm.mvp.RequestCallBack;
import com.zennora.mask.comm.network.HttpResultFunc;
import com.zennora.mask.comm.network.RetrofitManager;
import com.zennora.mask.push.bean.Balance;
import com.zennora.mask.push.model.WsModel;
import com.zennora.mask.push.repository.WsApi;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;

public class WsModelImpl implements WsModel {

    private WsApi mWsApi;

    public WsModelImpl() {
        // Built once per instance from the web socket Retrofit client.
        mWsApi = ARouter.getInstance().navigation(RetrofitManager.class).getWSRetrofit().create(WsApi.class);
    }

    @Override
    public Disposable getWebSocketUrl(String atn, RequestCallBack<Balance> callBack) {
        return ObservableTransformerUtils.defaultHttpResultCallback(mWsApi.getWebSocketUrl(atn), callBack);
    }

    @Override
    public Observable<Balance> getWebSocketUrl(String atn) {
        return mWsApi.getWebSocketUrl(atn).map(new HttpResultFunc<>());
    }

}
