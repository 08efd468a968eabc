/*
 * Two ways to fetch the web socket lookup result: with a callback, or as an Observable.
 */
package com.zennora.mask.push.model;

import com.zennora.mask.comm.mvp.RequestCallBack;
import com.zennora.mask.push.bean.Balance;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;

public interface WsModel {
    Disposable getWebSocketUrl(String atn, RequestCallBack<Balance> callBack);

    Observable<Balance> getWebSocketUrl(String atn);
}
