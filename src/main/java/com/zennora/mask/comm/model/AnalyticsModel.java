package com.zennora.mask.comm.model;

import com.alibaba.android.arouter.facade.template.IProvider;

import io.reactivex.k;

import java.io.File;

/**
 * Provider for sending analytics data, either as a JSON string or as a file.
 */
public interface AnalyticsModel extends IProvider {

    k<Boolean> requestImmediate(String serviceId, String model);

    k<Boolean> requestUploadFile(String serviceId, File file);
}
