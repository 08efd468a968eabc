/*
 * Forwards request start, finish and error to the presenter delegate with an empty dialog tag,
 * leaving onResponse to subclasses; with a null delegate these three calls do nothing.
 */
package com.zennora.mask.comm.mvp;

import com.zennora.mask.comm.mvp.contract.IPresenterDelegate;

import io.reactivex.disposables.Disposable;

/**
 * 通用请求回调
 *
 * @param <T>
 */
public abstract class CommonRequestCallBack<T> implements RequestCallBack<T> {

    private IPresenterDelegate mPresenterDelegate;

    public CommonRequestCallBack(IPresenterDelegate presenterDelegate) {
        mPresenterDelegate = presenterDelegate;
    }

    @Override
    public void onFinish() {
        if(mPresenterDelegate!=null){
            // The same empty tag is passed in all three calls, so the delegate cannot tell these
            // requests apart by tag.
            mPresenterDelegate.onFinish("");
        }
    }

    @Override
    public void onRequestError(String message) {
        if(mPresenterDelegate!=null){
            mPresenterDelegate.onRequestError("",message);
        }
    }

    @Override
    public void onRequestStart(Disposable disposable) {
        if(mPresenterDelegate!=null){
            mPresenterDelegate.onRequestStart("",disposable);
        }
    }
}
