/*
 * Implements IWkAPI by routing a request to an in-app activity, to the companion app, or to a
 * download-and-install flow for that app. sendReq stores the request in mReq, which every later
 * step, listener and receiver reads, so it must run first. Download state lives in DownloadManager
 * plus one id saved in the wk_sdk_download preferences. startDownload, queryDownloadStatus,
 * installDownloadedApk and AuthReceiver all share that id. Results reach the caller through
 * callback, and onRelease unregisters the single receiver that the pay and download flows share.
 */
package com.elbebex.auth.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.elbebex.auth.assit.ResourceIdLookup;
import com.elbebex.auth.callback.LoginCallback;
import com.elbebex.auth.openapi.IWkAPI;
import com.elbebex.auth.openapi.WkSDKParams;
import com.elbebex.auth.sdk.ActivityLauncher;
import com.elbebex.auth.sdk.AppInstallChecker;
import com.elbebex.auth.stub.WkSDKReq;
import com.zennora.openapi.common.log.WkLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

import org.json.JSONObject;

public final class WkApiProxy implements IWkAPI {
    /**
     * Set by the constructor and used as the context for dialogs, resources, broadcasts and the
     * download service.
     */
    Activity activity = null;
    /**
     * Null until sendReq assigns it. Every other method and listener dereferences it, so they
     * depend on sendReq having run.
     */
    WkSDKParams mReq = null;
    /**
     * One receiver instance is registered for the auth message action or the download-complete
     * action, depending on the flow. AuthReceiver handles both.
     */
    private BroadcastReceiver downloadReceiver = new AuthReceiver(this);
    /**
     * Result sink for every outcome. By default ResponseSender sends each result back to the
     * requesting package.
     */
    LoginCallback callback = new ResponseSender(this);

    WkApiProxy(Activity activity) {
        this.activity = activity;
    }

