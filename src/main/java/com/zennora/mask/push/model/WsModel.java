package com.zennora.mask.push.model;

import com.zennora.mask.comm.mvp.RequestCallBack;
import com.zennora.mask.push.bean.Balance;

import io.reactivex.disposables.b;
import io.reactivex.k;

public interface WsModel {
    b getWebSocketUrl(String sn, RequestCallBack<Balance> callBack);

    k<Balance> getWebSocketUrl(String sn);
}
