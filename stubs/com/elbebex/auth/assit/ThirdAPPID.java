// Stand-in for the login SDK (com.elbebex.auth.assit.ThirdAPPID): the QQ and WeChat app ids (placeholders, as in the app's
// ShareConfig).
package com.elbebex.auth.assit;

public class ThirdAPPID {

    public static String getQQAPPID() {
        return "YOUR_QQ_APP_ID";
    }

    public static String getWXAPPID() {
        return "YOUR_WECHAT_APP_ID";
    }
}
