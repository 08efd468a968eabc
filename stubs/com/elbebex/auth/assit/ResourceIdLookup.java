// Stand-in for the login SDK's resource lookup (com.elbebex.auth.assit.ResourceIdLookup): the app's resource id of a
// type and name, 0 when there is none.
package com.elbebex.auth.assit;

import android.content.Context;

public class ResourceIdLookup {

    public static int getResId(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getResourceId(Context context, String type, String name) {
        return getResId(context, type, name);
    }
}
