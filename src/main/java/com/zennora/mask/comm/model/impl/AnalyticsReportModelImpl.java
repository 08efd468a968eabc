/*
 * Reports behaviour and service events through a CommApi built in the constructor from the
 * RetrofitManager provider's base Retrofit, so the object works as soon as it is created and init
 * has nothing to do. Each method only builds the request Observable and passes it, with the
 * callback, to ObservableTransformerUtils.defaultHttpResultCallback. That call subscribes and
 * returns the Disposable that lets the caller cancel.
 */
package com.zennora.mask.comm.model.impl;

import android.content.Context;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.zennora.mask.comm.model.AnalyticsReportModel;
import com.zennora.mask.comm.mvp.ObservableTransformerUtils;
import com.zennora.mask.comm.mvp.RequestCallBack;
import com.zennora.mask.comm.network.HttpResult;
import com.zennora.mask.comm.network.RetrofitManager;
import com.zennora.mask.comm.repository.CommApi;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;

import java.util.Map;

@Route(path = "/base/analytics/report")
public class AnalyticsReportModelImpl implements AnalyticsReportModel {

    private CommApi mCommApi;

    public AnalyticsReportModelImpl() {
        mCommApi = ARouter.getInstance()
                .navigation(RetrofitManager.class).getBaseRetrofit()
                .create(CommApi.class);
    }

    @Override
    public void init(Context context) {

    }

    @Override
    public Disposable analyticsBehavior(String action, String page, String trigger, String time, String params, RequestCallBack<Void> callBack) {
        // All five strings reach the API unchanged; any formatting of time or params is up to the
        // caller.
        Observable<HttpResult<Void>> observable = mCommApi.postAnalyticsBehavior(action, page, trigger, time, params);
        return ObservableTransformerUtils.defaultHttpResultCallback(observable, callBack);
    }

    @Override
    public Disposable analyticsReport(String serviceId, String eventId, String operator, Map<String, String> content, RequestCallBack<Void> requestCallBack) {
        // Goes to the CommApi postAnalyticsReport overload that takes operator; the overload below
        // calls the one without it.
        Observable<HttpResult<Void>> observable = mCommApi.postAnalyticsReport(serviceId, eventId, operator, content);
        return ObservableTransformerUtils.defaultHttpResultCallback(observable, requestCallBack);
    }

    @Override
    public Disposable analyticsReport(String serviceId, String eventId, Map<String, String> content, final RequestCallBack<Void> requestCallBack) {
        Observable<HttpResult<Void>> observable = mCommApi.postAnalyticsReport(serviceId, eventId, content);
        return ObservableTransformerUtils.defaultHttpResultCallback(observable, requestCallBack);
    }
}
