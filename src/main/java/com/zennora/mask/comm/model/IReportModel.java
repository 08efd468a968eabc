/*
 * Router-provided contract for reporting comments: fetch the selectable report options, then
 * submit a report naming the entry, reported user and reason.
 */
package com.zennora.mask.comm.model;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.zennora.mask.comm.bean.ReportOptions;
import com.zennora.mask.comm.network.VoidBean;

import io.reactivex.Observable;

public interface IReportModel extends IProvider {


    Observable<ReportOptions> getCommentReports();

    Observable<VoidBean> reportComment(int entryId, String reportedUid, String reason);
}
