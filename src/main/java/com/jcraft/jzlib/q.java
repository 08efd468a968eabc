/*
 * Tracks an input window (b, offset c, count d_3) and an output window (f, offset g, space h),
 * adds up the bytes copied out in i, and holds a message in j. a(int) and b(int) pass the call to
 * k and l, and return -2 when the one needed is null.
 */
package com.jcraft.jzlib;

@Deprecated
public class q {
    public byte[] b;
    public int c;
    public int d_3;
    public long e;
    public byte[] f;
    public int g;
    public int h;
    public long i;
    public String j;
    c n;
    d k;
    Inflate l;
    int m_2;

    public q() {
        this(new a());
    }

    private q(c global) {
        this.n = global;
    }

    public int a() {
        return 0;
    }

    public int a(int flush) {
        if (this.k == null) {
            return -2;
        }
        return this.k.a(flush);
    }

    /**
     * The output array is kept without copying; g and h then move as bytes are written into it.
     */
    public final void a(byte[] buf, int off, int len) {
        this.f = buf;
        this.g = off;
        this.h = len;
    }

    public int b(int f) {
        if (this.l == null) {
            return -2;
        }
        return this.l.b(f);
    }

    /**
     * Copies as much of k's pending output as fits. With 700 bytes pending and h at 512, 512 are
     * copied and 188 wait for the next call. k's read position goes back to 0 once it is empty.
     */
    final void b() {
        int len = this.k.g;
        if (len > this.h) {
            len = this.h;
        }
        if (len != 0) {
            System.arraycopy(this.k.d, this.k.f, this.f, this.g, len);
            this.g += len;
            this.k.f += len;
            this.i += (long) len;
            this.h -= len;
            this.k.g -= len;
            if (this.k.g == 0) {
                this.k.f = 0;
            }
        }
    }

    /**
     * With no unread input the caller's array itself is kept, so it must not change until it has
     * been read.
     */
    public final void b(byte[] buf, int off, int len) {
        if (len > 0 || this.b == null) {
            // Unread input is kept and the new bytes are appended to it.
            if (this.d_3 > 0) {
                // 100 unread bytes plus 512 new ones give a 612-byte array that starts at offset
                // 0.
                byte[] newbuf = new byte[(this.d_3 + len)];
                System.arraycopy(this.b, this.c, newbuf, 0, this.d_3);
                System.arraycopy(buf, off, newbuf, this.d_3, len);
                this.b = newbuf;
                this.c = 0;
                this.d_3 += len;
                return;
            }
            this.b = buf;
            this.c = off;
            this.d_3 = len;
        }
    }
}
