/*
 * Starts ARouter navigation to the publish and login screens, each sliding in from the bottom. The
 * audio publish route is gated on a runtime request for record-audio and write-storage
 * permissions; the graphic and login routes open directly. Login falls back to the activity
 * tracked by AppLifeMonitor when none is passed.
 */
package com.zennora.mask.comm.util;

import android.app.Activity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.zennora.mask.comm.R;
import com.zennora.mask.comm.analytics.AppLifeMonitor;
import com.zennora.mask.comm.bean.TopicBrief;
import com.zennora.mask.comm.mvp.presenter.BaseActivity;
import com.zennora.mask.comm.widget.msg.MsgType;

import io.reactivex.functions.Consumer;

public class RouterUtil {

    public static void gotoPublishAudio(BaseActivity activity, TopicBrief cave) {
        final BaseActivity baseActivity = activity;
        RxPermissions rxPermissions = new RxPermissions(activity);

        // The combined request emits true only when both permissions are granted; the resulting
        // subscription is handed to the activity's register method.
        activity.register(rxPermissions.request("android.permission.RECORD_AUDIO",
                "android.permission.WRITE_EXTERNAL_STORAGE")
                .subscribe(new Consumer<Boolean>() {

                    @Override
                    public void accept(Boolean granted) throws Exception {
                        if (granted) {
                            // The topic travels as a Parcelable extra keyed "cave", the same key
                            // gotoPublishGraphic uses.
                            ARouter.getInstance().build("/publish/audio")
                                    .withTransition(R.anim.slide_in_bottom, R.anim.no_anim)
                                    .withParcelable("cave", cave).navigation(baseActivity);
                        } else {
                            // On denial at most one message is shown: the audio notice takes
                            // priority, and the storage notice appears only when audio was granted
                            // but storage was not.
                            if (!rxPermissions.isGranted("android.permission.RECORD_AUDIO")) {
                                baseActivity.getViewDelegate().showMessage(MsgType.NORMAL, baseActivity.getString(R.string.permission_audio));
                            } else {
                                if (!rxPermissions.isGranted("android.permission.WRITE_EXTERNAL_STORAGE")) {
                                    baseActivity.getViewDelegate().showMessage(MsgType.NORMAL, baseActivity.getString(R.string.permission_storage));
                                }
                            }

                        }
                    }
                }));
    }

    public static void gotoPublishGraphic(BaseActivity activity, TopicBrief cave) {
        ARouter.getInstance().build("/publish/graphic")
                .withTransition(R.anim.slide_in_bottom, R.anim.no_anim)
                .withParcelable("cave", cave).navigation(activity);
    }

    public static void gotoLoginActivity(Activity activity) {
        Activity baseActivity;
        if (activity == null) {
            // A null argument uses whatever activity the monitor currently reports as the
            // navigation context.
            baseActivity = AppLifeMonitor.get().getCurrentActivity();
        } else {
            baseActivity = activity;
        }

        ARouter.getInstance().build("/user/page/login_activity")
                .withTransition(R.anim.slide_in_bottom, R.anim.no_anim)
                .navigation(baseActivity);
    }

}
