/*
 * Shared push-module constants: a broadcast action string and a log tag prefix.
 */
package com.zennora.mask.push.config;

public class PushConfig {

	public static final String NOTIFY_BC = "com.zennora.mask.push.notify_bc";

	public static final String TAG = "ljj_";
}
