/*
 * Registered with ARouter under a path. init creates both API clients from the RetrofitManager
 * provider, and the getters then return those same instances.
 */
package com.zennora.mask.comm.repository;

import android.content.Context;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.zennora.mask.comm.network.RetrofitManager;

@Route(path = "/base/repo/comm")
public class CommRepoImpl implements CommRepo {
	private CommApi commApi;
	private AnalyticsApi analyticsApi;

	/**
	 * Returns null until init has run. ARouter calls init when the provider is first obtained
	 * through it.
	 */
	@Override
	public CommApi getCommApi() {
		return commApi;
	}

	@Override
	public AnalyticsApi getAnalyticsApi() {
		return analyticsApi;
	}


	@Override
	public void init(Context context) {
		ARouter.getInstance();
		// RetrofitManager is itself looked up through ARouter, so it must be registered before
		// this provider initialises.
		RetrofitManager retrofitManager = ARouter.getInstance().navigation(RetrofitManager.class);
		commApi = retrofitManager.getBaseRetrofit().create(CommApi.class);
		analyticsApi = retrofitManager.getAnalyticsRetrofit().create(AnalyticsApi.class);
	}
}
