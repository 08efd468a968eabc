package com.zennora.mask.user;

import static com.zennora.mask.StandInServer.waitFor;

import android.content.Intent;

import com.zennora.mask.StandInServer;
import com.zennora.mask.comm.network.NetworkParams;
import com.zennora.mask.user.page.login.LoginTokenActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;

/** Test helper: signs in through the app's token page with a fresh WiFi login code (a new user). */
final class Sessions {

    static void login() throws Exception {
        StandInServer.get();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginTokenActivity.class);
        intent.putExtra("wifi_token", "test-" + UUID.randomUUID());
        LoginTokenActivity token = Robolectric.buildActivity(LoginTokenActivity.class, intent).setup().get();
        waitFor(() -> token.isFinishing() && NetworkParams.getToken() != null);
    }
}
