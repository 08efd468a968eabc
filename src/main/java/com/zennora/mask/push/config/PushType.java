/*
 * Integer codes for push types; NOTIFY is the only one defined.
 */
package com.zennora.mask.push.config;

public class PushType {

	public static final int NOTIFY = 1;
}
