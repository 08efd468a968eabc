/*
 * Router-provided contract for sending analytics, either one event immediately or a whole file as
 * a batch.
 */
package com.zennora.mask.comm.model;

import com.alibaba.android.arouter.facade.template.IProvider;

import io.reactivex.Observable;

import java.io.File;

public interface AnalyticsModel extends IProvider {

    Observable<Boolean> requestImmediate(String serviceId, String model);

    Observable<Boolean> requestUploadFile(String serviceId, File file);
}
