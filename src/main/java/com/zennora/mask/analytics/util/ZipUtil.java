/*
 * Compresses a whole byte array into one zlib stream in memory.
 */
package com.zennora.mask.analytics.util;

import java.io.ByteArrayOutputStream;
import java.util.zip.Deflater;

/**
 * zlib (deflate) compression of the batch log files before upload.
 */
public class ZipUtil {

    public static byte[] zLib(byte[] data) {
        Deflater deflater = new Deflater();
        deflater.setInput(data);
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream(data.length / 2 + 16);
        byte[] buffer = new byte[4096];
        // Each deflate call fills at most 4096 bytes, so 10000 compressed bytes take three passes.
        while (!deflater.finished()) {
            out.write(buffer, 0, deflater.deflate(buffer));
        }
        // end releases the Deflater's native zlib memory.
        deflater.end();
        return out.toByteArray();
    }
}
