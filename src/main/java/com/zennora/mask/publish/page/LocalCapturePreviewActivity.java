/*
 * Shows the image whose path arrives in the "path" extra and, on confirm, returns that same path
 * with RESULT_OK under the same key. createIntent builds the launch intent and adds
 * FLAG_ACTIVITY_NEW_TASK when the context is not an Activity, which Android requires when starting
 * an activity from outside an Activity.
 */
package com.zennora.mask.publish.page;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.zennora.mask.comm.mvp.presenter.BaseActivity;
import com.zennora.mask.publish.page.contract.LocalCapturePreviewContract;
import com.zennora.mask.publish.page.view.LocalCapturePreviewViewDelegate;

public class LocalCapturePreviewActivity extends BaseActivity<LocalCapturePreviewContract.View> implements LocalCapturePreviewContract.Presenter {
    public static final String INTENT_EXTRA_KEY_FILE = "path";

    private String path = null;

    @Override
    protected LocalCapturePreviewContract.View createView() {
        return new LocalCapturePreviewViewDelegate();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when the extra is absent; confirm passes whatever value is held here back
        // unchanged.
        path = getIntent().getStringExtra(INTENT_EXTRA_KEY_FILE);
        getViewDelegate().setPath(path);
    }

    @Override
    public void confirm() {
        Intent intent = new Intent();
        intent.putExtra(INTENT_EXTRA_KEY_FILE, path);
        setResult(RESULT_OK, intent);
        finish();
    }

    public static Intent createIntent(Context context, String path) {
        Intent intent = new Intent(context, LocalCapturePreviewActivity.class);
        intent.putExtra(INTENT_EXTRA_KEY_FILE, path);

        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        return intent;
    }
}
