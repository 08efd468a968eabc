/*
 * Runs as a launch step that asks for phone-state and storage permissions in one request. It then
 * opens MainActivity and finishes whatever the user chose. A granted phone-state permission
 * initialises the device identifier, and storage granted by this request, but not earlier, sets
 * the analytics log directory.
 */
package com.zennora.mask.app.page;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.tbruyelle.rxpermissions2.RxPermissions;
import com.zennora.mask.analytics.AnalyticsHelper;
import com.zennora.mask.app.page.contract.TransitionContract;
import com.zennora.mask.app.page.view.TransitionViewDelegate;
import com.zennora.mask.comm.mvp.presenter.BaseActivity;
import com.zennora.mask.comm.util.AppInfoUtils;
import com.zennora.mask.comm.util.MediaUtil;

import io.reactivex.functions.Consumer;

public class TransitionActivity extends BaseActivity<TransitionContract.View> implements TransitionContract.Presenter {

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        requestPhoneAndStoragePermissions();
    }

    private void requestPhoneAndStoragePermissions() {
        final RxPermissions rxPermission = new RxPermissions(this);
        // Captured before the request so that the callback can tell a fresh storage grant from one
        // that already existed.
        final boolean isStorageDenied = !rxPermission.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With several permissions, request emits one combined Boolean. The callback ignores that
        // value and checks each permission on its own.
        rxPermission.request(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean granted) throws Exception {
                if (rxPermission.isGranted(Manifest.permission.READ_PHONE_STATE)) {
                    AppInfoUtils.initIMEI(getApplicationContext());
                }
                if (isStorageDenied && rxPermission.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    AnalyticsHelper.setLogDir(MediaUtil.getLogDir());
                }
                toMainActivity();
            }
        });
    }

    private void toMainActivity() {
        startActivity(new Intent(this,MainActivity.class));
        // Finishing removes this screen, so pressing back from MainActivity does not return here.
        finish();
    }

    @Override
    protected TransitionContract.View createView() {
        return new TransitionViewDelegate();
    }
}