    /**
     * build params to json
     */
    static String buildParamsJson(WkSDKParams req) {
        try {
            JSONObject jsonObject = new JSONObject();
            // A pay request serializes its nine order fields; any other action sends only scope,
            // appName and appIcon. Null field values are left out by org.json. A JSON failure
            // yields an empty string, so callers always get a string.
            if ("pay".equals(req.mWhat)) {
                jsonObject.put("appName", req.mAppName);
                jsonObject.put("openId", req.mOpenId);
                jsonObject.put("sign", req.mSign);
                jsonObject.put("goodsName", req.mGoodsName);
                jsonObject.put("orderAmount", req.mOrderAmount);
                jsonObject.put("merchantNo", req.mMerchantNo);
                jsonObject.put("merchantOrderNo", req.mMerchantOrderNo);
                jsonObject.put("notifyUrl", req.mNotifyUrl);
                jsonObject.put("ext", req.mExt);
            } else {
                jsonObject.put("scope", req.mScope);
                jsonObject.put("appName", req.mAppName);
                jsonObject.put("appIcon", req.mAppIcon);
            }
            return jsonObject.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * h5 auth
     */
    private void launchH5Auth() {
        // Used when the companion app is missing or lacks the auth activity. The web flow activity
        // receives the action, app id, package and fresh JSON params as extras.
        mReq.mParams = buildParamsJson(mReq);
        Intent intent = new Intent(activity, H5AuthActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("what", mReq.mWhat);
        intent.putExtra("appid", mReq.mAppId);
        intent.putExtra("pkg", mReq.mPackageName);
        intent.putExtra("param", mReq.mParams);
        ActivityLauncher.launch(activity, intent);
    }

    private void startPay() {
        // Runs for pay, and for auth when the app has the auth activity. Only pay registers
        // downloadReceiver for the auth message broadcast, whose result AuthReceiver forwards to
        // callback.
        if ("pay".equals(mReq.mWhat)) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("wifi.intent.action.AUTHSDK_MESSAGE");
            WkLog.d("registerReceiver here");
            activity.registerReceiver(downloadReceiver, filter);
        }
        // Params are rebuilt just before sending, so the request carries JSON of its current
        // fields.
        mReq.mParams = buildParamsJson(mReq);
        WkSDKReq.sendChina(activity, mReq);
    }

    /**
     * send req
     *
     * @param req 请求对象
     */
    @Override
    public final void sendReq(WkSDKParams req) {
        // Stored first, because every branch below and every later listener reads mReq.
        mReq = req;
        // This JSON copy is reused as the extra for each event recorded in the pay branch.
        String params = buildParamsJson(mReq);
        WkLog.d("sendReq  " + params);
        // Three routes by mWhat: third_login opens ThirdLoginActivity, pay goes to the companion
        // app or the download flow, and any other value is treated as auth.
        if ("third_login".equals(mReq.mWhat)) {
            mReq.mParams = buildParamsJson(mReq);

            // start thirdparty login activity
            Intent intent = new Intent(activity, ThirdLoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("what", mReq.mWhat);
            intent.putExtra("appid", mReq.mAppId);
            intent.putExtra("pkg", mReq.mPackageName);
            intent.putExtra("param", mReq.mParams);
            intent.putExtra("third_login_params", buildThirdLoginParams());
            ActivityLauncher.launch(activity, intent);
        } else if ("pay".equals(mReq.mWhat)) {
            WkLog.d("send req what is pay");
            FunDC.onEvent(FunDC.PAY_START, FunDC.genExt("param", params));
            // Pay falls back to the download flow both when the app is missing and when it lacks
            // the pay activity; auth falls back to the web flow instead.
            if (!isWkAppInstalled()) {
                WkLog.d("wk is not installed");
                FunDC.onEvent(FunDC.PAY_NOINSTALL, FunDC.genExt("param",
                        params));
                handleDownloadState();
            } else if (isWkAppSupportAPI()) {
                WkLog.d("wk is valid");
                FunDC.onEvent(FunDC.PAY_NORMAL, FunDC.genExt("param", params));
                startPay();
            } else {
                WkLog.d("wk is low version");
                FunDC.onEvent(FunDC.PAY_UNSUPPORT, FunDC.genExt("param", params));
                handleDownloadState();
            }
        } else {
            FunDC.onEvent(FunDC.AUTH_START);
            if (!isWkAppInstalled()) {
                FunDC.onEvent(FunDC.AUTH_START_NO);
                launchH5Auth();
            } else if (!isSupportAuthUI()) {
                FunDC.onEvent(FunDC.AUTH_START_L);
                launchH5Auth();
            } else {
                FunDC.onEvent(FunDC.AUTH_START_I);
                startPay();
            }
        }
    }

    /**
     * query download state
     */
    private void handleDownloadState() {
        // queryDownloadStatus returns -1 when no download with the stored id exists. That value
        // lands in the default branch and shows the prompt.
        int state = queryDownloadStatus();
        WkLog.d("query download state is " + state);
        switch (state) {
            // Pending and running downloads only wait. The receiver is registered so that
            // AuthReceiver installs the APK, or reports 1006, when the download completes.
            case DownloadManager.STATUS_PENDING:
            case DownloadManager.STATUS_RUNNING:
                WkLog.d("download is pending");
                FunDC.onEvent(FunDC.PAY_DOWN_PDI, FunDC.genExt("param",
                        buildParamsJson(mReq)));
                IntentFilter filter = new IntentFilter();
                filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
                activity.registerReceiver(downloadReceiver, filter);

                int fileDownloading = ResourceIdLookup.getResId(activity, "string",
                        "auth_file_downloading");
                ActivityLauncher.showToast(activity, activity.getString(fileDownloading));
                break;
            // A download that already failed is reported at once as 1006, without a retry.
            case DownloadManager.STATUS_FAILED:
                WkLog.d("download failed");
                FunDC.onEvent(FunDC.PAY_DOWN_ERR, FunDC.genExt("param",
                        buildParamsJson(mReq)));
                callback.run(1006, null, null);
                break;
            // A finished earlier download is installed directly, without any prompt.
            case DownloadManager.STATUS_SUCCESSFUL:
                WkLog.d("download success");
                FunDC.onEvent(FunDC.PAY_DOWN_OK, FunDC.genExt("param",
                        buildParamsJson(mReq)));
                installDownloadedApk();
                break;
            // Also reached for paused downloads, because STATUS_PAUSED has no case of its own.
            default:
                WkLog.d("download init");
                // show alert dialog
                FunDC.onEvent(FunDC.PAY_DOWN_DIA_SHOW, FunDC.genExt("param",
                        buildParamsJson(mReq)));

                int titleId = ResourceIdLookup.getResId(activity, "string", "auth_alert_title");
                int msgId;
                int posId;
                // The text depends on the action and on install state. For example, pay with an
                // installed app that lacks the pay activity shows auth_pay_installed with
                // auth_pay_posbtn.
                if ("login".equals(mReq.mWhat)) {
                    if (!isWkAppInstalled()) {
                        msgId = ResourceIdLookup.getResId(activity, "string",
                                "auth_alert_uninstalled");
                        posId = ResourceIdLookup.getResId(activity, "string", "auth_pay_posbtn");
                    } else {
                        msgId = ResourceIdLookup.getResId(activity, "string", "auth_alert_msgs");
                        posId = ResourceIdLookup.getResId(activity, "string", "auth_alert_posbtn");
                    }
                } else {
                    posId = ResourceIdLookup.getResId(activity, "string", "auth_pay_posbtn");
                    if (isWkAppInstalled()) {
                        msgId = ResourceIdLookup.getResId(activity, "string", "auth_pay_installed");
                    } else {
                        msgId = ResourceIdLookup.getResId(activity, "string",
                                "auth_pay_uninstalled");
                    }
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(activity.getString(titleId));
                builder.setMessage(activity.getString(msgId));
                // Only a positive button is set. Dismissing the dialog reaches
                // DownloadCancelListener, which sends no callback result.
                builder.setPositiveButton(activity.getString(posId), new
                        DownloadDialogClickListener(this));
                builder.setOnCancelListener(new DownloadCancelListener(this));
                builder.show();
                break;
        }
    }

    /**
     * start downloading the apk
     */
    final void startDownload() {
        // 注册监听
        IntentFilter filter = new IntentFilter();
        // Registered before enqueueing so that the completion broadcast reaches AuthReceiver,
        // which compares its id with the one saved below.
        filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        activity.registerReceiver(downloadReceiver, filter);

        int downloadRunning = ResourceIdLookup.getResId(activity, "string",
                "auth_download_running");
        ActivityLauncher.showToast(activity, activity.getString(downloadRunning));

        int downloadFail;
        Context context = activity;
        String url = "https://static.download.example/apk/wifikey-official-release.apk";
        try {
            try {
                int downloadUrl = ResourceIdLookup.getResId(context, "string", "auth_download_url");
                url = context.getString(downloadUrl);
                if (url.regionMatches(true, 0, "http://", 0, 7)) {
                    url = "https://" + url.substring(7);
                }
            } catch (Exception e) {
                // ignore
            }
            DownloadManager down = (DownloadManager) context.getSystemService(Context
                    .DOWNLOAD_SERVICE);
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            // App-specific external storage is tried first; if that throws, the public Downloads
            // directory is used.
            try {
                request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS,
                        "WiFiMasterKey.apk");
            } catch (Exception e) {
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
                        "WiFiMasterKey.apk");
            }
            request.setMimeType("application/vnd.android.package-archive");

            WkLog.d("start enqueue");
            long id = down.enqueue(request);

            // The id is persisted so that later calls and AuthReceiver can find this download.
            // Only one id is kept, so each new download overwrites the previous one.
            SharedPreferences sp = context.getSharedPreferences("wk_sdk_download",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor et = sp.edit();
            et.putLong("auth_download", id);
            et.commit();
        } catch (Throwable e) {
            WkLog.e("start download failed" + e.getMessage());
            downloadFail = ResourceIdLookup.getResId(context, "string", "auth_download_fail");
            if (downloadFail != 0) {
                ActivityLauncher.showToast(context, context.getString(downloadFail));
            }
            FunDC.onEvent(FunDC.PAY_DOWN_EXC);
        }
    }

    /**
     * Returns 0 when no download id was ever saved in this app's preferences.
     */
    static long getDownloadId(Context context) {
        SharedPreferences sp = context.getSharedPreferences("wk_sdk_download", Context
                .MODE_PRIVATE);
        return sp.getLong("auth_download", 0);
    }

    @Override
    public final boolean isWkAppInstalled() {
        return AppInstallChecker.isInstalled(activity, "com.snda.wifilocating");
    }

    @Override
    public final boolean isWkAppSupportAPI() {
        // The explicit component resolves only if the installed package contains the pay activity,
        // so an empty list means that activity is absent.
        PackageManager pm = activity.getPackageManager();
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.snda.wifilocating", "com.wifipay.sdk.app.WifiPayActivity"));
        List<ResolveInfo> infos = pm.queryIntentActivities(intent, 32);
        return infos.size() > 0;
    }

    private boolean isSupportAuthUI() {
        // Same lookup as isWkAppSupportAPI, but for the auth activity.
        PackageManager pm = activity.getPackageManager();
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.snda.wifilocating", "com.elbebex.auth.ui.AuthActivity"));
        List<ResolveInfo> infos = pm.queryIntentActivities(intent, 32);
        return infos.size() > 0;
    }

    @Override
    public final void onRelease() {
        // Unregistering a receiver that is not registered throws IllegalArgumentException. It is
        // caught and logged here, so this can be called when no flow registered anything.
        try {
            activity.unregisterReceiver(downloadReceiver);
        } catch (Exception e) {
            WkLog.e(e);
        }
    }

    /**
     * query status
     *
     * @return download status, return -1 if no download was found
     */
    final synchronized int queryDownloadStatus() {
        // Stays -1 when the cursor is null or empty, for example after the stored download was
        // removed.
        int value = -1;
        DownloadManager down = (DownloadManager) activity.getSystemService(Context
                .DOWNLOAD_SERVICE);
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(getDownloadId(activity));
        Cursor cursor = down.query(query);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    value = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager
                            .COLUMN_STATUS));
                }
            } finally {
                cursor.close();
            }
        }
        return value;
    }

    /**
     * install apk file
     */
    final void installDownloadedApk() {
        try {
            DownloadManager down = (DownloadManager) activity.getSystemService(Context
                    .DOWNLOAD_SERVICE);
            try {
                // The file is opened only to check that it still exists. If it is gone, the stale
                // entry is removed and the download restarts.
                ParcelFileDescriptor file = down.openDownloadedFile(getDownloadId(activity));
                try {
                    file.close();
                } catch (IOException e) {
                    // ignore
                }
            } catch (FileNotFoundException e) {
                WkLog.d("file not found reload");
                int fileNotExist = ResourceIdLookup.getResId(activity, "string",
                        "auth_file_notexist");
                ActivityLauncher.showToast(activity, activity.getString(fileNotExist));
                down.remove(getDownloadId(activity));
                startDownload();
                return;
            }
            WkLog.d("start install osversion " + Build.VERSION.SDK_INT);
            FunDC.onEvent(FunDC.PAY_DOWN_FI, FunDC.genExt("param",
                    buildParamsJson(mReq)));
            Uri uri;
            // Below API 24 a file URI built from the download's local path is used. From 24 on,
            // the DownloadManager content URI is passed, and the intent flags grant read
            // permission on it.
            if (Build.VERSION.SDK_INT < 24) {
                DownloadManager manager = (DownloadManager) activity.getSystemService(Context
                        .DOWNLOAD_SERVICE);

                File apkFile = null;
                long downloadApkId = getDownloadId(activity);
                if (downloadApkId != -1) {
                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(downloadApkId);
                    query.setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL);
                    Cursor cur = manager.query(query);
                    if (cur != null) {
                        if (cur.moveToFirst()) {
                            String uriString = cur.getString(cur.getColumnIndex(DownloadManager
                                    .COLUMN_LOCAL_URI));
                            if (!TextUtils.isEmpty(uriString)) {
                                apkFile = new File(Uri.parse(uriString).getPath());
                            }
                        }
                        cur.close();
                    }
                }
                // With no local path found, the method returns silently: there is no install, no
                // toast and no callback.
                if (apkFile == null) {
                    return;
                }
                uri = Uri.fromFile(apkFile);
            } else {
                uri = down.getUriForDownloadedFile(getDownloadId(activity));
            }

            Intent install = new Intent(Intent.ACTION_VIEW);
            install.setDataAndType(uri, "application/vnd.android.package-archive");
            install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            ActivityLauncher.launch(activity, install);
        } catch (Exception e) {
            int installFail = ResourceIdLookup.getResId(activity, "string", "auth_install_fail");
            WkLog.d("start install failed " + e.getMessage() + e.getStackTrace()
                    + "show msg " + installFail);
            // 打开失败提示 - 可选
            if (installFail != 0) {
                ActivityLauncher.showToast(activity, activity.getString(installFail));
            }
            FunDC.onEvent(FunDC.PAY_INST_EXC, FunDC.genExt("param",
                    buildParamsJson(mReq)));
        }
    }

    /**
     * Builds the extra JSON for ThirdLoginActivity from the login type and a fixed fromSource
     * value. On a JSON error it returns an empty string.
     */
    private String buildThirdLoginParams() {
        String paramsStr = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("thirdType", mReq.mThirdLoginType);
            jsonObject.put("fromSource", "third_empty");
            paramsStr = jsonObject.toString();
        } catch (Exception e) {
        }
        return paramsStr;
    }
}
