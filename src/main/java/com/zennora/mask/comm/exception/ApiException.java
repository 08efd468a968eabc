package com.zennora.mask.comm.exception;

/**
 * An error the server or the app reports with a message meant for the user.
 */
public class ApiException extends RuntimeException {
    public ApiException(String message) {
        super(message);
    }
}
