package com.zennora.mask.comm.mvp;

import io.reactivex.disposables.Disposable;

/**
 * 网络请求回调
 */

public interface RequestCallBack<T> {
    /**
     * 请求数据成功后回调
     */
    void onResponse(T data);

    /**
     * 请求结束后的回调
     */
    void onFinish();

    /**
     * 请求出错时的回调
     *
     * @param message
     */
    void onRequestError(String message);

    /**
     * 网络请求开始时被调用
     */
    void onRequestStart(Disposable disposable);


}
