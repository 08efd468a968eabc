/*
 * MVP contract used by PublishGraphicActivity: the view shows the feed and adds or removes images,
 * and the presenter opens picking or preview, deletes by position and posts the text with its
 * image paths.
 */
package com.zennora.mask.publish.page.contract;

import com.zennora.mask.comm.bean.FeedBrief;
import com.zennora.mask.comm.mvp.contract.IPresenterDelegate;
import com.zennora.mask.comm.mvp.contract.IViewDelegate;

import java.util.List;

public interface PublishGraphicContract {

  interface View extends IViewDelegate<Presenter> {

    void bindFeed(FeedBrief feed);

    void addImage(String path);

    void removeImage(int position);
  }

  interface Presenter extends IPresenterDelegate<View> {

    void gotoSelectImage();

    /**
     * The presenter keeps previewPosition so that a delete result from the preview can remove the
     * image at that position.
     */
    void gotoPreviewImage(String path, int previewPosition);

    void deleteImage(int position);

    void postFeed(String content, List<String> images);
  }
}
