/*
 * Finds the current process's name by matching this pid against the running app processes reported
 * by ActivityManager. It returns an empty string when the list is null, when no entry matches, or
 * when any exception occurs. BatchLogOperator places the result in its log file names after an
 * '@'.
 */
package com.zennora.mask.analytics.core;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class FileLog {
    public static String getCurrProcessName(Context context) {
        try {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

            List<ActivityManager.RunningAppProcessInfo> processInfos = manager.getRunningAppProcesses();

            if(processInfos == null){
                return "";
            }

            int pid = android.os.Process.myPid();
            String processName = "";

            for (ActivityManager.RunningAppProcessInfo appProcessInfo : processInfos) {
                if (pid == appProcessInfo.pid) {
                    processName = appProcessInfo.processName;
                    break;
                }
            }

            return processName;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
