// Stand-in for the login SDK (com.elbebex.auth.callback.LoginCallback): a result code, message and data of a request.
package com.elbebex.auth.callback;

public interface LoginCallback {
    void run(int code, String msg, Object data);
}
