package com.zennora.mask.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.Context;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaFormat;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.service.media.MediaBrowserService;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.zennora.mask.comm.bean.PlayerState;
import com.zennora.mask.comm.busbean.PlayEvent;
import com.zennora.mask.comm.rxbus.RxBus;
import com.zennora.mask.feed.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import standin.backend.StandInBackend;

/**
 * The start command (mvn -B test -Dtest=AppStart): the host's part of running the app as a device would. The
 * stand-in backend comes up and the app's hosts point at it (mask.server) before the Application named in the
 * manifest starts; the device does its part (prepareDevice, settle, and the media session shadows below, which
 * robolectric.properties registers for every run); the activity of the manifest's MAIN/LAUNCHER filter starts, then
 * each screen it leads to, and on the home screen the user plays Discover's top card; a PNG of each screen goes to
 * target/screens/.
 */
@RunWith(AppStart.Host.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    /** Robolectric with the stand-in backend up before any Application starts. */
    public static class Host extends RobolectricTestRunner {
        static {
            System.setProperty("mask.server", StandInBackend.start().url());
        }

        public Host(Class<?> testClass) throws InitializationError {
            super(testClass);
        }
    }

    @Test
    public void start() throws Exception {
        Application app = prepareDevice();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = null;
        for (int screen = 1; intent != null && screen <= 5; screen++) {
            activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            settle();
            save(activity, screen + "-" + activity.getClass().getSimpleName());
            intent = shadowOf(activity).getNextStartedActivity();
        }
        // the user plays Discover's top card; once the screen has taken the PLAYING event, its PNG
        RecyclerView cards = activity.findViewById(R.id.feeds_recycler);
        Activity home = activity;
        List<Integer> icons = new ArrayList<>();
        RxBus.getDefault().register(PlayEvent.class, event -> {
            if (event.getState() == PlayerState.PLAYING) {
                icons.add(shadowOf(topCardPlay(cards).getDrawable()).getCreatedFromResId());
                save(home, "home-playing");
            }
        }, AndroidSchedulers.mainThread());
        topCardPlay(cards).performClick();
        settle();
        assertEquals(Collections.singletonList(R.drawable.feed_recommend_pause), icons);
    }

    private static ImageView topCardPlay(RecyclerView cards) {
        return cards.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.recommend_item_play);
    }

    /** The app's services that run, by class: those that answer binds and those the app started. */
    private static final Map<Class<?>, ServiceController<? extends Service>> running = new HashMap<>();
    private static int starts;

    /**
     * The device's part: it is online on Wi-Fi, decodes MP3, the user allows what the app asks for, and the app's
     * media browser services answer binds (Robolectric binds nothing by itself).
     */
    public static Application prepareDevice() throws Exception {
        running.clear(); // a previous test's services went with its Application
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager net = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(net).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        decodesMp3();
        PackageManager pm = app.getPackageManager();
        shadowOf(app).grantPermissions(pm.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Intent browse = new Intent(MediaBrowserService.SERVICE_INTERFACE);
        for (ResolveInfo info : pm.queryIntentServices(browse, 0)) {
            Service service = run(info.serviceInfo.name, browse).get();
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, service.getClass()), service.onBind(browse));
        }
        return app;
    }

    /** The device's MP3 decoder: an "audio/mpeg" decoder for Robolectric's MediaCodec shadows (it outputs silence). */
    public static void decodesMp3() {
        MediaFormat format = MediaFormat.createAudioFormat("audio/mpeg", 48000, 1);
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("host.mp3.decoder").setCapabilities(
                MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format).build()).build());
        ShadowMediaCodec.CodecConfig silence = new ShadowMediaCodec.CodecConfig(8192, 2304,
                (in, out) -> out.put(new byte[in.hasRemaining() ? 2304 : 0]));
        ShadowMediaCodec.addDecoder("host.mp3.decoder", silence);
        ShadowMediaCodec.addDecoder("audio/mpeg", silence);
    }

    /**
     * Lets the main thread run what the app's background work (network, storage) posts to it for a while, and
     * starts the services the app asks Android to start (Robolectric only records the requests).
     */
    public static void settle() throws Exception {
        for (int i = 0; i < 30; i++) {
            for (Intent start; (start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
                run(start.getComponent().getClassName(), start).withIntent(start).startCommand(0, ++starts);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    /** The running service of that class, created the first time. */
    private static ServiceController<? extends Service> run(String name, Intent intent) throws Exception {
        Class<? extends Service> type = Class.forName(name).asSubclass(Service.class);
        ServiceController<? extends Service> service = running.get(type);
        if (service == null) {
            service = Robolectric.buildService(type, intent).create();
            running.put(type, service);
        }
        return service;
    }

    private static void save(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screens/" + name + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream png = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
    }

    /** The system's session record, in process: keeps the session's callback, handler and metadata. */
    @Implements(value = MediaSession.class)
    public static class HostSession {
        static HostSession current;
        @RealObject MediaSession realSession;
        MediaSession.Callback callback;
        Handler handler;
        MediaMetadata metadata;
        MediaSession.Token token;

        @Implementation
        protected void __constructor__(Context context, String tag) {
            __constructor__(context, tag, null);
        }

        @Implementation
        protected void __constructor__(Context context, String tag, Bundle info) {
            current = this;
            token = ReflectionHelpers.callConstructor(MediaSession.Token.class,
                    ReflectionHelpers.ClassParameter.from(int.class, 0),
                    ReflectionHelpers.ClassParameter.from(android.media.session.ISessionController.class, null));
        }

        @Implementation
        protected MediaSession.Token getSessionToken() {
            return token;
        }

        @Implementation
        protected void setCallback(MediaSession.Callback callback, Handler handler) {
            this.callback = callback;
            this.handler = handler == null ? new Handler(Looper.getMainLooper()) : handler;
        }

        @Implementation
        protected void setMetadata(MediaMetadata metadata) {
            this.metadata = metadata;
        }

        @Implementation protected void setPlaybackState(android.media.session.PlaybackState state) { }
        @Implementation protected void setFlags(int flags) { }
        @Implementation protected void setActive(boolean active) { }
        @Implementation protected void setMediaButtonReceiver(android.app.PendingIntent mbr) { }
        @Implementation protected void release() { }

        static void post(java.util.function.Consumer<MediaSession.Callback> call) {
            current.handler.post(() -> call.accept(current.callback));
        }
    }

    /** A controller of the one session in process. */
    @Implements(value = MediaController.class)
    public static class HostController {
        @RealObject MediaController realController;

        @Implementation
        protected void __constructor__(Context context, MediaSession.Token token) {
        }

        @Implementation
        protected MediaController.TransportControls getTransportControls() {
            return ReflectionHelpers.callConstructor(MediaController.TransportControls.class,
                    ReflectionHelpers.ClassParameter.from(MediaController.class, realController));
        }

        @Implementation protected void registerCallback(MediaController.Callback callback, Handler handler) { }
        @Implementation protected void unregisterCallback(MediaController.Callback callback) { }

        @Implementation
        protected void sendCommand(String command, Bundle args, ResultReceiver cb) {
            HostSession.post(c -> c.onCommand(command, args, cb));
        }

        @Implementation
        protected MediaMetadata getMetadata() {
            return HostSession.current.metadata;
        }
    }

    @Implements(value = MediaController.TransportControls.class)
    public static class HostTransportControls {
        @Implementation protected void play() { HostSession.post(MediaSession.Callback::onPlay); }
        @Implementation protected void pause() { HostSession.post(MediaSession.Callback::onPause); }
        @Implementation protected void stop() { HostSession.post(MediaSession.Callback::onStop); }
        @Implementation protected void seekTo(long pos) { HostSession.post(c -> c.onSeekTo(pos)); }
    }
}
