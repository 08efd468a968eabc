/*
 * Base RxJava error consumer that logs a throwable, hands subclasses a display message through
 * accept(String), and then reports the error type and stack trace to analytics under a log type
 * subclasses can override.
 */
package com.zennora.mask.comm.exception;

import com.orhanobut.logger.Logger;
import com.zennora.mask.comm.BaseApplication;
import com.zennora.mask.comm.R;
import com.zennora.mask.comm.analytics.LogType;
import com.zennora.mask.comm.config.WemeetAnalyticsHelper;
import com.zennora.mask.comm.util.AppLog;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

public abstract class CommonThrowableConsumer implements Consumer<Throwable> {

	public static final String TAG = "ThrowableConsumer";

	@Override
	public void accept(@NonNull Throwable throwable) throws Exception {
		Logger.e(throwable, TAG);
		// The subclass receives the message before the analytics report is sent; if it throws, the
		// report is skipped.
		accept(getMessage(throwable));
		WemeetAnalyticsHelper.requestLog(getLogType(), throwable.getClass().getSimpleName(), AppLog.getStackTraceString(throwable));
	}

	protected LogType getLogType() {
		return LogType.BASE_LOG;
	}

	public abstract void accept(String message) throws Exception;

	protected String getMessage(Throwable throwable) {
		if (throwable != null) {
			// ApiException messages are shown as they are; any other throwable maps to a generic
			// string, and null to the unknown-network string.
			if (throwable instanceof ApiException) {
				return throwable.getMessage();
			} else {
				return BaseApplication.getInstance().getString(R.string.common_throwable);
			}
		} else {
			return BaseApplication.getInstance().getString(R.string.common_network_unknown);
		}
	}
}
