/*
 * Grid adapter for the album picker. The constructor puts a camera entry (media type 0) at
 * position 0, and every other row shows a media thumbnail. selected tracks the one highlighted
 * row, and onSelect redraws both the old and the new row. updateData removes the rows that came
 * from one loader and reports where the first of them was.
 */
package com.zennora.mask.publish.page.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zennora.mask.comm.glide.GlideBuilder;
import com.zennora.mask.comm.util.ScreenUtils;
import com.zennora.mask.publish.R;
import com.zennora.mask.publish.bean.MediaStoreFileInfo;

import java.util.Iterator;

public class LocalAlbumAdapter extends BaseQuickAdapter<MediaStoreFileInfo, BaseViewHolder> {

  /**
   * -1 means that no row is selected.
   */
  private int selected = -1;

  /**
   * Scale type of the row image as inflated from the layout, restored for media rows.
   */
  private ImageView.ScaleType defaultScaleType;

  public LocalAlbumAdapter() {
    super(R.layout.publish_item_local_album);
    MediaStoreFileInfo camera = new MediaStoreFileInfo(0);
    addData(camera);
  }

  @Override protected void convert(BaseViewHolder helper, MediaStoreFileInfo item) {
    ImageView image = helper.getView(R.id.local_album_image);
    // The scale type is captured once, from the first bound view, because camera rows switch to
    // CENTER_INSIDE and a recycled view would otherwise keep that setting.
    if (defaultScaleType == null) {
      defaultScaleType = image.getScaleType();
    }
    if (item.getMediaType() == 0) {
      helper.setImageResource(R.id.local_album_image, R.drawable.publish_camera_icon);

      helper.setBackgroundRes(R.id.local_album_image, R.color.colorTheme);
      image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    } else {
      int padding = 0;
      if (selected == helper.getLayoutPosition()) {
        image.setBackgroundResource(R.drawable.publish_local_album_selected);
        // The selected row gets padding so that its selection background shows as a frame. Other
        // rows reset the padding to 0 because views are recycled.
        padding = image.getResources().getDimensionPixelOffset(R.dimen.dp2);
      } else {
        image.setBackground(null);
      }
      image.setPadding(padding, padding, padding, padding);
      image.setScaleType(defaultScaleType);

      // Thumbnails are requested at a quarter of the screen width, for example 270 px on a 1080 px
      // screen.
      int screenWidth = ScreenUtils.getScreenWidth() / 4;
      GlideBuilder.with(image.getContext())
          .url(item.getPath())
          .defaultPlaceDrawable()
          .override(screenWidth, screenWidth)
          .loader(image);
    }
  }

  public int getSelected() {
    return selected;
  }

  public void onSelect(int position) {
    // Selecting the same position again does nothing.
    if (selected == position) {
      return;
    }
    int origin = selected;
    selected = position;
    notifyItemChanged(origin);
    notifyItemChanged(selected);
  }

  /**
   * Positions count the original indices. With [camera, A(loader 3), B(5), C(3)], updateData(3)
   * removes A and C and returns 1. The result is -1 if no row matches.
   */
  public int updateData(int loaderId) {
    Iterator<MediaStoreFileInfo> iterator = getData().iterator();

    // skip the leading camera entry
    iterator.next();
    int position = 1;
    int result = -1;

    while (iterator.hasNext()) {
      MediaStoreFileInfo item = iterator.next();
      if (item.getLoaderId() == loaderId) {
        iterator.remove();
        if (result < 0) {
          result = position;
        }
      }
      ++position;
    }

    return result;
  }
}
