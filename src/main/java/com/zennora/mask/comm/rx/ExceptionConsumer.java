/*
 * Turns a failure from an Rx chain into a message a user can read, and hands that string to the
 * subclass's accept(String). The static getMessage can also be used on its own.
 */
package com.zennora.mask.comm.rx;

import com.zennora.mask.comm.BaseApplication;
import com.zennora.mask.comm.R;
import com.zennora.mask.comm.exception.ApiException;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import retrofit2.HttpException;

public abstract class ExceptionConsumer implements Consumer<Throwable> {

	/**
	 * Checks run in a fixed order. An ApiException keeps its own message. Then connection, timeout
	 * and malformed-request exceptions map to network strings. Next an HttpException maps by
	 * status range. Any other throwable gets the retry string, and null gets the unknown string.
	 */
	public static String getMessage(Throwable throwable) {
		/**
		 * 网络异常时各类异常捕获
		 */
		if (throwable != null) {
			if (throwable instanceof ApiException) {
				return throwable.getMessage();
			}
			if (throwable instanceof ConnectException ||
					throwable instanceof UnknownHostException) {
				return BaseApplication.getInstance().getString(R.string.common_network_error);
			} else if (throwable instanceof SocketTimeoutException) {
				return BaseApplication.getInstance().getString(R.string.common_network_timeout);
			} else if (throwable instanceof MalformedURLException || throwable instanceof ProtocolException) {
				return BaseApplication.getInstance().getString(R.string.common_network_malformed);
			}
			// For example, 503 gives the server string and 404 the client string. A status outside
			// 400 to 599, such as 302, gives the generic request string.
			if (throwable instanceof HttpException) {
				HttpException httpException = (HttpException) throwable;
				int code = httpException.code();
				if (code >= 500 && code < 600) {
					return BaseApplication.getInstance().getString(R.string.common_network_server);
				}
				if (code >= 400 && code < 500) {
					return BaseApplication.getInstance().getString(R.string.common_network_client);
				}
				return BaseApplication.getInstance().getString(R.string.common_network_request);
			} else {
				return BaseApplication.getInstance().getString(R.string.common_network_retry);
			}
		} else {
			return BaseApplication.getInstance().getString(R.string.common_network_unknown);
		}
	}

	public abstract void accept(String message);

	@Override
	public void accept(@NonNull Throwable throwable) throws Exception {
		accept(getMessage(throwable));
	}
}
