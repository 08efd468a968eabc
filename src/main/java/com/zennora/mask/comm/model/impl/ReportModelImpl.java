/*
 * Fetches comment-report options and submits comment reports through the CommApi held by the
 * CommRepo provider. HttpResultFunc unwraps each HttpResult so that subscribers get the payload
 * directly.
 */
package com.zennora.mask.comm.model.impl;

import android.content.Context;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.zennora.mask.comm.bean.ReportOptions;
import com.zennora.mask.comm.model.IReportModel;
import com.zennora.mask.comm.network.HttpResultFunc;
import com.zennora.mask.comm.network.VoidBean;
import com.zennora.mask.comm.repository.CommApi;
import com.zennora.mask.comm.repository.CommRepo;

import io.reactivex.Observable;

@Route(path = "/comm/model/report")
public class ReportModelImpl implements IReportModel {

    private CommApi commApi;

    @Override
    public void init(Context context) {
        // commApi is set only here, so the router must call init before either method runs, or the
        // calls meet a null field.
        commApi = ARouter.getInstance().navigation(CommRepo.class).getCommApi();
    }

    // 2 为评论类型
    @Override
    public Observable<ReportOptions> getCommentReports() {
        return commApi.getReportOption(2).map(new HttpResultFunc<ReportOptions>());
    }

    @Override
    public Observable<VoidBean> reportComment(int entryId, String reportedUid, String reason) {
        // Uses the same type code 2 as getCommentReports, so the reported entry is a comment.
        return commApi.report(entryId, 2, reportedUid, reason).map(new HttpResultFunc<VoidBean>());
    }
}
