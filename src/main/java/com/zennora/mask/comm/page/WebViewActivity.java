package com.zennora.mask.comm.page;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.zennora.mask.comm.mvp.presenter.BaseActivity;
import com.zennora.mask.comm.page.contract.WebViewContract;
import com.zennora.mask.comm.page.view.WebViewDelegate;

/**
 * A web page in the app: the caller passes the "url" to load and the "title" for the app bar.
 */
@Route(path = "/comm/page/web_view_activity")
public class WebViewActivity extends BaseActivity<WebViewContract.View> implements WebViewContract.Presenter {

	@Override
	protected WebViewContract.View createView() {
		return new WebViewDelegate();
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getViewDelegate().load(getIntent().getStringExtra("url"), getIntent().getStringExtra("title"));
	}
}
