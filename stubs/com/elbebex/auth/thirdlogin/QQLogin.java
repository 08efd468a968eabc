// Stand-in for the login SDK's QQ sign-in (com.elbebex.auth.thirdlogin.QQLogin), over the QQ SDK stand-in.
package com.elbebex.auth.thirdlogin;

import android.app.Activity;

import com.elbebex.auth.assit.ThirdAPPID;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

public class QQLogin extends ThirdLogin {
    private IUiListener listener;

    public QQLogin(String from, Activity activity) {
        super(from, activity);
    }

    public void setQQLoginListener(IUiListener listener) {
        this.listener = listener;
    }

    @Override
    public void doLogin() {
        Tencent tencent = Tencent.createInstance(ThirdAPPID.getQQAPPID(), activity.getApplicationContext());
        tencent.login(activity, "all", new IUiListener() {
            @Override
            public void onComplete(Object response) {
                if (listener != null) {
                    listener.onComplete(response);
                } else {
                    callback(1, "", String.valueOf(response));
                }
            }

            @Override
            public void onError(UiError error) {
                if (listener != null) {
                    listener.onError(error);
                } else {
                    callback(0, error.errorMessage, error.errorDetail);
                }
            }

            @Override
            public void onCancel() {
                if (listener != null) {
                    listener.onCancel();
                } else {
                    callback(2, "", "");
                }
            }
        });
    }

    @Override
    public String getSupportType() {
        return "QQ";
    }
}
