package com.valrera.android.xsbusi.module;

/**
 * The server's whole answer: code "0" is success, msg its text, data the payload.
 */
public class BaseBean<T> {
    public String code;
    public String msg;
    public T data;
}
