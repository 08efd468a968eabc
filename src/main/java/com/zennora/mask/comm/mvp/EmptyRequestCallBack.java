/*
 * No-op start, finish and error hooks, so a subclass only has to implement onResponse.
 */
package com.zennora.mask.comm.mvp;

import io.reactivex.disposables.Disposable;

/**
 * 默认为空实现的请求回调
 * @param <T>
 */
public abstract class EmptyRequestCallBack<T> implements RequestCallBack<T>{

    @Override
    public void onFinish() {

    }

    @Override
    public void onRequestError(String message) {

    }

    @Override
    public void onRequestStart(Disposable disposable) {

    }
}
