/*
 * Keeps a WebSocket push channel open: start() fetches a socket URL from WsModel using the AtnUtil
 * value, then opens it with the RetrofitManager OkHttp client, with this object as listener. Each
 * binary frame is decoded from MessagePack to JSON and parsed into PushBeans. A MessagePack
 * receipt is sent back over the socket, and then the messages go to the callback. A failed URL
 * fetch, an I/O failure or a server-initiated close schedules a reconnect, and each one adds six
 * seconds to the delay, up to sixty. connStatus keeps start() from opening a second connection
 * while one is pending or open.
 */
package com.zennora.mask.push.connection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.util.Pair;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zennora.mask.comm.network.RetrofitManager;
import com.zennora.mask.comm.util.AppLog;
import com.zennora.mask.comm.util.AtnUtil;
import com.zennora.mask.comm.util.NetworkUtil;
import com.zennora.mask.push.bean.Balance;
import com.zennora.mask.push.bean.PushBean;
import com.zennora.mask.push.model.WsModel;
import com.zennora.mask.push.model.impl.WsModelImpl;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.io.EOFException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

import org.msgpack.core.MessageBufferPacker;
import org.msgpack.core.MessagePack;
import org.msgpack.core.MessageUnpacker;

public class RealConnectionService extends WebSocketListener implements IConnection {

	/**
	 * 连接正在连接
	 */
	private static final int CONNECTION_STATE_CONNECTING = 1;

	/**
	 * 连接已连接
	 */
	private static final int CONNECTION_STATE_CONNECTED = 2;

	/**
	 * 连接空闲
	 */
	private static final int CONNECTION_STATE_IDLE = 0;

	/**
	 * 当前连接状态
	 */
	private volatile int connStatus = CONNECTION_STATE_IDLE;

	/**
	 * 默认重连延迟时间
	 */
	private static final int DELAY_TIME = 6 * 1000;

	/**
	 * 上次重连等待时间
	 */
	private int lastDelayTime = 0;

	private static final String TAG = "ljj_" + RealConnectionService.class.getSimpleName();

	/**
	 * Holds whichever step is pending, the URL fetch from start() or the reconnect timer;
	 * disposing it cancels that step.
	 */
	private Disposable mDisposable;

	private IConnection.Callback mCallBack;

	/**
	 * Socket most recently requested; onClosing compares against it to ignore events from an older
	 * socket.
	 */
	private WebSocket webSocket;
	private OkHttpClient wsOkHttpClient;

	private WsModel wsModel;
	private Context context;
	private NetworkReceiver networkReceiver;

	/**
	 * Registering here means connectivity and Wi-Fi changes can call start() from construction on.
	 */
	public RealConnectionService(Context context) {
		this.context = context;
		wsModel = new WsModelImpl();
		wsOkHttpClient = ARouter.getInstance().navigation(RetrofitManager.class).getWSOkHttpClient();
		networkReceiver = new NetworkReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		context.registerReceiver(networkReceiver, intentFilter);
	}

	/**
	 * 连接wsUrl
	 */
	private void connWebSocket(String tokenUrl) {
		Request request = new Request.Builder().url(tokenUrl).build();
		webSocket = wsOkHttpClient.newWebSocket(request, this);
	}

	/**
	 * 生成回执内容
	 */
	private Single<byte[]> createReceiptContent(final List<PushBean> messages) {
		Flowable<Pair<String, Integer>> idAndTypes = Flowable.fromIterable(messages).map(new Function<PushBean, Pair<String, Integer>>() {
			@Override
			public Pair<String, Integer> apply(PushBean pushBean) throws Exception {
				return new Pair<>(pushBean.getId(), pushBean.getPushType());
			}
		});
		return idAndTypes.toList().map(new Function<List<Pair<String, Integer>>, byte[]>() {
			@Override
			public byte[] apply(List<Pair<String, Integer>> list) throws Exception {
				if (list != null && list.size() > 0) {
					MessageBufferPacker packer = MessagePack.newDefaultBufferPacker();
					// Layout: map r -> {u -> array}, with one two-entry map {u: id, mt: type} per
					// message; for two messages the array header is 2 and four key-value pairs
					// follow. onMessage forwards only non-empty lists, so this branch runs for
					// them.
					packer.packMapHeader(1).packString("r").packMapHeader(1).packString("u").packArrayHeader(list.size());
					for (Pair<String, Integer> pair : list) {
						packer.packMapHeader(2);
						packer.packString("u");
						packer.packString(pair.first);
						packer.packString("mt");
						packer.packInt(pair.second);
					}
					packer.close();
					return packer.toByteArray();
				}
				return null;
			}
		});
	}

