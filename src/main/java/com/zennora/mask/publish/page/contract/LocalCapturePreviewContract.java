/*
 * MVP contract for previewing a capture: the view is given a file path to show, and the presenter
 * handles confirm.
 */
package com.zennora.mask.publish.page.contract;

import com.zennora.mask.comm.mvp.contract.IPresenterDelegate;
import com.zennora.mask.comm.mvp.contract.IViewDelegate;

public interface LocalCapturePreviewContract {

  interface View extends IViewDelegate<Presenter> {

    void setPath(String path);
  }

  interface Presenter extends IPresenterDelegate<View> {

    void confirm();
  }
}
