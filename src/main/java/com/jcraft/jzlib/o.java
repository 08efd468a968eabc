/*
 * Wraps an input stream in one of two ways, chosen by b. With b false, as the constructor leaves
 * it, reads and close go to e, which is built on the same input. With b true, reads feed 512-byte
 * chunks from c into d and return the count d reports in g.
 */
package com.jcraft.jzlib;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

@Deprecated
public final class o extends FilterInputStream {
    protected e d;
    protected l e;

    protected int a = 0;
    protected boolean b;
    protected InputStream c = null;
    private byte[] f = new byte[1];
    private byte[] g = new byte[512];

    public o(InputStream in) throws IOException {
        this(in, (byte) 0);
    }

    private o(InputStream in, byte dummy) throws IOException {
        super(in);
        this.e = new l(in);
        this.b = false;
    }

    @Override
    public final void close() throws IOException {
        if (this.b) {
            this.d.a();
        } else {
            this.e.close();
        }
    }

    @Override
    public final int read() throws IOException {
        // Masking with 0xff turns a byte such as -1 into 255, which keeps -1 free to mean end of
        // stream.
        if(read(this.f, 0, 1)==-1) return -1;
        return (this.f[0]&0xff);
    }

    @Override
    public final int read(byte[] buffer, int start, int length) throws IOException
    {
        if (this.b) {
            int i;
            this.d.a(buffer, start, length);
            // Stops as soon as d reports output. End of c gives -1, status 1 gives 0, and -2 or -3
            // throw with d's message. Any other status reads another chunk.
            while (true) {
                i = this.c.read(this.g, 0, this.g.length);
                if (i == -1) {
                    return -1;
                }
                this.d.b(this.g, 0, i);
                i = this.d.a(this.a);
                if (this.d.g > 0) {
                    break;
                } else if (i == 1) {
                    return 0;
                } else if (!(i == -2 || i == -3)) {
                    continue;
                }
                throw new ZStreamException("deflating: " + this.d.j);
            }
            return this.d.g;
        }
        return this.e.read(buffer, start, length);
    }

    @Override
    public final long skip(long skip) throws IOException {
        // Skips by reading, at most 512 bytes per call: skip(2000) reads up to 512 and returns
        // that count, or -1 at end of stream.
        int toRead = (skip < 512) ? (int) skip : 512;
        return read(new byte[toRead]);
    }
}
