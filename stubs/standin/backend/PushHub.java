/*
 * Stand-in for the app's own push server: the websocket side of StandInBackend. A socket is keyed
 * by the token it was looked up with and by the device (udid) that looked it up; it gets the pushes
 * meant for the token's user and for the user signed in on the device, as binary MessagePack frames (an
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
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ServerSocketFactory;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

final class PushHub {

    private final Map<String, List<WebSocket>> sockets = new HashMap<>();
    private final Map<String, List<WebSocket>> devices = new HashMap<>(); // udid -> sockets it opened
    private final Map<String, String> signedIn = new HashMap<>(); // udid -> uid signed in there
    private final Map<String, Map<String, JSONObject>> pending = new HashMap<>(); // uid -> push id -> push
    final List<JSONObject> receipts = new java.util.concurrent.CopyOnWriteArrayList<>(); // as the clients sent them
    private final Map<WebSocket, Socket> connections = new HashMap<>(); // the connection beneath each open socket
    private final ThreadLocal<Socket> serving = new ThreadLocal<>(); // the connection a server thread reads

    /** Queues a push for a user and sends it on every socket the user has open or their devices have. */
    void send(String uid, JSONObject push) {
        Set<WebSocket> open = new LinkedHashSet<>();
        synchronized (this) {
            Map<String, JSONObject> queue = pending.get(uid);
            if (queue == null) pending.put(uid, queue = new LinkedHashMap<>());
            queue.put(push.getString("u"), push);
            if (sockets.containsKey(uid)) open.addAll(sockets.get(uid));
            for (Map.Entry<String, String> e : signedIn.entrySet())
                if (e.getValue().equals(uid) && devices.containsKey(e.getKey())) open.addAll(devices.get(e.getKey()));
        }
        for (WebSocket ws : open) ws.send(frame(Collections.singletonList(push)));
    }

    /** A user signed in on a device: their pushes go to the sockets the device has open. */
    synchronized void signIn(String udid, String uid) {
        if (udid != null) signedIn.put(udid, uid);
    }

    /** The user signed out on a device: their pushes no longer go to its sockets. */
    synchronized void signOut(String udid, String uid) {
        signedIn.remove(udid);
        if (sockets.containsKey(uid) && devices.containsKey(udid)) sockets.get(uid).removeAll(devices.get(udid));
    }

    /**
     * The listener for the socket of one user and device (null uid: a client without a session gets
     * only what a user signed in on its device gets; no uid and no udid: nothing).
     */
    WebSocketListener listener(final String uid, final String udid) {
        return new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                System.out.println("stand-in: push socket open (user " + uid + ", device " + udid + ")");
                if (uid == null && udid == null) return;
                List<JSONObject> waiting;
                synchronized (PushHub.this) {
                    if (uid != null) add(sockets, uid, webSocket);
                    if (udid != null) add(devices, udid, webSocket);
                    connections.put(webSocket, serving.get());
                    Map<String, JSONObject> queue = pending.get(user());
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
                        Map<String, JSONObject> queue = pending.get(user());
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
                    if (devices.containsKey(udid)) devices.get(udid).remove(webSocket);
                    connections.remove(webSocket);
                }
            }

            /** Whose pushes the socket takes now: the token's user, else the one signed in on the device. */
            private String user() {
                synchronized (PushHub.this) {
                    return uid != null ? uid : signedIn.get(udid);
                }
            }
        };
    }

    private static void add(Map<String, List<WebSocket>> map, String key, WebSocket webSocket) {
        List<WebSocket> list = map.get(key);
        if (list == null) map.put(key, list = new ArrayList<>());
        list.add(webSocket);
    }

    synchronized void closeAll() {
        for (WebSocket ws : new ArrayList<>(connections.keySet())) ws.close(1001, "server stops");
        sockets.clear();
        devices.clear();
    }

    synchronized int onDevice(String udid) {
        return devices.containsKey(udid) ? devices.get(udid).size() : 0;
    }

    /** Closes the user's sockets with a close frame, as a server going away does; how many it closed. */
    synchronized int close(String uid) {
        List<WebSocket> open = sockets.remove(uid);
        for (WebSocket ws : open == null ? Collections.<WebSocket>emptyList() : open) ws.close(1001, "going away");
        return open == null ? 0 : open.size();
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
