/*
 * Wraps an output stream in one of two ways, chosen by d, which the constructor sets to true. In
 * that mode writes go straight to g, built over the target and a new e, and close finishes g once.
 * With d false, input is handed to h and its output is copied to e through the 512-byte buffer c.
 */
package com.jcraft.jzlib;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

@Deprecated
public final class p extends FilterOutputStream {
    private f g;
    private k h;

    protected boolean d;
    protected int a = 512;
    protected int b = 0;
    protected byte[] c = new byte[this.a];
    protected OutputStream e;

    private boolean f = false;
    private byte[] i = new byte[1];

    public p(OutputStream out) throws IOException {
        this(out, (byte) 0);
    }

    private p(OutputStream out, byte dummy) throws IOException {
        super(out);
        this.e = out;

        e zStreamBase = new e((byte) 0);

        this.g = new f(out, zStreamBase);
        this.d = true;
    }

    /**
     * Runs at most once, guarded by f. Exceptions from g are swallowed so that close can still
     * close the target.
     */
    private synchronized void a() {
        if (!this.f) {
            if (this.d) {
                try {
                    this.g.a();
                } catch (Exception ignored) {
                }
            } else {
                this.h.a();
            }
            this.f = true;
        }
    }

    @Override
    public final void close() throws IOException {
        // IOExceptions from the final write or flush are ignored. finally always runs a(), closes
        // e and then clears it.
        try {
            if (this.d) {
                write(new byte[0], 0, 0);
            } else {
                this.g.a();
            }
            flush();
        } catch (IOException ignored) {
        } finally {
            a();
            this.e.close();
            this.e = null;
        }
    }

    @Override
    public final void flush() throws IOException {
        this.e.flush();
    }

    @Override
    public final void write(int value) throws IOException {
        this.i[0] = (byte) value;
        write(this.i, 0, 1);
    }

    @Override
    public final void write(byte[] buffer, int start, int length) throws IOException {
        if (length != 0) {
            if (this.d) {
                this.g.write(buffer, start, length);
                return;
            }
            this.h.b(buffer, start, length);
            int err = 0;
            // Drains h while it still holds unread input, with flush mode b on each pass. It stops
            // at the first non-zero status, which is then thrown with h's message.
            while (this.h.d_3 > 0) {
                this.h.a(this.c, 0, this.c.length);
                err = this.h.b(this.b);
                if (this.h.g > 0) {
                    this.e.write(this.c, 0, this.h.g);
                }
                if (err != 0) {
                    break;
                }
            }
            if (err != 0) {
                throw new ZStreamException("inflating: " + this.h.j);
            }
        }
    }
}
