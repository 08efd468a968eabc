/*
 * Shows one captured image full-width, with a confirm button in the toolbar that calls the
 * presenter's confirm.
 */
package com.zennora.mask.publish.page.view;

import android.view.View;
import android.widget.ImageView;

import com.zennora.mask.comm.glide.GlideBuilder;
import com.zennora.mask.comm.mvp.view.BaseToolbarView;
import com.zennora.mask.comm.util.DebouncedClickUtil;
import com.zennora.mask.comm.util.ScreenUtils;
import com.zennora.mask.publish.R;
import com.zennora.mask.publish.page.contract.LocalCapturePreviewContract;

public class LocalCapturePreviewViewDelegate extends BaseToolbarView<LocalCapturePreviewContract.Presenter>
        implements View.OnClickListener, LocalCapturePreviewContract.View {

    ImageView imageView;

    @Override
    public int getLayoutId() {
        return R.layout.publish_activity_local_capture_preview;
    }

    @Override
    public void initViews(View rootView) {
        super.initViews(rootView);
        imageView = findViewById(R.id.local_capture_preview_iv);
        setRightButtonTitle(getResources().getString(R.string.confirm));
        // The confirm button uses its own listener, not this class's onClick.
        setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPresenter().confirm();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (DebouncedClickUtil.isFastClick(v)) {
            return;
        }
    }

    @Override
    public void setPath(String path) {
        // The image is decoded to the screen width with no height limit, so tall images keep their
        // full height.
        GlideBuilder.with(getActivity()).url(path)
                .override(ScreenUtils.getScreenWidth(), Integer.MAX_VALUE)
                .defaultPlaceDrawable()
                .loader(imageView);
    }
}
