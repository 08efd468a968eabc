package com.zennora.mask.user;

import static com.zennora.mask.StandInServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.elbebex.auth.openapi.WkH5AuthorView;
import com.zennora.mask.StandInServer;
import com.zennora.mask.comm.network.NetworkParams;
import com.zennora.mask.comm.page.WebViewActivity;
import com.zennora.mask.comm.util.WemeetSetting;
import com.zennora.mask.user.page.ActivityProfileComplete;
import com.zennora.mask.user.page.login.LoginActivity;
import com.zennora.mask.user.page.login.LoginPhoneActivity;
import com.zennora.mask.user.page.login.LoginTokenActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** WiFi login end to end: the sign-in service's code → POST user/wifi/login → session kept → Mine shows the user. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Package of the sign-in app that the WiFi test installs on the shadow package manager.
     */
    private static final String WIFI_APP = "com.snda.wifilocating";

    @Before
    public void setUp() throws Exception {
        StandInServer.get();
    }

    @After
    public void tearDown() {
        NetworkParams.initSession(null, null);
    }

    @Test
    public void wifiLoginKeepsTheSession() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The WiFi app that answers the sign-in request is on the device.
        PackageInfo wifiApp = new PackageInfo();
        wifiApp.packageName = WIFI_APP;
        // Registers the package and its AuthActivity so that an intent aimed at them can resolve
        // on the shadow device.
        shadowOf(app.getPackageManager()).installPackage(wifiApp);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName(WIFI_APP, "com.elbebex.auth.ui.AuthActivity"));

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_wifi_linear).performClick();

        // The sign-in service answers with a login code, routed by the manifest to the token page.
        Intent answer = shadowOf(app).getNextStartedActivity();
        // The intent the click started is treated as the sign-in reply and handed straight to the
        // token page.
        assertNotNull(answer);
        // resolveActivity uses the manifest's intent filters, so this checks routing rather than
        // an explicit component.
        assertEquals(LoginTokenActivity.class.getName(),
                app.getPackageManager().resolveActivity(answer, 0).activityInfo.name);
        // Built from the same intent, so the page reads whatever login code that intent carries.
        LoginTokenActivity token = Robolectric.buildActivity(LoginTokenActivity.class, answer).setup().get();

        // Polls until the token page finishes; the session assertions below run only after that.
        waitFor(() -> token.isFinishing());
        String session = NetworkParams.getToken();
        assertNotNull(session);
        // The same token must be held in both NetworkParams and WemeetSetting, and the user ids
        // must match below.
        assertEquals(session, WemeetSetting.getToken());
        assertEquals(NetworkParams.getUserId(), WemeetSetting.getUser().getUid());
        // The login broadcast closed the login page; a first login goes on to complete the profile.
        waitFor(() -> login.isFinishing());
        // A first login is expected to start ActivityProfileComplete as the next activity.
        assertEquals(ActivityProfileComplete.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

    }

    @Test
    public void phonePageHandsItsCodeToTheTokenPage() {
        Application app = RuntimeEnvironment.getApplication();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_phone_text).performClick();
        // Clicking the phone row starts LoginPhoneActivity, which is then built from that same
        // intent.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginPhoneActivity.class.getName(), started.getComponent().getClassName());
        LoginPhoneActivity phone = Robolectric.buildActivity(LoginPhoneActivity.class, started).setup().get();

        // The sign-in page calls its JS bridge with the login code once the phone is verified.
        WebView web = findWebView(phone.getWindow().getDecorView());
        ((WkH5AuthorView.WkRegisterInterface) shadowOf(web).getJavascriptInterface("client")).webAuthorLogin("code-from-the-page");

        // A bridge call carrying a code must start the token page with that code under wifi_token
        // and wifi_type "web", and must finish the phone page.
        Intent token = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginTokenActivity.class.getName(), token.getComponent().getClassName());
        assertEquals("code-from-the-page", token.getStringExtra("wifi_token"));
        assertEquals("web", token.getStringExtra("wifi_type"));
        assertTrue(phone.isFinishing());
    }

    @Test
    public void signInPageStaysOnItsHost() {
        LoginPhoneActivity phone = Robolectric.buildActivity(LoginPhoneActivity.class).setup().get();
        WebView web = findWebView(phone.getWindow().getDecorView());
        String page = shadowOf(web).getLastLoadedUrl();
        // The same page with an extra query parameter stays in the WebView (false), while a URL on
        // another host is overridden (true).
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, page + "&step=2"));
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://elsewhere.example/"));
    }

    @Test
    public void tokenPageWithoutALoginCodeCloses() {
        // Built with no extras at all, the token page is expected to be finishing as soon as setup
        // returns.
        assertTrue(Robolectric.buildActivity(LoginTokenActivity.class).setup().get().isFinishing());
    }

    /**
     * Depth-first search of the view tree that returns the first WebView found, or null when the
     * tree has none.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void termsOpenInTheWebPage() {
        Application app = RuntimeEnvironment.getApplication();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_terms_view).performClick();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, started).setup().get();
        // web_view and comm_toolbar_title both come from the comm module's R.
        WebView web = page.findViewById(com.zennora.mask.comm.R.id.web_view);
        // The page must load exactly the url extra that the login page sent.
        assertEquals(started.getStringExtra("url"), shadowOf(web).getLastLoadedUrl());
        TextView title = page.findViewById(com.zennora.mask.comm.R.id.comm_toolbar_title);
        assertEquals(app.getString(R.string.terms_and_privacy), title.getText().toString());
    }
}
