/*
 * Unwraps an HttpResult envelope: a meta code of 200 returns the data payload, and any other code
 * throws ApiException, so an RxJava stream using it ends with an error. Some codes act first. A
 * 401 wipes the stored and in-memory session and broadcasts a logout. A 403 may open the
 * profile-completion page. For 1002, 500 and 502 the server message is replaced by a localized
 * string.
 */
package com.zennora.mask.comm.network;

import android.content.Intent;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zennora.mask.comm.BaseApplication;
import com.zennora.mask.comm.R;
import com.zennora.mask.comm.exception.ApiException;
import com.zennora.mask.comm.receiver.LoginReceiver;
import com.zennora.mask.comm.util.AppLog;
import com.zennora.mask.comm.util.WemeetSetting;

import io.reactivex.functions.Function;

public class HttpResultFunc<T> implements Function<HttpResult<T>, T> {
    private static final String TAG = HttpResultFunc.class.getSimpleName();
    @Override
    public T apply(HttpResult<T> tHttpResult) {
        // getMeta is read without a null check, so an envelope lacking meta fails with
        // NullPointerException instead of ApiException.
        final int code = tHttpResult.getMeta().getCode();
        if (code != 200) {
            AppLog.e(TAG, tHttpResult.toString());
            if (code == 401) {
                // Clears the persisted session, then the in-memory one, then broadcasts
                // ACTION_LOGOUT_SUCCESS; the call still throws, so the request itself fails.
                WemeetSetting.saveUser(null);
                WemeetSetting.saveToken(null);
                // 清除内存 token 数据
                NetworkParams.updateSession(null, null);
                Intent intent = new Intent();
                intent.setAction(LoginReceiver.ACTION_LOGOUT_SUCCESS);
                BaseApplication.getInstance().sendBroadcast(intent);
                throw new ApiException(BaseApplication.getInstance().getString(R.string.http_session_invalid));
            } else if (code == 403) {
                // Example: raw data {"cmd:show":"user_profile"} opens the profile completion route
                // and then still throws with the server message; any other value, or no raw data,
                // only throws.
                if (tHttpResult.getRawData() != null) {
                    JSONObject jsonObject = JSON.parseObject(tHttpResult.getRawData());
                    if (jsonObject != null && jsonObject.containsKey("cmd:show")) {
                        if ("user_profile".equals(jsonObject.getString("cmd:show"))) {
                            //跳转到完善资料界面
                            ARouter.getInstance().build(
                                    "/user/page/profile_complete_activity"
                            ).navigation();
                        }
                    }
                }
                throw new ApiException(tHttpResult.getMeta().getMessage());
            } else if (1002 == code) {
                throw new ApiException(BaseApplication.getInstance().getString(R.string.http_app_upgrade));
            } else if (code == 500) {
                throw new ApiException(BaseApplication.getInstance().getString(R.string.http_server_error));
            } else if (code == 502) {
                throw new ApiException(BaseApplication.getInstance().getString(R.string.http_server_maintenance));
            } else {
                // Codes without a branch of their own, such as 404, fall back to the server's meta
                // message.
                throw new ApiException(tHttpResult.getMeta().getMessage());
            }
        }
        return tHttpResult.getData();
    }
}
