/*
 * Response body made by one of three constructors: a code with an explicit message, a code with
 * its default message, or data alone, which chains to SUCCESS and its message.
 */
package com.mimevan.framework.model;

/**
 * The body of every API response: a code, its message and the data.
 */
public class ApiOutput {
    private int code;
    private String message;
    private Object data;

    /**
     * Leaves data null; only the data constructor or setData fills it.
     */
    public ApiOutput(ApiCodeEnum apiCode, String message) {
        this.code = apiCode.getCode();
        this.message = message;
    }

    public ApiOutput(ApiCodeEnum apiCode) {
        this(apiCode, apiCode.getMessage());
    }

    public ApiOutput(Object data) {
        this(ApiCodeEnum.SUCCESS);
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
