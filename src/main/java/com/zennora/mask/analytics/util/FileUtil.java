/*
 * Returns the text after the last dot in a file's name, or null when the file is null.
 */
package com.zennora.mask.analytics.util;

import java.io.File;

public class FileUtil {

    /**
     * 获得文件后缀
     */
    public static String getFileSuffix(File file){
        String fileSuffix = null;
        if(file != null){
            String fileName = file.getName();
            int dotIndex = fileName.lastIndexOf(".");
            // A name with no dot yields an empty string; "a.tar.gz" yields "gz".
            fileSuffix = dotIndex >= 0 ? fileName.substring(dotIndex+1) : "";
        }
        return fileSuffix;
    }
}
