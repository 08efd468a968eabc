/*
 * Captures the server clock once. After a response returns, if no server time is stored yet, its
 * Date header is parsed as UTC and saved in Constants together with the elapsedRealtime reading
 * taken at that moment.
 */
package com.zennora.mask.comm.network.interceptor;

import android.os.SystemClock;
import android.text.TextUtils;

import com.zennora.mask.comm.config.Constants;

import java.io.IOException;
import java.util.Locale;

import okhttp3.Interceptor;
import okhttp3.Response;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;

public class ResponseTimeInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());

        // Zero means unset, so once a parse succeeds later responses leave the pair alone. A
        // missing or unparseable header leaves it zero for the next response to try.
        if (0 == Constants.SERVER_TIME_UTC.get()) {
            String value = response.header("Date");
            if (!TextUtils.isEmpty(value)) {
                try {
                    // Locale.US is required because the header's day and month names are English,
                    // and the pattern expects a literal "GMT" suffix.
                    DateTime dt = DateTime.parse(value,
                            DateTimeFormat.forPattern("EEE, dd MMM yyyy HH:mm:ss 'GMT'").withZone(DateTimeZone.UTC).withLocale(Locale.US));
                    Constants.SERVER_TIME_UTC.set(dt.getMillis());
                    Constants.SYSTEM_BOOT_ELAPSED_MILLI.set(SystemClock.elapsedRealtime());
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }

        return response;
    }
}
