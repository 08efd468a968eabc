package com.zennora.mask.comm.page.contract;

import com.zennora.mask.comm.mvp.contract.IPresenterDelegate;
import com.zennora.mask.comm.mvp.contract.IViewDelegate;

public interface WebViewContract {
	interface View extends IViewDelegate<Presenter> {
		/**
		 * Shows the title in the app bar and loads the page.
		 */
		void load(String url, String title);
	}

	interface Presenter extends IPresenterDelegate<View> {
	}
}
