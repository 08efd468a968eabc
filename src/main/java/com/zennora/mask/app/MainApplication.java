/*
 * Sets up the app process. onCreate installs RxJava's global error handler, runs the base
 * application's startup, and starts the batch event log with an upload callback. It then
 * initialises the module loaders in priority order. innerOpenScheme turns an app link into an
 * ARouter navigation to the feed detail, user profile or chat screen, or returns false.
 */
package com.zennora.mask.app;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.zennora.mask.analytics.AnalyticsHelper;
import com.zennora.mask.analytics.core.BatchLogOperator;
import com.zennora.mask.comm.BaseApplication;
import com.zennora.mask.comm.IModuleLoader;
import com.zennora.mask.comm.analytics.WemeetAnalyticsConfigs;
import com.zennora.mask.comm.config.SchemeMapping;
import com.zennora.mask.comm.exception.RxJavaPluginConsumer;
import com.zennora.mask.comm.model.AnalyticsModel;
import com.zennora.mask.comm.network.NetworkParams;
import com.zennora.mask.comm.util.WemeetSetting;
import com.zennora.mask.feed.FeedModuleLoader;
import com.zennora.mask.message.MessageLoader;
import com.zennora.mask.push.PushLoader;
import com.zennora.mask.user.UserModuleLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.plugins.RxJavaPlugins;

/**
 * The app's Application: RxJava's error handler, the batch event log, the module loaders, and the
 * app's own links.
 */
public class MainApplication extends BaseApplication {

    /**
     * The modules' loaders; higher priority runs first.
     */
    protected List<IModuleLoader> createModuleLoaders() {
        // An override must return a list that Collections.sort can reorder in place, since
        // onCreate sorts it.
        List<IModuleLoader> loaders = new ArrayList<>();
        loaders.add(new FeedModuleLoader());
        loaders.add(new UserModuleLoader());
        loaders.add(new MessageLoader());
        loaders.add(new PushLoader());
        return loaders;
    }

    @Override
    public void onCreate() {
        // Set before super.onCreate so that RxJava errors raised during the base startup already
        // reach this handler.
        RxJavaPlugins.setErrorHandler(new RxJavaPluginConsumer());
        super.onCreate();
        WemeetAnalyticsConfigs logging = WemeetSetting.getLoggingSetting();
        // A missing logging setting falls back to a default WemeetAnalyticsConfigs, so init always
        // gets configs. isMainProcess is passed as the read-process flag, so only the main process
        // uploads.
        AnalyticsHelper.init(this, WemeetAnalyticsConfigs.toAnalyticsConfigs(logging != null ? logging : new WemeetAnalyticsConfigs()),
                new BatchLogOperator.BatchLogAssistor() {
                    @Override
                    public String getLogHeader() {
                        return NetworkParams.getLoggingHeader();
                    }

                    @Override
                    public Observable<Boolean> synUploadFile(String analyticType, File file) {
                        AnalyticsModel model = ARouter.getInstance().navigation(AnalyticsModel.class);
                        // When ARouter yields no AnalyticsModel, the upload reports false instead
                        // of throwing.
                        return model == null ? Observable.just(false) : model.requestUploadFile(analyticType, file);
                    }
                }, isMainProcess());
        List<IModuleLoader> loaders = createModuleLoaders();
        Collections.sort(loaders, new Comparator<IModuleLoader>() {
            @Override
            public int compare(IModuleLoader a, IModuleLoader b) {
                // Sorts by descending priority: loaders with 10, 0 and 5 run as 10, 5, 0.
                // Collections.sort is stable, so equal priorities keep the Feed, User, Message,
                // Push order.
                return b.getPriority() - a.getPriority();
            }
        });
        for (IModuleLoader loader : loaders) {
            loader.init(this);
        }
    }

    /**
     * Opens a SchemeMapping link (mask://link.app-service.example/..., or http(s) on that host) on its
     * screen. False when the link is not the app's or names no screen.
     */
    @Override
    public boolean innerOpenScheme(Context context, Uri uri) {
        if (uri == null) {
            return false;
        }
        uri = SchemeMapping.uriLocalCheck(uri);
        String scheme = uri.getScheme();
        // Calling equalsIgnoreCase on the constants makes a null host or scheme a plain mismatch.
        // The host must match, and the scheme must be one of the three.
        if (!SchemeMapping.HOST.equalsIgnoreCase(uri.getHost()) || !(SchemeMapping.SCHEME.equalsIgnoreCase(scheme)
                || SchemeMapping.SCHEME_HTTP.equalsIgnoreCase(scheme) || SchemeMapping.SCHEME_HTTPS.equalsIgnoreCase(scheme))) {
            return false;
        }
        String path = uri.getPath();
        Postcard postcard = null;
        // Each branch builds a postcard only when its id parameter is present and non-empty;
        // otherwise postcard stays null and the method returns false.
        if (SchemeMapping.FEED_PATH.equals(path) || SchemeMapping.FEED_DETAIL.equals(path)) {
            String feedId = uri.getQueryParameter(SchemeMapping.FEED_Q_ID);
            if (!TextUtils.isEmpty(feedId)) {
                postcard = ARouter.getInstance().build("/feed/detail").withString("feedId", feedId);
            }
        } else if (SchemeMapping.USER_PATH.equals(path) || SchemeMapping.USER_DETAIL.equals(path)) {
            // The short user path reads the id from USER_Q_ID, the detail path from USER_ID.
            String userId = uri.getQueryParameter(SchemeMapping.USER_PATH.equals(path) ? SchemeMapping.USER_Q_ID : SchemeMapping.USER_ID);
            if (!TextUtils.isEmpty(userId)) {
                postcard = ARouter.getInstance().build("/feed/page/user_profile_feeds_activity").withString("user_id", userId);
            }
        } else if (SchemeMapping.CHANNEL_PATH.equals(path)) {
            String threadId = uri.getQueryParameter(SchemeMapping.CHANNEL_Q_CHANNEL_ID);
            if (!TextUtils.isEmpty(threadId)) {
                postcard = ARouter.getInstance().build("/message/page/chat").withString("threadId", threadId);
            }
        }
        // Paths matching no branch also end here.
        if (postcard == null) {
            return false;
        }
        postcard.navigation(context);
        return true;
    }
}
