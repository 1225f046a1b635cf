package com.wm.app.b2b.client;

import com.wm.util.Values;

/**
 * A failure reported by the server or met on the way to it.
 */
public class ServiceException extends Exception {

    public ServiceException(String message) {
        super(message);
    }

    /** From an error block; the message is its "$error". */
    public ServiceException(Values errorInfo) {
        super(errorInfo.getString("$error"));
    }

    /** The message is the error; the other parts are not kept. */
    public ServiceException(String error, String localizedError, String errorType, String dump, String redirected) {
        super(error);
    }
}
