/*
 * Hosts the home screen. On creation it sets the global home-open flag, subscribes to three RxBus
 * events on the main thread, asks for coarse location and starts a version check. Tab badge counts
 * are written to preferences on an io thread and then shown through the view delegate, so
 * checkTabRedPoint can restore a badge later from storage. A back press closes the app only when a
 * second press comes within two seconds of the first, which is tracked by exitFlag and a delayed
 * Handler message.
 */
package com.zennora.mask.app.page;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.zennora.mask.app.R;
import com.zennora.mask.app.page.contract.MainContract;
import com.zennora.mask.app.page.view.MainViewDelegate;
import com.zennora.mask.comm.busbean.PublishFeed;
import com.zennora.mask.comm.busbean.TabNewMsg;
import com.zennora.mask.comm.config.Constants;
import com.zennora.mask.comm.location.WemeetLocationClient;
import com.zennora.mask.comm.model.impl.UpdateModel;
import com.zennora.mask.comm.mvp.presenter.BasePlayActivity;
import com.zennora.mask.comm.network.NetworkParams;
import com.zennora.mask.comm.rxbus.RxBus;
import com.zennora.mask.comm.util.PrefsManager;
import com.zennora.mask.comm.widget.msg.MsgType;
import com.zennora.mask.feed.busbean.DiscoverTab;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * 入口主页
 */
@Route(path = "/app/main")
public class MainActivity extends BasePlayActivity<MainContract.View> implements MainContract.Presenter {

    /**
     * These are the preference file name and key prefix. Each tab's count is stored under the
     * prefix followed by the tab index, for example "tab_red_point2" for tab 2.
     */
    private static final String TAB_SETTING = "tab_setting";
    private static final String TAB_RED_POINT = "tab_red_point";
    //连续两次退出标记
    private final int EXIT_APP_WAHT = 10;
    /**
     * Set to true for the two seconds after a first back press.
     */
    private boolean exitFlag = false;
    /**
     * Receiving the delayed EXIT_APP_WAHT message ends the exit window by clearing exitFlag.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == EXIT_APP_WAHT) {
                exitFlag = false;
            }
        }
    };

    private UpdateModel updateModel = new UpdateModel();
    private boolean hasLogin = false;

    @Override
    protected MainContract.View createView() {
        return new MainViewDelegate();
    }

    @Override
    public String getPageKey() {
        return "home";
    }

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        // Stays true until onDestroy resets it.
        Constants.HOME_OPEN = true;
        // A non-null token counts as logged in.
        hasLogin = NetworkParams.getToken() != null;
        // Each subscription is passed to register, and its events are delivered on the main
        // thread, where the view delegate is touched.
        register(RxBus.getDefault().register(PublishFeed.class, new Consumer<PublishFeed>() {
            @Override
            public void accept(PublishFeed event) throws Exception {
                // Publishing a feed switches the pager to page 0.
                getViewDelegate().showPage(0);
            }
        }, AndroidSchedulers.mainThread()));
        register(RxBus.getDefault().register(DiscoverTab.class, new Consumer<DiscoverTab>() {
            @Override
            public void accept(DiscoverTab tab) throws Exception {
                getViewDelegate().onDiscoverShow(tab.tab);
            }
        }, AndroidSchedulers.mainThread()));
        register(RxBus.getDefault().register(TabNewMsg.class, new Consumer<TabNewMsg>() {
            @Override
            public void accept(TabNewMsg event) throws Exception {
                // Maps the event's tab to index 0 to 3. A tab matching none of them stays at -1
                // and is still passed to addRedPoint.
                int tab = -1;
                if (TabNewMsg.Tab.DISCOVER.equals(event.getTab())) {
                    tab = 0;
                } else if (TabNewMsg.Tab.CAVE.equals(event.getTab())) {
                    tab = 1;
                } else if (TabNewMsg.Tab.MESSAGE.equals(event.getTab())) {
                    tab = 2;
                } else if (TabNewMsg.Tab.PROFILE.equals(event.getTab())) {
                    tab = 3;
                }
                addRedPoint(tab, event.getMsgCount());
            }
        }, AndroidSchedulers.mainThread()));
        // Location is requested only once the coarse-location permission is granted; a denial
        // skips it silently.
        requestPermissionsLocation();
        //版本更新检测
        updateModel.checkVersion(false, true);

    }

    private void requestPermissionsLocation() {
        RxPermissions rxPermission = new RxPermissions(MainActivity.this);
        rxPermission.request(Manifest.permission.ACCESS_COARSE_LOCATION).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean granted) throws Exception {
                if (granted) {
                    startLocation();
                }
            }
        });
    }

    private void startLocation() {
        WemeetLocationClient.getInstance(this).requestLocation(null);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }


    @Override
    public void onPageShow(int position) {

    }

    @Override
    public void onBackPressed() {
        // The view delegate gets the first chance, and a true return consumes the press.
        if (getViewDelegate().onBackPressed()) {
            return;
        }
        // A second press inside the window moves the task to the background and finishes.
        if (exitFlag) {
            moveTaskToBack(true);// 应用退到后台
            finish();
        } else {
            exitFlag = true;
            getViewDelegate().showMessage(MsgType.NORMAL, getString(R.string.back_to_quit));
            // After 2000 ms the handler clears exitFlag, so a later press starts a new window.
            mHandler.sendEmptyMessageDelayed(EXIT_APP_WAHT, 2000);
        }
    }

    @Override
    public void onMediaServiceConnected() {

    }

    @Override
    public void onMediaPlaying(String url) {

    }

    @Override
    public void onMediaStop(String url) {

    }

    @Override
    public void onMediaPause(String url) {

    }

    @Override
    public void onMediaCompleted(String url) {

    }

    @Override
    public void onMediaLoading(String url) {

    }

    @Override
    public void onPlayerError(String error) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops a pending reset message so the handler does not fire after destruction.
        mHandler.removeMessages(EXIT_APP_WAHT);
        Constants.HOME_OPEN = false;
    }

    @Override
    public void addRedPoint(final int tab, final int count) {
        // Writes the count to preferences on an io thread, then shows the badge on the main
        // thread. Count comes from the parameter, while tab travels through the stream.
        Observable.just(tab).doOnNext(new Consumer<Integer>() {
            @Override
            public void accept(Integer tab) throws Exception {
                PrefsManager.putInt(TAB_SETTING, TAB_RED_POINT + tab, count);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer tab) throws Exception {
                        getViewDelegate().showRedPoint(tab, count);
                    }
                });
    }

    @Override
    public void removeRedPoint(final int tab) {
        Observable.just(tab).doOnNext(new Consumer<Integer>() {
            @Override
            public void accept(Integer tab) throws Exception {
                // Stores 0 rather than deleting the key, and checkTabRedPoint treats 0 as no
                // badge.
                PrefsManager.putInt(TAB_SETTING, TAB_RED_POINT + tab, 0);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer tab) throws Exception {
                        getViewDelegate().removeRedPoint(tab);
                    }
                });
    }

    @Override
    public void checkTabRedPoint(final int tab) {
        // Reads the stored count off the main thread, defaulting to 0 for a missing key. For
        // example, a stored 3 shows a badge of 3, while a stored 0 or a missing key removes the
        // badge.
        Observable.just(tab)
                .map(position -> PrefsManager.getInt(TAB_SETTING, TAB_RED_POINT + position, 0))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(final Integer count) throws Exception {
                        if (count > 0) {
                            getViewDelegate().showRedPoint(tab, count);
                        } else {
                            getViewDelegate().removeRedPoint(tab);
                        }
                    }
                });
    }
}
