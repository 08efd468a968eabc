/*
 * Adapter for the post's image strip. An item with an empty path is drawn as the add button, and
 * any other item as a thumbnail with a delete button. Click listeners are registered on each child
 * that is shown, so the item-child click handler can tell add, open and delete apart.
 */
package com.zennora.mask.publish.page.adapter;

import android.text.TextUtils;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zennora.mask.comm.glide.GlideBuilder;
import com.zennora.mask.comm.util.ScreenUtils;
import com.zennora.mask.publish.R;
import com.zennora.mask.publish.bean.PublishImage;

public class PublishImageAdapter extends BaseQuickAdapter<PublishImage, BaseViewHolder> {

  public PublishImageAdapter() {
    super(R.layout.publish_item_image);
  }

  @Override protected void convert(BaseViewHolder helper, PublishImage item) {
    if (TextUtils.isEmpty(item.getPath())) {
      // The boolean passed to setGone is the visibility, so false hides the view.
      helper.setGone(R.id.publish_item_image, false);
      helper.setGone(R.id.publish_item_delete, false);
      helper.setGone(R.id.publish_item_add, true);

      helper.addOnClickListener(R.id.publish_item_add);
    } else {
      helper.setGone(R.id.publish_item_image, true);
      helper.setGone(R.id.publish_item_delete, true);
      helper.setGone(R.id.publish_item_add, false);

      helper.addOnClickListener(R.id.publish_item_image);
      helper.addOnClickListener(R.id.publish_item_delete);

      ImageView image = helper.getView(R.id.publish_item_image);
      // The thumbnail request size is a quarter of the screen width, for example 270 px on a 1080
      // px screen.
      int screenWidth = ScreenUtils.getScreenWidth() / 4;
      GlideBuilder.with(image.getContext())
          .url(item.getPath())
          .defaultPlaceDrawable()
          .override(screenWidth, screenWidth)
          .loader(image);
    }
  }
}
