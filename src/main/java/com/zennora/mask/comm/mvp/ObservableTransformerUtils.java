package com.zennora.mask.comm.mvp;

import com.zennora.mask.comm.network.HttpResult;
import com.zennora.mask.comm.network.HttpResultFunc;
import com.zennora.mask.comm.rx.ExceptionConsumer;

import io.reactivex.c.a;
import io.reactivex.c.g;
import io.reactivex.disposables.b;
import io.reactivex.k;
import io.reactivex.p;
import io.reactivex.q;

/**
 * 统一处理数据
 */

public class ObservableTransformerUtils {


    /**
     * Subscription and disposal run on one scheduler, and results are observed on the scheduler
     * given to observeOn.
     */
    public static <T> q<T, T> defaultSchedulers() {
        return new q<T, T>() {
            @Override
            public p<T> apply(k<T> source) {
                return source.unsubscribeOn(io.reactivex.f.a.b()).subscribeOn(io.reactivex.f.a.b()).observeOn(io.reactivex.a.b.a.a());
            }
        };
    }

    /**
     * The HttpResult is unwrapped first, so a failed server result arrives through onRequestError,
     * not onResponse.
     */
    public static <T> b defaultHttpResultCallback(k<HttpResult<T>> observable, final RequestCallBack<T> requestCallBack) {
        return defaultCallback(observable.map(new HttpResultFunc<T>()), requestCallBack);
    }

    /**
     * A null requestCallBack is allowed, and then the stream still runs with no callbacks. The
     * returned disposable lets the caller cancel the request.
     */
    public static <T> b defaultCallback(k<T> observable, final RequestCallBack<T> requestCallBack) {

        return observable.unsubscribeOn(io.reactivex.f.a.b()).subscribeOn(io.reactivex.f.a.b()).observeOn(io.reactivex.a.b.a.a())
                .doOnSubscribe(new g<b>() {
                    @Override
                    public final void accept(b disposable) throws Exception {
                        //请求开始
                        if (requestCallBack != null) {
                            requestCallBack.onRequestStart(disposable);
                        }
                    }
                }).doOnTerminate(new a() {

                    // doOnTerminate fires before the terminal event is passed on. On error
                    // onFinish therefore runs before onRequestError, and on success it runs after
                    // onResponse. Disposing the request calls neither.
                    @Override
                    public final void run() throws Exception {
                        //请求结束
                        if (requestCallBack != null) {
                            requestCallBack.onFinish();
                        }
                    }
                }).subscribe(new g<T>() {
                    @Override
                    public final void accept(T t) throws Exception {
                        if (requestCallBack != null) {
                            requestCallBack.onResponse(t);
                        }
                    }
                }, new ExceptionConsumer() {
                    @Override
                    public final void accept(String s) {
                        if (requestCallBack != null) {
                            requestCallBack.onRequestError(s);
                        }
                    }
                });
    }
}
