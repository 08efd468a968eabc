/*
 * ARouter provider contract that hands out both Retrofit API interfaces.
 */
package com.zennora.mask.comm.repository;

import com.alibaba.android.arouter.facade.template.IProvider;

public interface CommRepo extends IProvider {
	CommApi getCommApi();
	AnalyticsApi getAnalyticsApi();
}