	/**
	 * 延迟重连服务
	 */
	private void delayReConnection(int delayTime) {
		// Cancels a pending URL fetch or timer, so only this reconnect stays scheduled.
		if (mDisposable != null && !mDisposable.isDisposed()) {
			mDisposable.dispose();
		}

		// With no network no timer is set, and reconnection waits for NetworkReceiver to see the
		// network return.
		if (!NetworkUtil.isNetworkAvailable(context)) {
			return;
		}
		AppLog.i(TAG, "delayReConnection deplay time => " + delayTime);
		// The delay is capped again at 60000 ms. The timer fires on RxJava's computation scheduler
		// and calls start(), whose state check skips it if a connection is already under way.
		mDisposable = Observable.timer(Math.min(delayTime, 60000), TimeUnit.MILLISECONDS).subscribe(new Consumer<Long>() {
			@Override
			public void accept(Long aLong) throws Exception {
				start();
			}
		});
	}

	/**
	 * 格式化body
	 */
	private List<PushBean> formatContent(String value) {
		// The decoded JSON must be an array; entries that are not objects are skipped, so the list
		// can be shorter than the array or empty.
		JSONArray jsonArray = JSON.parseArray(value);
		if (jsonArray.isEmpty()) {
			return null;
		}

		int length = jsonArray.size();
		List<PushBean> list = new ArrayList<>(length);
		for (int i = 0; i < length; i++) {
			PushBean push = new PushBean();
			Object object = jsonArray.get(i);
			if (object instanceof JSONObject) {
				JSONObject jsonObject = (JSONObject) object;
				// Short keys map to fields: u id, s sender, r receiver, tt session type, mt push
				// type, ctt content type, ct time, m content; fastjson's getIntValue and
				// getLongValue give 0 for a missing key.
				push.setId(jsonObject.getString("u"));
				push.setSender(jsonObject.getString("s"));
				push.setReceiverId(jsonObject.getString("r"));
				push.setSessionType(jsonObject.getIntValue("tt"));
				push.setPushType(jsonObject.getIntValue("mt"));
				push.setPushContentType(jsonObject.getIntValue("ctt"));
				push.setPushTime(jsonObject.getLongValue("ct"));
				push.setPushContent(jsonObject.getString("m"));
				Object alert = jsonObject.get("alert");
				if (alert instanceof JSONObject) {
					JSONObject aObject = (JSONObject) alert;
					PushBean.AlertBean alertBean = new PushBean.AlertBean();
					alertBean.setTitle(aObject.getString("title"));
					alertBean.setBody(aObject.getString("body"));
					push.setAlert(alertBean);
				}
				list.add(push);
			}
		}
		return list;
	}

	/**
	 * 动态获取重连间隔时间单位毫秒
	 */
	private int getDelayTime(int beforeDelayTime) {
		// Backoff trace: 0, 6000, 12000 and onward until 60000 after ten calls; it stays there
		// until onOpen or NetworkReceiver resets lastDelayTime to 0.
		return Math.min(beforeDelayTime + DELAY_TIME, 60000);
	}

	private void processMessages(final List<PushBean> messages) {
		Single<byte[]> content = createReceiptContent(messages);
		Function<byte[], ObservableSource<Boolean>> mapper = new Function<byte[], ObservableSource<Boolean>>() {
			@Override
			public ObservableSource<Boolean> apply(byte[] bytes) throws Exception {
				return receiptMessages(bytes);
			}
		};
		// The receipt is built and sent on an IO thread. The callback gets the messages once the
		// send attempt ends, whatever Boolean it returned.
		content.flatMapObservable(mapper).subscribeOn(Schedulers.io()).subscribe(new Consumer<Boolean>() {
			@Override
			public void accept(Boolean aBoolean) throws Exception {
				if (mCallBack != null) {
					mCallBack.dataCallback(messages);
				}
			}
		});
	}

	private Observable<Boolean> receiptMessages(byte[] bytes) {
		return Observable.just(ByteString.of(ByteBuffer.wrap(bytes))).map(new Function<ByteString, Boolean>() {
			@Override
			public Boolean apply(ByteString byteString) throws Exception {
				return receiptMessages(byteString, 0);
			}
		});
	}

	private boolean receiptMessages(ByteString bytes, int retryCount) {
		// 最多尝试发送三次
		// At most three send attempts (retryCount 0, 1, 2). After the third failure the result is
		// false.
		if (retryCount >= 3) {
			return false;
		}
		// OkHttp's send() only queues the frame and returns false when the socket is closing,
		// closed or its queue is full; the retry follows at once, with no delay.
		if (webSocket.send(bytes)) {
			return true;
		} else {
			return receiptMessages(bytes, retryCount + 1);
		}
	}

	@Override
	public void close() {
		AppLog.e(TAG, "close");
		// Starts a graceful close with code 1000 on the current socket, if one was opened.
		if (webSocket != null) {
			webSocket.close(1000, "active close");
		}
	}

	@Override
	public void onClosed(WebSocket webSocket, int code, String reason) {
		super.onClosed(webSocket, code, reason);
		AppLog.i(TAG, "onClosed => code = " + code + ", reason = " + reason);
	}

