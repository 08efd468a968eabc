package com.zennora.mask.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.alibaba.android.arouter.launcher.ARouter;
import com.zennora.mask.comm.network.NetworkParams;
import com.zennora.mask.comm.network.RetrofitManager;
import com.zennora.mask.comm.rxbus.RxBus;
import com.zennora.mask.message.bean.MessageBean;
import com.zennora.mask.message.rxbus.NewMessages;
import com.zennora.mask.push.service.PushServcie;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.msgpack.core.MessageBufferPacker;
import org.msgpack.core.MessagePack;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import io.reactivex.disposables.Disposable;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.ByteString;

/**
 * The push service looks up the socket on the websocket host, decodes a MessagePack frame of pushes,
 * sends their receipt back and hands the comment on to the message sync.
 */
@RunWith(RobolectricTestRunner.class)
public class PushSocketTest {

    private final MockWebServer server = new MockWebServer();
    private final LinkedBlockingQueue<String> receipts = new LinkedBlockingQueue<>();

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        System.clearProperty("mask.server");
        NetworkParams.initSession(null, null);
    }

    @Test
    public void framePushIsDecodedAcknowledgedAndSynced() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().startsWith("/ws/ws/lookup")) {
                    return new MockResponse().setHeader("Content-Type", "application/json").setBody(
                            "{\"meta\":{\"code\":200,\"message\":\"ok\"},\"data\":{\"ws\":\"" + server.url("/socket").toString()
                                    .replace("http", "ws") + "\"}}");
                }
                return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
                    @Override
                    public void onOpen(WebSocket webSocket, Response response) {
                        webSocket.send(frame());
                    }

                    @Override
                    public void onMessage(WebSocket webSocket, ByteString bytes) {
                        try {
                            receipts.add(MessagePack.newDefaultUnpacker(bytes.toByteArray()).unpackValue().toJson());
                        } catch (Exception e) {
                            receipts.add(e.toString());
                        }
                    }

                    @Override
                    public void onClosing(WebSocket webSocket, int code, String reason) {
                        webSocket.close(1000, null);
                    }
                });
            }
        });
        server.start();
        System.setProperty("mask.server", server.url("/").toString());
        Application app = RuntimeEnvironment.getApplication();
        // the host's part: the app's Retrofit provider points at this test's server
        ARouter.getInstance().navigation(RetrofitManager.class).init(app);
        NetworkParams.initSession("token-ann", null);
        List<MessageBean> arrived = new CopyOnWriteArrayList<>();
        Disposable bus = RxBus.getDefault().register(NewMessages.class, e -> arrived.addAll(e.getMessages()));

        ServiceController<PushServcie> service = Robolectric.buildService(PushServcie.class).create().startCommand(0, 1);
        assertEquals("{\"r\":{\"u\":[{\"u\":\"sock-1\",\"mt\":1005}]}}", receipts.poll(10, TimeUnit.SECONDS));
        for (int i = 0; i < 500 && arrived.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        bus.dispose();
        service.destroy();
        assertEquals(1, arrived.size());
        assertEquals("sock-1", arrived.get(0).getMessageId());
        assertEquals("over the socket", ((MessageBean.CustomComment) arrived.get(0).getContent()).getContent());
    }

    /** One comment push as the server frames it: a MessagePack array of push maps with the short keys. */
    private static ByteString frame() {
        try {
            MessageBufferPacker p = MessagePack.newDefaultBufferPacker();
            p.packArrayHeader(1).packMapHeader(8);
            p.packString("u").packString("sock-1");
            p.packString("s").packString("u-bob");
            p.packString("r").packString("u-sock");
            p.packString("tt").packInt(1);
            p.packString("mt").packInt(1005);
            p.packString("ctt").packInt(7);
            p.packString("ct").packLong(System.currentTimeMillis());
            p.packString("m").packString("{\"content\":\"over the socket\",\"user\":{\"uid\":\"u-bob\",\"nickname\":\"bob\"}}");
            p.close();
            return ByteString.of(p.toByteArray());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
