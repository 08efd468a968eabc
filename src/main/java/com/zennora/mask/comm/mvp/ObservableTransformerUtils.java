/*
 * Wraps RxJava streams for presenters so that work is subscribed and disposed on the io scheduler
 * and results arrive on the Android main thread. defaultCallback subscribes at once and routes the
 * stream's lifecycle to a RequestCallBack: onRequestStart on subscribe, onFinish when the stream
 * completes or errors, then onResponse for each item or onRequestError with a message.
 * defaultHttpResultCallback first unwraps HttpResult values with HttpResultFunc and then follows
 * the same path.
 */
package com.zennora.mask.comm.mvp;

import com.zennora.mask.comm.network.HttpResult;
import com.zennora.mask.comm.network.HttpResultFunc;
import com.zennora.mask.comm.rx.ExceptionConsumer;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * 统一处理数据
 */

public class ObservableTransformerUtils {


    /**
     * Reusable transformer for compose; it applies the same thread switch as defaultCallback
     * without subscribing.
     */
    public static <T> ObservableTransformer<T, T> defaultSchedulers() {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> source) {
                return source.unsubscribeOn(Schedulers.io()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
            }
        };
    }

    public static <T> Disposable defaultHttpResultCallback(Observable<HttpResult<T>> observable, final RequestCallBack<T> requestCallBack) {
        return defaultCallback(observable.map(new HttpResultFunc<T>()), requestCallBack);
    }

    /**
     * The returned Disposable lets the caller cancel the request; a null callback is allowed and
     * makes every hook a no-op.
     */
    public static <T> Disposable defaultCallback(Observable<T> observable, final RequestCallBack<T> requestCallBack) {

        return observable.unsubscribeOn(Schedulers.io()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public final void accept(Disposable disposable) throws Exception {
                        //请求开始
                        if (requestCallBack != null) {
                            requestCallBack.onRequestStart(disposable);
                        }
                    }
                }).doOnTerminate(new Action() {

                    // doOnTerminate runs before the terminal event reaches the subscriber, so
                    // onFinish comes before onRequestError, and it does not run when the
                    // subscription is disposed.
                    @Override
                    public final void run() throws Exception {
                        //请求结束
                        if (requestCallBack != null) {
                            requestCallBack.onFinish();
                        }
                    }
                }).subscribe(new Consumer<T>() {
                    @Override
                    public final void accept(T t) throws Exception {
                        if (requestCallBack != null) {
                            requestCallBack.onResponse(t);
                        }
                    }
                }, new ExceptionConsumer() {
                    // Errors arrive here already turned into a message string by
                    // ExceptionConsumer.
                    @Override
                    public final void accept(String s) {
                        if (requestCallBack != null) {
                            requestCallBack.onRequestError(s);
                        }
                    }
                });
    }
}
