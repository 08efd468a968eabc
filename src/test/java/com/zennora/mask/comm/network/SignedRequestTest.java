/*
 * Sends one real request through RetrofitManagerImpl's base Retrofit to a MockWebServer, then
 * recomputes the sign query parameter in Java and compares it with the value the app attached. The
 * server URL reaches the app through the mask.server system property and the session through
 * NetworkParams.initSession, so both are set before the call and cleared in tearDown. fnv is the
 * hash the recomputation uses to derive the key.
 */
package com.zennora.mask.comm.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.zennora.mask.comm.BaseApplication;
import com.zennora.mask.comm.bean.ReportOptions;
import com.zennora.mask.comm.repository.CommApi;
import com.zennora.mask.comm.util.AppInfoUtils;
import com.zennora.mask.comm.util.AtnUtil;
import com.zennora.mask.comm.util.DivenUtil;
import com.zennora.mask.comm.util.StringUtil;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** libwfmask: a request through the app's base Retrofit reaches the server signed, with the session token and user agent; the APK signature check fails for this unsigned build. */
@RunWith(RobolectricTestRunner.class)
public class SignedRequestTest {
    /**
     * As a JUnit rule, the server is started before each test and shut down after it.
     */
    @Rule
    public final MockWebServer server = new MockWebServer();

    @After
    public void tearDown() {
        // Clearing both keeps later tests from reaching this server or sending this token.
        System.clearProperty("mask.server");
        NetworkParams.initSession(null, null);
    }

    /**
     * For each byte of the string in the platform charset, xors the byte into h, then multiplies
     * by 16777619, with int overflow wrapping. The & 0xff keeps bytes above 127 from being
     * sign-extended.
     */
    private static int fnv(int h, String s) {
        for (byte b : s.getBytes()) {
            h = (h ^ (b & 0xff)) * 16777619;
        }
        return h;
    }

    @Test
    public void baseRequestCarriesSignatureTokenAndUserAgent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Set before init, so the manager builds its base URL from this server.
        System.setProperty("mask.server", server.url("/").toString());
        RetrofitManagerImpl manager = new RetrofitManagerImpl();
        manager.init(app);
        NetworkParams.initSession("tok-1", null);
        server.enqueue(new MockResponse().setBody("{\"meta\":{\"code\":200,\"message\":\"ok\"},"
                + "\"data\":{\"entries\":[{\"entry_id\":3,\"reason\":1,\"label\":\"Spam\"}]}}"));

        // getReportOption(2) goes through the same HttpResultFunc mapping the app uses;
        // blockingFirst waits for the response.
        ReportOptions options = manager.getBaseRetrofit().create(CommApi.class).getReportOption(2)
                .map(new HttpResultFunc<ReportOptions>()).blockingFirst();

        assertEquals(1, options.getOptions().size());
        RecordedRequest request = server.takeRequest();
        HttpUrl url = request.getRequestUrl();
        String ua = NetworkParams.getUserAgent();
        // The report-options call must become GET /v1/reports with r=1, plus the token and user
        // agent headers.
        assertEquals("/v1/reports", url.encodedPath());
        assertEquals("1", url.queryParameter("r"));
        assertEquals("tok-1", request.getHeader("Token"));
        assertEquals(ua, request.getHeader("X-User-Agent"));

        // The values sorted by name (agent, host, method, r, type, uri), md5'd, then mixed natively
        // with the device id, the clock's last 9 digits, the api mode and the build flag.
        String md5 = StringUtil.md5(ua + url.host() + "GET" + "1" + "2" + "/v1/reports");
        // Takes the i-th character of the i-th dash-separated part of the device id. For example
        // "a1-b2c" gives 'a' and '2', so "a2", which is 0xa2 = 162, octal "242". Each part i needs
        // at least i+1 characters, and the picked characters must be hex digits.
        String[] parts = DivenUtil.getDeviceId(app).split("-");
        char[] picked = new char[parts.length];
        for (int i = 0; i < parts.length; i++) {
            picked[i] = parts[i].charAt(i);
        }
        String sign = url.queryParameter("sign");
        // The first 32 characters are the mixed md5, and everything after them is the clock value.
        String clock = sign.substring(32);
        // The key is the octal string hashed from 0x811c9dc5, then chained with the clock, the api
        // mode and "0" for a debuggable build or "1" otherwise.
        int k = fnv(fnv(0x811c9dc5, Long.toOctalString(Long.decode("0x" + new String(picked)))),
                clock + BaseApplication.getInstance().getApiMode() + (AppInfoUtils.isApkDebugable(app) ? "0" : "1"));
        StringBuilder expected = new StringBuilder();
        // Each of the md5's four 8-hex-digit words is xored with the current key and printed as 8
        // lowercase hex digits. The key then changes by a multiply and an xor with the word's
        // number, so each word gets a different key. parseUnsignedInt accepts words above
        // 7fffffff.
        for (int i = 0; i < 4; i++) {
            expected.append(String.format("%08x", Integer.parseUnsignedInt(md5.substring(8 * i, 8 * i + 8), 16) ^ k));
            k = k * 16777619 ^ (i + 1);
        }
        assertEquals(expected + clock, sign);
        // With a 9-digit clock, the whole sign is 41 characters long.
        assertEquals(9, clock.length());
    }

    @Test
    public void unsignedBuildFailsTheApkSignatureCheck() {
        assertFalse(AtnUtil.isApkOK(RuntimeEnvironment.getApplication(), true));
    }
}
