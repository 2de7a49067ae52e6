package com.ixrilin.wishbeen.common.requester.core.exception;

/**
 * No usable network, or the connection itself failed.
 */
public class NetworkException extends Exception {

    public NetworkException(String message) {
        super(message);
    }

    public NetworkException(Exception cause) {
        super(cause);
    }
}
