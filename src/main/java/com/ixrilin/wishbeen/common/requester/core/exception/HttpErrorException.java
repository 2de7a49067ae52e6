package com.ixrilin.wishbeen.common.requester.core.exception;

/**
 * The server answered with an HTTP status other than 200.
 */
public class HttpErrorException extends Exception {

    public int mResponseCode;

    public HttpErrorException(int responseCode, String message) {
        super(message);
        mResponseCode = responseCode;
    }
}
