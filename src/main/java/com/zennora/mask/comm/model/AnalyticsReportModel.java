/*
 * Router-provided contract for reporting user behaviour and service events; each call starts a
 * request, returns its Disposable and delivers the outcome to the callback.
 */
package com.zennora.mask.comm.model;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.zennora.mask.comm.mvp.RequestCallBack;

import io.reactivex.disposables.Disposable;

import java.util.Map;

public interface AnalyticsReportModel extends IProvider {
    Disposable analyticsBehavior(String action,String page,String trigger,String time,String params, RequestCallBack<Void> callBack);

    /**
     * The two analyticsReport overloads differ only by the operator argument.
     */
    Disposable analyticsReport(String serviceId,String eventId,String operator,Map<String,String> content, RequestCallBack<Void> requestCallBack);

    Disposable analyticsReport(String serviceId,String eventId, Map<String,String> content, RequestCallBack<Void> requestCallBack);
}
