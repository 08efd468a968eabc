package com.zennora.mask.comm.receiver;

import android.content.Intent;

/**
 * Implemented by callers that want each received broadcast intent handed back to them.
 */
public interface ReceiverCallback {

	/**
	 * 接收到广播后回调
	 *
	 * @param intent 接收到广播的intent
	 */
	void onReceive(Intent intent);

}
