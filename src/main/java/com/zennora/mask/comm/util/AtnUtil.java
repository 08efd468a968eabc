/*
 * Produces a token from the device ID through the native library. getAtn strips the dashes from
 * the ID, signatureMD5 turns the 32-character hex string and the clock into numbers, and
 * signatureNative builds the final string from them. isApkOK asks the same library whether the app
 * signature checks out.
 */
package com.zennora.mask.comm.util;

import android.content.Context;

import com.zennora.mask.comm.BaseApplication;

public class AtnUtil {
    static {
        // This runs when the class is first used, so the native methods below are bound before any
        // call. A missing library makes the load throw UnsatisfiedLinkError.
        System.loadLibrary("wfmask");
    }

    /**
     * apk签名是否正确
     */
    public static boolean isApkOK(Context context,boolean iif){
        return isSignatureVerified(context,iif);
    }

    /**
     * 获取Atn
     */
    public static String getAtn() {
        final String deviceId = DivenUtil.getDeviceId(BaseApplication.getInstance());
        // A null ID gives a null token instead of an exception.
        if(deviceId == null) return null;
        final String rawDid = deviceId.replaceAll("-", "");
        return signatureMD5(rawDid);
    }

    private static native String signatureNative(Context ctx, boolean debug, String ver, long ltime, long fdec, long fmdate2, long fcack, long aptn, int apiMode);

    private static native boolean isSignatureVerified(Context context,boolean iff);

    public static String signatureMD5(String frepatn) {
        // Any input that is not exactly 32 characters returns null, so only inputs that split into
        // four 8-character chunks go on.
        if (frepatn == null || frepatn.length() != 32) {
            return null;
        }

        final int length = frepatn.length() / 8;
        final String[] stringParts = new String[length];
        for (int i = 0; i < length; i++) {
            int begin = i * 8;
            int end = begin + 8;
            String subString = frepatn.substring(begin, end);
            // Chunks are stored in reverse order: "AAAAAAAABBBBBBBBCCCCCCCCDDDDDDDD" puts D, C, B
            // and A at indexes 0 to 3.
            stringParts[length - i - 1] = subString;
        }

        final long[] longParts = new long[length + 1];
        for (int i = 0; i < length; i++) {
            final String ns = stringParts[i];
            // Each chunk is parsed as hex. Eight hex digits fit in a long, and any non-hex
            // character throws NumberFormatException.
            longParts[i] = Long.decode("0x" + ns);
        }

        // time
        String timeStr = String.valueOf(System.currentTimeMillis());
        // Only the last 9 digits of the millisecond clock are kept, and they go in the fifth slot.
        if (timeStr.length() >= 9) {
            timeStr = timeStr.substring(timeStr.length() - 9);
        }

        longParts[longParts.length - 1] = Long.valueOf(timeStr);


        final String di = DivenUtil.getDeviceId(BaseApplication.getInstance());
        final String[] diSplit = di.split("-");
        char[] chars = new char[diSplit.length];

        // Takes the i-th character of the i-th dash-separated part, so part i needs at least i+1
        // characters. The picked characters must also be hex for the decode below to succeed.
        for (int i = 0; i < diSplit.length; i++) {
            chars[i] = diSplit[i].charAt(i);
        }
        final long diField = Long.decode("0x" + new String(chars));

        // The boolean passed is true when the APK is not debuggable, and the device field is
        // passed as an octal string.
        return signatureNative(BaseApplication.getInstance(), AppInfoUtils.isApkDebugable(BaseApplication.getInstance()) == false,
                Long.toOctalString(diField), longParts[0], longParts[1],
                longParts[2], longParts[3], longParts[4], BaseApplication.getInstance().getApiMode()
        );
    }


}
