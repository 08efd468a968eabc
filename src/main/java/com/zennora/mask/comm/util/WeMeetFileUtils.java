package com.zennora.mask.comm.util;

import java.io.File;

public class WeMeetFileUtils {

    /**
     * Bytes of all files under the directory; 0 for a missing directory.
     */
    public static long sizeOfDirectory(File directory) {
        File[] files = directory == null ? null : directory.listFiles();
        if (files == null) {
            return 0;
        }
        long size = 0;
        for (File file : files) {
            size += file.isDirectory() ? sizeOfDirectory(file) : file.length();
        }
        return size;
    }
}
