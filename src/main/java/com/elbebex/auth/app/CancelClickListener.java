/*
 * Dialog button that reports code 1006 through the proxy's callback when the user declines
 * downloading over mobile data.
 */
package com.elbebex.auth.app;

import android.content.DialogInterface;

final class CancelClickListener implements android.content.DialogInterface.OnClickListener {
    final WkApiProxy api;

    CancelClickListener(WkApiProxy api) {
        this.api = api;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // download failed
        api.callback.run(1006, null, null);
    }
}
