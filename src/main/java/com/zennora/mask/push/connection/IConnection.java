/*
 * Contract for a push source: start and close it, and receive its messages and connection events
 * through Callback.
 */
package com.zennora.mask.push.connection;

import com.zennora.mask.push.bean.PushBean;

import java.util.List;

public interface IConnection {

	void start();

	void close();

	void setCallback(Callback callback);

	interface Callback {
		void onConnectionStart();

		void onConnectionReStart(int delayTime);

		void onConnectionError(int errorCode, String msg);

		void dataCallback(List<PushBean> messages);
	}
}
