package com.zennora.mask.comm.mvp.contract;

import android.support.v7.app.AppCompatActivity;

import io.reactivex.disposables.Disposable;

/**
 * presenter代理接口
 */
public interface IPresenterDelegate<V extends IViewDelegate> {
    /**
     * 设置IViewDelegate
     *
     * @param viewDelegate
     */
    void setViewDelegate(V viewDelegate);

    /**
     * 返回IViewDelegate
     *
     * @param
     * @return
     */
    V getViewDelegate();

    /**
     * 返回presenter对应的activity
     *
     * @return
     */
    AppCompatActivity asActivity();

    /**
     * 网络请求开始时被调用
     */
    void onRequestStart(String dialogTag, Disposable disposable);

    /**
     * 网络请求结束时被调用
     */
    void onFinish(String dialogTag);


    /**
     * 数据请求时有错误发生
     *
     * @param msg
     */
    void onRequestError(String dialogTag, String msg);
}
