// Stand-in for the login SDK (com.elbebex.auth.assit.WkAuthCallback): the sign-in page's answer, a login code or an error.
package com.elbebex.auth.assit;

public interface WkAuthCallback {
    void onSuccess(String code);

    void onFailed(String msg);
}
