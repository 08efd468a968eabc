/*
 * Error handler that first unwraps UndeliverableException to its cause. Network and interruption
 * errors are then dropped. The rest are reported to analytics, after which null-pointer,
 * illegal-argument and illegal-state errors go to the current thread's uncaught handler and
 * everything else is only logged as a warning.
 */
package com.zennora.mask.comm.exception;

import com.orhanobut.logger.Logger;
import com.zennora.mask.comm.analytics.LogType;
import com.zennora.mask.comm.config.WemeetAnalyticsHelper;
import com.zennora.mask.comm.util.AppLog;

import io.reactivex.exceptions.UndeliverableException;
import io.reactivex.functions.Consumer;

import java.io.IOException;
import java.net.SocketException;

public class RxJavaPluginConsumer implements Consumer<Throwable> {

    @Override
    public void accept(Throwable throwable) throws Exception {
        if (throwable instanceof UndeliverableException) {
            // Classifying by the wrapped cause means an UndeliverableException around a
            // SocketTimeoutException counts as an IOException and is dropped.
            throwable = throwable.getCause();
        }

        if (throwable instanceof IOException || throwable instanceof SocketException) {

            return;
        }

        if (throwable instanceof InterruptedException) {

            return;
        }

        WemeetAnalyticsHelper.requestLog(LogType.RX_PLUGIN_LOG, throwable.getClass().getSimpleName(), AppLog.getStackTraceString(throwable));
        if ((throwable instanceof NullPointerException)
                || (throwable instanceof IllegalArgumentException)) {

            // Passes the error to the thread's uncaught handler, the same path an uncaught
            // exception would take.
            Thread.currentThread().getUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
            return;
        }

        if (throwable instanceof IllegalStateException) {

            Thread.currentThread().getUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
            return;
        }

        Logger.w("Undeliverable exception received, not sure what to do", throwable);
    }
}
