package com.zennora.mask.comm.model;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.zennora.mask.comm.bean.ReportOptions;

import io.reactivex.k;

public interface IReportModel extends IProvider {


    k<ReportOptions> getCommentReports();

    /**
     * Reports a comment; the implementation always sends report type 2.
     */
    k<Void> reportComment(int id, String secret, String entryid);
}
