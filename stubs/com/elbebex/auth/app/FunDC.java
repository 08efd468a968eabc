// Stand-in for the login SDK's event counter (com.elbebex.auth.app.FunDC): events are written to the log, nothing is sent.
package com.elbebex.auth.app;

import com.zennora.openapi.common.log.WkLog;

import java.util.HashMap;

public class FunDC {
    public static final String AUTH_START = "AUTH_START";
    public static final String AUTH_START_NO = "AUTH_START_NO";
    public static final String AUTH_START_L = "AUTH_START_L";
    public static final String AUTH_START_I = "AUTH_START_I";
    public static final String AUTH_START_NOIN = "AUTH_START_NOIN";
    public static final String AUTH_LOAD_ERR = "AUTH_LOAD_ERR";
    public static final String AUTH_SUC = "AUTH_SUC";
    public static final String AUTH_FAIL = "AUTH_FAIL";
    public static final String PAY_START = "PAY_START";
    public static final String PAY_NOINSTALL = "PAY_NOINSTALL";
    public static final String PAY_NORMAL = "PAY_NORMAL";
    public static final String PAY_UNSUPPORT = "PAY_UNSUPPORT";
    public static final String PAY_DOWN_FIN = "PAY_DOWN_FIN";
    public static final String PAY_DOWN_CC = "PAY_DOWN_CC";
    public static final String PAY_DOWN_C_I = "PAY_DOWN_C_I";
    public static final String PAY_DOWN_C_NI = "PAY_DOWN_C_NI";
    public static final String PAY_DOWN_PDI = "PAY_DOWN_PDI";
    public static final String PAY_DOWN_ERR = "PAY_DOWN_ERR";
    public static final String PAY_DOWN_OK = "PAY_DOWN_OK";
    public static final String PAY_DOWN_DIA_SHOW = "PAY_DOWN_DIA_SHOW";
    public static final String PAY_DOWN_EXC = "PAY_DOWN_EXC";
    public static final String PAY_DOWN_FI = "PAY_DOWN_FI";
    public static final String PAY_INST_EXC = "PAY_INST_EXC";

    public static void onEvent(String event) {
        WkLog.d("FunDC", event);
    }

    public static void onEvent(String event, HashMap<String, String> ext) {
        WkLog.d("FunDC", event + " " + ext);
    }

    public static HashMap<String, String> genExt(String key, String value) {
        HashMap<String, String> ext = new HashMap<>();
        ext.put(key, value);
        return ext;
    }
}
