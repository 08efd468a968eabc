/*
 * Checked exception for JSON format errors; its four constructors pass message and cause unchanged
 * to Exception.
 */
package com.zennora.mask.base.json;

public class JSONFormatException extends Exception {

	private static final long serialVersionUID = 6411745024910244643L;

	public JSONFormatException() {
		super();
	}

	public JSONFormatException(String msg) {
		super(msg);
	}

	public JSONFormatException(String msg, Throwable throwable) {
		super(msg, throwable);
	}

	public JSONFormatException(Throwable throwable) {
		super(throwable);
	}

}
