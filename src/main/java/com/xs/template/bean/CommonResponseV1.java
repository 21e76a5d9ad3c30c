/*
 * Holds a response's data, code and message with getters and setters, and isSuccess decides
 * success from code alone.
 */
package com.xs.template.bean;

/**
 * The body of every API response: {"code": 200, "message": "...", "data": ...}.
 * A response succeeds exactly when code is 200; any other code (or none) is a failure whose
 * message is shown to the user. Written in Java so that data is a platform type.
 */
public class CommonResponseV1<T> {

    public static final int SUCCESS_CODE = 200;

    private T data;
    private Integer code;
    private String message;

    public CommonResponseV1() {
    }

    public CommonResponseV1(T data, Integer code, String message) {
        this.data = data;
        this.code = code;
        this.message = message;
    }

    public boolean isSuccess() {
        // code is a boxed Integer. The null check comes first because unboxing null throws, so a
        // missing code counts as a failure. The comparison then unboxes, so any code equal to 200
        // matches.
        return code != null && code == SUCCESS_CODE;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
