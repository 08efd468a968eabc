// Stand-in for an unidentified library (obfuscated com.c.a.a) that the Application builds with its context; holds the context.
package com.c.a;

import android.content.Context;

public class a {
    private final Context context;

    public a(Context context) {
        this.context = context.getApplicationContext();
    }
}
