package com.zennora.mask.push.core;

/**
 * The push connection as PushServcie drives it.
 */
public interface IPush {

    void onStart();

    void onDestory();
}
