/*
 * Lets the user compose a post of text and images for a topic. onCreate injects the topic, wraps
 * it in a LocalFeedBrief that is bound to the view, looks up the publish and play models and
 * pauses playback. Picking and previewing images go to other routes with request codes, and
 * onActivityResult turns their results into add or remove calls on the view delegate. postFeed
 * packs the text and images into the feed, hands it to the publish model, broadcasts a PublishFeed
 * event and returns to the main route.
 */
package com.zennora.mask.publish.page;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.zennora.mask.comm.bean.LocalFeedBrief;
import com.zennora.mask.comm.bean.TopicBrief;
import com.zennora.mask.comm.busbean.PublishFeed;
import com.zennora.mask.comm.model.IFeedPlayModel;
import com.zennora.mask.comm.model.IPublishModel;
import com.zennora.mask.comm.mvp.presenter.BaseActivity;
import com.zennora.mask.comm.network.NetworkParams;
import com.zennora.mask.comm.rxbus.RxBus;
import com.zennora.mask.publish.page.contract.PublishGraphicContract;
import com.zennora.mask.publish.page.view.PublishGraphicViewDelegate;

import java.util.List;

@Route(path = "/publish/graphic")
public class PublishGraphicActivity
    extends BaseActivity<PublishGraphicContract.View> implements PublishGraphicContract.Presenter {

  /**
   * The request codes tell onActivityResult which launched screen a result comes from.
   */
  private final int REQUEST_CODE_LOCAL_ALBUM = 1001;
  private final int REQUEST_CODE_IMAGE_DELETE = 1002;

  private IPublishModel publishModel;
  private IFeedPlayModel playModel;

  @Autowired(name = "cave")
  TopicBrief cave;

  LocalFeedBrief feed;

  /**
   * Holds the position of the image being previewed, saved by gotoPreviewImage so that a delete
   * result from the preview can remove it; -1 means none has been recorded.
   */
  private int previewPosition = -1;

  @Override protected PublishGraphicContract.View createView() {
    return new PublishGraphicViewDelegate();
  }

  @Override public void deleteImage(int position) {
    getViewDelegate().removeImage(position);
  }

  @Override public String getPageKey() {
    return "publish_graphic";
  }

  @Override public void gotoPreviewImage(String path, int previewPosition) {
    this.previewPosition = previewPosition;
    ARouter.getInstance().build("/comm/image")
        .withInt("mode", 2)
        .withString("path", path)
        .navigation(this, REQUEST_CODE_IMAGE_DELETE);
  }

  @Override public void gotoSelectImage() {
    ARouter.getInstance().build("/publish/album")
        .navigation(this, REQUEST_CODE_LOCAL_ALBUM);
  }

  @Override public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    if (requestCode == REQUEST_CODE_LOCAL_ALBUM && resultCode == RESULT_OK) {
      if (data != null) {
        String path = data.getStringExtra("image_url");
        getViewDelegate().addImage(path);
      }
    } else if (requestCode == REQUEST_CODE_IMAGE_DELETE && resultCode == RESULT_OK) {
      // A result with null data is ignored, and so is one that arrives before any position was
      // recorded.
      if (data != null && previewPosition >= 0) {
        getViewDelegate().removeImage(previewPosition);
      }
    }
  }

  @Override public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Must run before LocalFeedBrief.create, because cave is only filled from the Intent extra
    // here.
    ARouter.getInstance().inject(this);

    feed = LocalFeedBrief.create(cave);
    getViewDelegate().bindFeed(feed);

    publishModel = ARouter.getInstance().navigation(IPublishModel.class);
    playModel = ARouter.getInstance().navigation(IFeedPlayModel.class);
    playModel.pause();
  }

  @Override public void postFeed(String content, List<String> images) {
    // A true result from checkNoLogin aborts the post before anything is packed.
    if (checkNoLogin("")) {
      return;
    }

    // Nothing is posted when both the text and the image list are empty; a post with only text or
    // only images goes through.
    if (TextUtils.isEmpty(content) && (images == null || images.size() <= 0)) {
      return;
    }

    feed.pack(content, null, 0, null, images);
    feed.setUser(NetworkParams.getUser());

    publishModel.publishFeed(feed);
    RxBus.getDefault().post(new PublishFeed());

    // The activity finishes after navigating to the main route, so Back does not return to the
    // composed post.
    ARouter.getInstance().build("/app/main").navigation(this);
    finish();
  }
}
