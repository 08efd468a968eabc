/*
 * Checked exception for malformed JSON, with an optional message and cause passed straight to
 * Exception.
 */
package com.zennora.mask.comm.json;

/**
 * 描述：Json格式异常
 */
public class JSONFormatException extends Exception {

	private static final long serialVersionUID = 6411745024910244643L;

	public JSONFormatException() {

	}

	public JSONFormatException(String msg) {
		super(msg);
	}

	public JSONFormatException(String msg, Throwable e) {
		super(msg, e);
	}
}
