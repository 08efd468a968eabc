package com.zennora.mask.comm.util;

import java.io.File;

public class StorageUtil {

    /**
     * Where recordings are written: the app's media folder.
     */
    public static File getRecordDir() {
        return MediaUtil.getMediaDir();
    }
}
