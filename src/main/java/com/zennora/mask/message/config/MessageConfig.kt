/*
 * Holds the log tag prefix that message classes put before their class names.
 */
package com.zennora.mask.message.config

object MessageConfig {
    const val TAG = "dev_"
}
