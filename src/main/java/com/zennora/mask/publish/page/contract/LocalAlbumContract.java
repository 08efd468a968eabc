/*
 * MVP contract for the local album picker: the view receives the loaded media and an index to
 * select, and the presenter handles picking an item, opening the camera and confirming.
 */
package com.zennora.mask.publish.page.contract;

import com.zennora.mask.comm.mvp.contract.IPresenterDelegate;
import com.zennora.mask.comm.mvp.contract.IViewDelegate;
import com.zennora.mask.publish.bean.MediaStoreFileInfo;

import java.util.List;

public interface LocalAlbumContract {

  interface View extends IViewDelegate<Presenter> {

    void onLoad(List<MediaStoreFileInfo> image, int selectedIndex);
  }

  interface Presenter extends IPresenterDelegate<View> {

    void confirm();
    void gotoCamera();
    void select(MediaStoreFileInfo image);
  }
}
