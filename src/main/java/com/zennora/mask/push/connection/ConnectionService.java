/*
 * Simulates a push connection without any network: once started, it builds one fake system message
 * every ten seconds and hands it to the callback as a single-element list. The running counter is
 * read from PushSetting in the constructor and written back on each tick, so numbering continues
 * across instances. The message kind cycles with the counter modulo 4, and the counter also seeds
 * ids, user fields and text. start() and close() lock on the instance, and close() lets a later
 * start() begin a fresh timer.
 */
package com.zennora.mask.push.connection;

import com.alibaba.fastjson.JSONObject;
import com.zennora.mask.push.bean.PushBean;
import com.zennora.mask.push.util.PushSetting;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ConnectionService implements IConnection {

	/**
	 * Receives each tick's list; ticks that fire while it is null are dropped, not queued, so set
	 * it before start().
	 */
	private Callback callback;

	private volatile boolean connected = false;

	/**
	 * Subscription to the interval timer; disposing it in close() stops further ticks.
	 */
	private Disposable disposable;

	/**
	 * Last number used; it is incremented before each message, so a stored value of 6 makes the
	 * first tick produce message 7.
	 */
	private int index;

	public ConnectionService() {
		index = PushSetting.getPushCreateIndex();
	}

	private PushBean createCommentMessage(int index) {
		PushBean push = new PushBean();
		push.setId(String.valueOf(index));
		push.setPushTime(System.currentTimeMillis());
		push.setSessionType(PushBean.THREAD_TYPE_SYS);
		push.setPushType(PushBean.SYS_MESSAGE_TYPE_COMMENT);
		push.setPushContentType(PushBean.MESSAGE_CONTENT_TYPE_TEXT);
		JSONObject content = new JSONObject();

		content.put("feed_uid", "feed_uid" + index);
		content.put("photo", "photo" + index);
		content.put("content", "来自" + index + "评论，这个feed就是一个大傻B");
		content.put("feed_content", "我是树洞feed" + index + "，我搞笑、可爱又活波");

		// ct is in seconds, while pushTime is in milliseconds.
		content.put("ct", System.currentTimeMillis() / 1000);
		content.put("user", createUser(index));
		push.setPushContent(content.toJSONString());
		return push;
	}

	private PushBean createFollowMessage(int index) {
		PushBean push = new PushBean();
		push.setId(String.valueOf(index));
		push.setPushTime(System.currentTimeMillis());
		push.setSessionType(PushBean.THREAD_TYPE_SYS);
		push.setPushType(PushBean.SYS_MESSAGE_TYPE_FOLLOW);
		push.setPushContentType(PushBean.MESSAGE_CONTENT_TYPE_TEXT);
		JSONObject content = new JSONObject();
		content.put("ct", System.currentTimeMillis() / 1000);
		content.put("user", createUser(index));
		push.setPushContent(content.toJSONString());
		return push;
	}

	private PushBean createLikeMessage(int index) {
		PushBean push = new PushBean();
		push.setId(String.valueOf(index));
		push.setPushTime(System.currentTimeMillis());
		push.setSessionType(PushBean.THREAD_TYPE_SYS);
		push.setPushType(PushBean.SYS_MESSAGE_TYPE_LIKE_FEED);
		push.setPushContentType(PushBean.MESSAGE_CONTENT_TYPE_TEXT);
		JSONObject content = new JSONObject();
		content.put("feed_uid", "feed_uid" + index);
		content.put("photo", "photo" + index);
		content.put("feed_content", "我是树洞feed" + index + "，我搞笑、可爱又活波");
		content.put("ct", System.currentTimeMillis() / 1000);
		content.put("user", createUser(index));
		push.setPushContent(content.toJSONString());
		return push;
	}

	private PushBean createNofityMessage(int index) {
		PushBean push = new PushBean();
		push.setId(String.valueOf(index));
		push.setPushTime(System.currentTimeMillis());
		push.setSessionType(PushBean.THREAD_TYPE_SYS);
		push.setPushType(PushBean.SYS_MESSAGE_TYPE_NOTIFICATION);
		push.setPushContentType(PushBean.MESSAGE_CONTENT_TYPE_TEXT);
		JSONObject content = new JSONObject();
		content.put("message_title", "系统通知title" + index);
		content.put("message", "欢迎加入树洞大家庭" + index);
		push.setPushContent(content.toJSONString());
		return push;
	}

	/**
	 * Example: index 7 gives gender 1 (odd), nickname7 and uid7; an even index gives gender 2.
	 */
	private JSONObject createUser(int index) {
		int p = index % 5;
		String avatar = null;
		if (p == 0 || p == 1 || p == 2 || p == 3 || p == 4) {
			avatar = "http://media.example/avatar/f_VgGvV.jpg?sign=SIGN_PLACEHOLDER&t=5bf4db77";
		}

		int gender = 1;
		if (index % 2 == 0) {
			gender = 2;
		}

		JSONObject user = new JSONObject();
		user.put("avatar", avatar);
		user.put("gender", gender);
		user.put("nickname", "nickname" + index);
		user.put("uid", "uid" + index);
		return user;
	}

	@Override
	public void close() {
		synchronized (this) {
			if (disposable != null) {
				disposable.dispose();
				disposable = null;
			}
			connected = false;
		}
	}

	@Override
	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	@Override
	public synchronized void start() {
		// connected is cleared only by close(), so a start() while already started returns
		// here.
		if (connected) {
			return;
		}
		connected = true;
		// Observable.interval first emits after ten seconds and then every ten seconds, on
		// RxJava's computation scheduler, so the callback runs on that thread and not on the
		// caller's.
		disposable = Observable.interval(10, TimeUnit.SECONDS).map(new Function<Long, String>() {
			@Override
			public String apply(Long aLong) throws Exception {
				return String.valueOf(aLong);
			}
		}).take(Integer.MAX_VALUE).subscribe(new Consumer<String>() {
			@Override
			public void accept(String s) throws Exception {
				// The counter is saved before the message is built, so a restart resumes after it.
				// Trace: 6 becomes 7, and 7 % 4 is 3, which gives a like message; 8 then gives a
				// notification, 9 a comment and 10 a follow.
				index++;
				PushSetting.setPushCreateIndex(index);
				List<PushBean> messages = new ArrayList<>();
				if (index % 4 == 0) {
					messages.add(createNofityMessage(index));
				}
				if (index % 4 == 1) {
					messages.add(createCommentMessage(index));
				}
				if (index % 4 == 2) {
					messages.add(createFollowMessage(index));
				}
				if (index % 4 == 3) {
					messages.add(createLikeMessage(index));
				}
				if (callback != null) {
					callback.dataCallback(messages);
				}
			}
		});
	}

}
