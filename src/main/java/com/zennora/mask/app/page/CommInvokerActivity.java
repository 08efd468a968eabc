/*
 * Handles VIEW intents that carry a URI. The application first tries to open the URI in-app, and
 * the activity closes either way, starting MainActivity first when the URI was not taken. An
 * intent with any other action leaves this activity open and showing.
 */
package com.zennora.mask.app.page;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.zennora.mask.app.page.contract.CommInvokerContract;
import com.zennora.mask.app.page.view.CommInvokerViewDelegate;
import com.zennora.mask.comm.BaseApplication;
import com.zennora.mask.comm.mvp.presenter.BaseActivity;

public class CommInvokerActivity extends BaseActivity<CommInvokerContract.View> implements CommInvokerContract.Presenter {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Handles only the intent that created the activity; onNewIntent is not overridden here,
        // so a later intent is not routed through invoker.
        invoker(getIntent());
    }

    @Override
    protected CommInvokerContract.View createView() {
        return new CommInvokerViewDelegate();
    }

    @Override
    public void invoker(Intent intent) {
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri data = intent.getData();

            // A true result means the application opened the URI itself, so only this activity
            // needs closing.
            boolean isInvoker = BaseApplication.getInstance().innerOpenScheme(CommInvokerActivity.this, data);
            if (isInvoker) {
                finish();
            } else {
                startActivity(new Intent(this, MainActivity.class));
                finish();
            }
        }
    }
}
