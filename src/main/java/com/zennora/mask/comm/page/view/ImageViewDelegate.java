/*
 * Shows one image under a toolbar, as the view half of the image screen's MVP pair. The presenter
 * calls setPath to load the picture and setMode to pick the toolbar style. In delete mode, a tap
 * on the toolbar's right button goes back to the presenter's delete().
 */
package com.zennora.mask.comm.page.view;

import android.widget.ImageView;

import com.zennora.mask.comm.R;
import com.zennora.mask.comm.glide.GlideBuilder;
import com.zennora.mask.comm.mvp.view.BaseToolbarView;
import com.zennora.mask.comm.page.ImageActivity;
import com.zennora.mask.comm.page.contract.ImageContract;
import com.zennora.mask.comm.util.ScreenUtils;

public class ImageViewDelegate extends BaseToolbarView<ImageContract.Presenter> implements ImageContract.View {
	ImageView imageView;

	@Override
	public int getLayoutId() {
		return R.layout.comm_activity_image;
	}

	@Override
	public void initViews(android.view.View root) {
		super.initViews(root);
		imageView = findViewById(R.id.image);
	}

	@Override
	public void setPath(String imagePath) {
		// Passes the screen width and Integer.MAX_VALUE as the target size, so only the width is
		// bounded. A transparent placeholder keeps the area blank while loading.
		GlideBuilder.with(getActivity())
				.url(imagePath)
				.override(ScreenUtils.getScreenWidth(), Integer.MAX_VALUE)
				.placeDrawable(getResources().getDrawable(R.color.transparent))
				.loader(imageView);
	}

	@Override
	public void setMode(int mode) {
		// 2: editable with a delete button, 1: preview with a transparent app bar
		if (mode == ImageActivity.MODE_DELETE) {
			setRightButtonTitle(getResources().getString(R.string.delete));
			setRightClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(android.view.View v) {
					getPresenter().delete();
				}
			});
		} else if (mode == ImageActivity.MODE_PREVIEW) {
			setAppBarBackground(getResources().getDrawable(R.color.transparent));
		}
	}
}
