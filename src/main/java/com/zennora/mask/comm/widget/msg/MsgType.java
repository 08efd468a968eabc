/*
 * Lists the message kinds; NORMAL is the only constant.
 */
package com.zennora.mask.comm.widget.msg;

public enum  MsgType {

    NORMAL
}
