/*
 * Result object serialised to JSON for the page: code 0 marks success, and CreateError takes any
 * other code and leaves data null.
 */
package com.pelmemex.corelib;

/**
 * Result handed to the page as JSON: code 0 on success.
 */
public class MyResponse {
    public int code;
    public String msg;
    /**
     * The payload, such as a sign-in's account object or a saved file's URI string.
     */
    public Object data;

    public static MyResponse CreateSuccess(String msg, Object data) {
        MyResponse response = new MyResponse();
        response.code = 0;
        response.msg = msg;
        response.data = data;
        return response;
    }

    public static MyResponse CreateError(int code, String msg) {
        MyResponse response = new MyResponse();
        response.code = code;
        response.msg = msg;
        return response;
    }
}
