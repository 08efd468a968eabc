/*
 * MVP contract for an image screen: the view shows an image by path in a given mode, and the
 * presenter handles deletion.
 */
package com.zennora.mask.comm.page.contract;

import com.zennora.mask.comm.mvp.contract.IPresenterDelegate;
import com.zennora.mask.comm.mvp.contract.IViewDelegate;

public interface ImageContract {
	interface View extends IViewDelegate<Presenter> {
		void setPath(String imagePath);
		void setMode(int mode);
	}

	interface Presenter extends IPresenterDelegate<View> {
		void delete();
	}
}
