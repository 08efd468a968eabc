/*
 * Gates debug output on Constants.isLoggable(). Each of the level methods e, i, d and w checks
 * that flag first, and the text variants also return on a null text. getStackTraceString turns a
 * Throwable into text.
 */
package com.zennora.mask.comm.util;

import com.zennora.mask.comm.config.Constants;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Global应用程序调试输出
 *
 */
public class AppLog {
    public static final String LOG = "AppLog";

    /**
     * The flag is read through Constants on every call rather than cached in this class.
     */
    public static boolean isDebug() {
        return Constants.isLoggable();
    }

    public static void e(final String tag, final String text) {
        if (!isDebug())
            return;
        if (text == null) {
            return;
        }

    }

    public static void i(final String tag, final String text) {
        if (!isDebug())
            return;
        if (text == null) {
            return;
        }

    }

    public static void d(final String tag, final String text) {
        if (!isDebug())
            return;
        if (text == null) {
            return;
        }

    }

    public static void w(final String tag, final String text) {
        if (!isDebug())
            return;
        if (text == null) {
            return;
        }

    }

    public static void w(final String tag, final Throwable throwable) {
        if (!isDebug())
            return;
    }

    /**
     * A null throwable gives an empty string instead of an exception. Otherwise the full trace is
     * printed into a StringWriter, and the flush pushes all of it into the buffer before it is
     * read.
     */
    public static String getStackTraceString(Throwable tr) {
        if (tr == null) {
            return "";
        }
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        tr.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }
}
