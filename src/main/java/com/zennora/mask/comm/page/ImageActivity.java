/*
 * Image page reached through the route "/comm/image", acting as presenter for an ImageViewDelegate
 * in preview or delete mode. onCreate injects the routed "path" and "mode" extras, then hands them
 * to the view delegate. delete() sends the same path back with RESULT_OK so the caller can remove
 * that image.
 */
package com.zennora.mask.comm.page;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.zennora.mask.comm.mvp.presenter.BaseActivity;
import com.zennora.mask.comm.page.contract.ImageContract;
import com.zennora.mask.comm.page.view.ImageViewDelegate;

@Route(path = "/comm/image")
public class ImageActivity extends BaseActivity<ImageContract.View> implements ImageContract.Presenter {

    /**
     * Distinct bit values 1 and 2; a launch without a "mode" extra leaves mode at 0, which matches
     * neither constant.
     */
    public static final int MODE_PREVIEW = 0x01;
    public static final int MODE_DELETE = 0x02;

    @Autowired(name = "path")
    String path;

    @Autowired(name = "mode")
    int mode;

    @Override
    protected ImageContract.View createView() {
        return new ImageViewDelegate();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inject the @Autowired fields from the route extras
        ARouter.getInstance().inject(this);

        // Injection must run before these calls, or the delegate would receive a null path and
        // mode 0.
        getViewDelegate().setMode(mode);
        getViewDelegate().setPath(path);
    }

    @Override
    public void delete() {
        // The result carries only the path, so the caller has to locate and remove that image
        // itself.
        Intent intent = new Intent();
        intent.putExtra("path", path);
        this.setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