	@Override
	public void onClosing(WebSocket webSocket, int code, String reason) {
		super.onClosing(webSocket, code, reason);
		AppLog.i(TAG, "onClosing => " + reason);
		// close() returns false when this client closed the socket first, so only a close the
		// server started is answered and reconnected.
		if (webSocket.close(1000, null) && webSocket == this.webSocket) {
			// The identity check means a close on a replaced socket does not schedule a second
			// reconnect.
			connStatus = CONNECTION_STATE_IDLE;
			lastDelayTime = getDelayTime(lastDelayTime);
			delayReConnection(lastDelayTime);
		}
	}

	@Override
	public void onFailure(WebSocket webSocket, Throwable t, Response response) {
		super.onFailure(webSocket, t, response);
		AppLog.e(TAG, "onFailure => " + t);
		// I/O errors (a socket the server dropped, lookup, TLS and handshake errors included)
		// schedule a reconnect.
		if (t instanceof IOException) {
			// close() acts on the webSocket field, the newest socket, which may not be the one
			// that failed.
			close();
			this.connStatus = CONNECTION_STATE_IDLE;
			// 当网络协议异常的时候重连
			lastDelayTime = getDelayTime(lastDelayTime);
			delayReConnection(lastDelayTime);
		}
	}

	@Override
	public void onMessage(WebSocket webSocket, String text) {
		super.onMessage(webSocket, text);
		AppLog.i(TAG, "onMessage text = " + text);
	}

	@Override
	public void onMessage(WebSocket webSocket, ByteString bytes) {
		super.onMessage(webSocket, bytes);
		// The whole frame is unpacked as one MessagePack value and rendered as JSON text; a decode
		// error leaves value null, so the frame is dropped.
		MessageUnpacker unpacker = MessagePack.newDefaultUnpacker(bytes.toByteArray());
		String value = null;
		try {
			value = unpacker.unpackValue().toJson();
		} catch (IOException e) {
			e.printStackTrace();
		}
		AppLog.i(TAG, "onMessage value =" + value);
		if (value == null) {
			return;
		}
		// Frames with no message objects end here, without a receipt or callback.
		List<PushBean> messages = formatContent(value);
		if (messages == null || messages.isEmpty()) {
			return;
		}
		processMessages(messages);
	}

	@Override
	public void onOpen(WebSocket webSocket, Response response) {
		super.onOpen(webSocket, response);
		AppLog.i(TAG, "onOpen");
		// A successful open ends backoff: the next failure waits 6000 ms again, and any pending
		// reconnect timer is cancelled.
		this.connStatus = CONNECTION_STATE_CONNECTED;
		this.lastDelayTime = 0;
		if (mDisposable != null && !mDisposable.isDisposed()) {
			mDisposable.dispose();
		}
	}

	@Override
	public void setCallback(Callback callback) {
		this.mCallBack = callback;
	}

	@Override
	public synchronized void start() {
		// Because this method is synchronized, calls from the timer, the receiver and other
		// callers start at most one URL fetch at a time.
		if (connStatus == CONNECTION_STATE_CONNECTING || connStatus == CONNECTION_STATE_CONNECTED) {
			return;
		}
		// 设置连接中的状态
		connStatus = CONNECTION_STATE_CONNECTING;

		// The fetch runs on an IO thread, and connWebSocket runs for each Balance it emits. The
		// socket opens asynchronously and reports back through onOpen or onFailure.
		mDisposable = wsModel.getWebSocketUrl(AtnUtil.getAtn()).doOnSubscribe(new Consumer<Disposable>() {
			@Override
			public void accept(Disposable disposable) throws Exception {
				connStatus = CONNECTION_STATE_CONNECTING;
			}
		}).doOnNext(new Consumer<Balance>() {
			@Override
			public void accept(Balance balanceResponseEntity) throws Exception {
				connWebSocket(balanceResponseEntity.getWsUrl());
			}
		}).subscribeOn(
				Schedulers.io()).subscribe(new Consumer<Balance>() {
			@Override
			public void accept(Balance balanceResponseEntity) throws Exception {

			}
		}, new Consumer<Throwable>() {
			@Override
			public void accept(Throwable throwable) throws Exception {
				// Returning to idle first lets the scheduled start() pass its guard.
				connStatus = CONNECTION_STATE_IDLE;
				// 延迟重连
				lastDelayTime = getDelayTime(lastDelayTime);
				delayReConnection(lastDelayTime);
			}
		});
	}

	class NetworkReceiver extends BroadcastReceiver {

		private NetworkReceiver() {

		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// Any connectivity or Wi-Fi broadcast seen while the network is available retries at
			// once from zero backoff.
			if (NetworkUtil.isNetworkAvailable(context)) {
				lastDelayTime = 0;
				start();
			}
		}
	}
}
