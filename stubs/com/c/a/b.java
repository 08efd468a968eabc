// Stand-in for an unidentified library (obfuscated com.c.a.b): static holder of the Application and its helper com.c.a.a.
package com.c.a;

import android.app.Application;

public class b {
    public static Application a;
    public static com.c.a.a b;
}
