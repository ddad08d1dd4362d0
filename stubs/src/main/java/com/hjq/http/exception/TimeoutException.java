package com.hjq.http.exception;

/**
 * Stand-in for the EasyHttp library (not served here): the server did not answer in time.
 */
public final class TimeoutException extends HttpException {

    public TimeoutException(String message, Throwable cause) {
        super(message, cause);
    }
}
