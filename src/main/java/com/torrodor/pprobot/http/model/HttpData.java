/*
 * Generic server response wrapper holding a numeric code, a payload of type T and a message, read
 * only through getters.
 */
package com.torrodor.pprobot.http.model;

public class HttpData<T> {

    private int code;
    private T data;
    private String msg;

    public int getCode() {
        return code;
    }

    public T getData() {
        return data;
    }

    public String getMessage() {
        return msg;
    }

    public boolean isSuccess() {
        return code == 200 ;
    }

    public boolean isLoginInvalid() {
        return code == 1001 ;
    }
}
