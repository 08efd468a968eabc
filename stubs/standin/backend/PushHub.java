/*
 * Stand-in for the app's own push server: the websocket side of StandInBackend. Each signed-in
 * client that opens the socket gets the pushes meant for its user as binary MessagePack frames (an
 * array of push maps with the short keys u, s, r, tt, mt, ctt, ct, m, alert). A push stays pending
 * until the client's receipt {"r": {"u": [{"u": id, "mt": type}, ...]}} names it, and pending
 * pushes are sent again when the user connects.
 */
package standin.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.msgpack.core.MessageBufferPacker;
import org.msgpack.core.MessagePack;
import org.msgpack.core.MessagePacker;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ServerSocketFactory;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

final class PushHub {

    private final Map<String, List<WebSocket>> sockets = new HashMap<>();
    private final Map<String, Map<String, JSONObject>> pending = new HashMap<>(); // uid -> push id -> push
    final List<JSONObject> receipts = new java.util.concurrent.CopyOnWriteArrayList<>(); // as the clients sent them
    private final Map<WebSocket, Socket> connections = new HashMap<>(); // the connection beneath each open socket
    private final ThreadLocal<Socket> serving = new ThreadLocal<>(); // the connection a server thread reads

    /** Queues a push for a user and sends it on every socket the user has open. */
    void send(String uid, JSONObject push) {
        List<WebSocket> open;
        synchronized (this) {
            Map<String, JSONObject> queue = pending.get(uid);
            if (queue == null) pending.put(uid, queue = new LinkedHashMap<>());
            queue.put(push.getString("u"), push);
            open = new ArrayList<>(sockets.containsKey(uid) ? sockets.get(uid) : Collections.<WebSocket>emptyList());
        }
        for (WebSocket ws : open) ws.send(frame(Collections.singletonList(push)));
    }

    /** The listener for the socket of one user (null uid: a client without a session gets nothing). */
    WebSocketListener listener(final String uid) {
        return new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                if (uid == null) return;
                List<JSONObject> waiting;
                synchronized (PushHub.this) {
                    List<WebSocket> list = sockets.get(uid);
                    if (list == null) sockets.put(uid, list = new ArrayList<>());
                    list.add(webSocket);
                    connections.put(webSocket, serving.get());
                    Map<String, JSONObject> queue = pending.get(uid);
                    waiting = queue == null ? Collections.<JSONObject>emptyList() : new ArrayList<>(queue.values());
                }
                if (!waiting.isEmpty()) webSocket.send(frame(waiting));
            }

            @Override
            public void onMessage(WebSocket webSocket, ByteString bytes) {
                try {
                    JSONObject receipt = JSON.parseObject(MessagePack.newDefaultUnpacker(bytes.toByteArray()).unpackValue().toJson());
                    JSONArray ids = receipt.getJSONObject("r").getJSONArray("u");
                    receipts.add(receipt);
                    synchronized (PushHub.this) {
                        Map<String, JSONObject> queue = pending.get(uid);
                        for (int i = 0; queue != null && i < ids.size(); i++) queue.remove(ids.getJSONObject(i).getString("u"));
                    }
                } catch (IOException | RuntimeException e) {
                    webSocket.close(1003, "bad receipt");
                }
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                webSocket.close(1000, null);
                gone(webSocket);
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                gone(webSocket);
            }

            private void gone(WebSocket webSocket) {
                synchronized (PushHub.this) {
                    if (sockets.containsKey(uid)) sockets.get(uid).remove(webSocket);
                    connections.remove(webSocket);
                }
            }
        };
    }

    synchronized void closeAll() {
        for (List<WebSocket> list : sockets.values()) for (WebSocket ws : list) ws.close(1001, "server stops");
        sockets.clear();
    }

    /** Cuts the user's sockets without a close frame, as a lost connection does; how many it cut. */
    int drop(String uid) {
        List<Socket> cut = new ArrayList<>();
        synchronized (this) {
            List<WebSocket> open = sockets.remove(uid);
            for (WebSocket ws : open == null ? Collections.<WebSocket>emptyList() : open) cut.add(connections.remove(ws));
        }
        for (Socket s : cut) {
            try {
                s.close();
            } catch (IOException ignored) {
                // already gone
            }
        }
        return cut.size();
    }

    /**
     * Server sockets whose connections note the thread that reads them. MockWebServer reads each
     * connection on one thread, which also opens its websocket, so onOpen knows the connection beneath.
     */
    ServerSocketFactory socketFactory() {
        return new ServerSocketFactory() {
            @Override
            public ServerSocket createServerSocket() throws IOException {
                return new ServerSocket() {
                    @Override
                    public Socket accept() throws IOException {
                        Socket s = new Socket() {
                            @Override
                            public InputStream getInputStream() throws IOException {
                                serving.set(this);
                                return super.getInputStream();
                            }
                        };
                        implAccept(s);
                        return s;
                    }
                };
            }

            // MockWebServer binds an unbound server socket itself
            @Override
            public ServerSocket createServerSocket(int port) {
                throw new UnsupportedOperationException();
            }

            @Override
            public ServerSocket createServerSocket(int port, int backlog) {
                throw new UnsupportedOperationException();
            }

            @Override
            public ServerSocket createServerSocket(int port, int backlog, InetAddress address) {
                throw new UnsupportedOperationException();
            }
        };
    }

    private static ByteString frame(List<JSONObject> pushes) {
        try {
            MessageBufferPacker packer = MessagePack.newDefaultBufferPacker();
            pack(packer, pushes);
            packer.close();
            return ByteString.of(packer.toByteArray());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void pack(MessagePacker p, Object v) throws IOException {
        if (v == null) p.packNil();
        else if (v instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) v;
            p.packMapHeader(map.size());
            for (Map.Entry<?, ?> e : map.entrySet()) {
                p.packString(String.valueOf(e.getKey()));
                pack(p, e.getValue());
            }
        } else if (v instanceof List) {
            p.packArrayHeader(((List<?>) v).size());
            for (Object o : (List<?>) v) pack(p, o);
        } else if (v instanceof Boolean) p.packBoolean((Boolean) v);
        else if (v instanceof Integer || v instanceof Long) p.packLong(((Number) v).longValue());
        else if (v instanceof Number) p.packDouble(((Number) v).doubleValue());
        else p.packString(String.valueOf(v));
    }
}
