/*
 * Converts image URLs between a compact proxy form and an imageView2 resize URL. getProxyUrl
 * appends "!size|mode|quality|suffix" to a plain URL, with mode and quality written as letters.
 * getOriginalUrl checks that tail against URL_MATCH, decodes it and formats the full resize
 * request. The quality letter comes from the static mQuality, which all callers share through
 * setQuality, so it should be set before proxy URLs are built.
 */
package com.zennora.mask.comm.glide;

import com.zennora.mask.comm.util.AppLog;

public class ImageUrlSwitch {

    public static final String SEPARATOR = "|";
    private static int mQuality;
    public static final String LOG_TAG = "glide_log";

    private static final String WEBP_ORIGNAL_TARGET_URL = "%s?imageView2/%d/w/%d/h/%d%s";
    private static final String NORMAL_TO_WEBP_TARGET_URL = "%s?imageView2/%d/w/%d/h/%d/q/%d/format/webp%s";
    private static final int WORD_START   = 97;
    private static final int[] QUALITYS = {85, 90, 100};
    private static final int[] MODES = {1, 2};
    public static final int QUALITY_LOW = 0;
    public static final int QUALITY_MIDDLE  = 1;
    public static final int QUALITY_HIGH = 2;
    /**
     * Matches any text followed by "!", a size with no leading zero, mode letter a or b, quality
     * letter a to c, and a suffix, separated by "|".
     */
    private static final String URL_MATCH = "^[\\w\\W]*![1-9][0-9]{0,}\\|[a-b]\\|[a-c]\\|[\\s\\S]*$";
    private static final String[] LOCAL_URLS = {
            "^http://[a-zA-Z0-9]{0,61}(\\.media-one\\.example)/.*",
            "^http://[a-zA-Z0-9]{0,61}(\\.media-two\\.example)/.*",
            "^http://[a-zA-Z0-9]{0,61}(\\.media-three\\.example)/.*",
    };

    /**
     * Returns false for null. Only http URLs whose first label is up to 61 alphanumeric
     * characters, followed by a listed host, match.
     */
    public static boolean checkLocalUrl(String url) {
        if (url == null) {
            return false;
        } else {
            for (int i=0; i<LOCAL_URLS.length; i++) {
                if (url.matches(LOCAL_URLS[i])) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean checkProxyMatch(String url) {
        if (url == null) {
            return false;
        } else {
            return url.matches(URL_MATCH);
        }
    }
    
    public static String getOriginalUrl(String proxyUrl) {
        AppLog.i(LOG_TAG, "proxyUrl : " + proxyUrl);
        if (!checkProxyMatch(proxyUrl)) {
            return proxyUrl;
        }
        String script;

        int urlLen = proxyUrl.length();
        int startSign = proxyUrl.lastIndexOf("!");

        if (startSign == -1) {
            return proxyUrl;
        }

        // proxy spec after "!": size|mode|quality|suffix
        String originalUrl = proxyUrl.substring(0, startSign);
        String specUrl = proxyUrl.substring(startSign + 1, urlLen);
        String[] specArgs = specUrl.split("\\|");

        // split drops trailing empty strings, so an empty suffix leaves three parts and the input
        // is returned unchanged.
        if (specArgs.length != 4) {
            return proxyUrl;
        }

        int w;
        int h;

        // A size too large for an int throws here, and the proxy URL comes back as is.
        try {
            w = Integer.parseInt(specArgs[0]);
            h = w;
        } catch (Exception e) {
            e.printStackTrace();
            return proxyUrl;
        }

        // Letters decode by their offset from 'a' (97): 'a' gives 0, 'b' gives 1, 'c' gives 2.
        int mode = specArgs[1].charAt(0) - WORD_START;
        int quality = specArgs[2].charAt(0) - WORD_START;

        if (mode >= MODES.length) {
            return proxyUrl;
        }
        mode = MODES[mode];
        // Mode 2 sets the height to ten times the width (200 gives 2000), while mode 1 keeps a
        // square box.
        if (mode != 1) {
            h = w * 10;
        }


        if (quality < QUALITYS.length) {
            quality = QUALITYS[quality];
        } else {
            quality = QUALITY_LOW;
        }

        String formatStr = "";
        // With exactly one "?", the query moves behind the resize parameters as "&query".
        String[] split = originalUrl.split("\\?");

        if (split.length == 2) {
            formatStr = "&" + split[1];
        }

        if ("webp".equals(specArgs[3])) {
            script = String.format(WEBP_ORIGNAL_TARGET_URL,
                    split[0], mode, w, h, formatStr);
        } else {
            script = String.format(NORMAL_TO_WEBP_TARGET_URL,
                    split[0], mode, w, h, quality, formatStr);
        }
        AppLog.e(LOG_TAG, "origiUrl : " + script);
        return script;
    }

    /**
     * isDownSize picks the mode letter: "a" for a square box, "b" for a height ten times the size.
     */
    public static String getProxyUrl(String imageUrl, int size, boolean isDownSize) {
        AppLog.i(LOG_TAG, "imageUrl : " + imageUrl);
        StringBuilder proxyUrl = new StringBuilder(imageUrl);
        proxyUrl.append("!")
                .append(size)
                .append(SEPARATOR)
                .append(isDownSize ? "a" : "b")
                .append(SEPARATOR)
                .append(getQualityProxy(mQuality))
                .append(SEPARATOR)
                .append(parseSuffix(imageUrl));
        return proxyUrl.toString();
    }

    private static String getQualityProxy(int quality) {
        switch (quality) {
            case QUALITY_LOW:
                return "a";
            case QUALITY_MIDDLE:
                return "b";
            case QUALITY_HIGH:
                return "c";
            default:
                return "a";
        }
    }

    private static String parseSuffix(String imageUrl) {

        int point;
        String format;

        if (imageUrl.contains("?")) {
            String[] imagePaths = imageUrl.split("\\?");
            point = imagePaths[0].lastIndexOf(".");
            if (imagePaths[0].length() > point) {
                point++;
            }
            imageUrl = imagePaths[0];
        } else {
            point = imageUrl.lastIndexOf(".");
            if (imageUrl.length() > imageUrl.lastIndexOf(".")) {
                point++;
            }
        }
        format = imageUrl.substring(point);
        return format;
    }


    /**
     * Affects every later getProxyUrl call.
     */
    public static void setQuality(int quality) {
        mQuality = quality;
    }
}
