/*
 * Fixed table of response codes, each pairing a number with a default Chinese message. ApiOutput
 * copies that message when no other is given. The code 0 marks success, and the error codes run
 * from 1001 to 1010.
 */
package com.mimevan.framework.model;

/**
 * API response codes with their default messages.
 */
public enum ApiCodeEnum {
    SUCCESS(0, "操作成功"),
    PARAM_ERROR(1001, "参数错误"),
    EXIST(1002, "数据已存在"),
    NOT_EXIST(1003, "数据不存在"),
    BUSY(1004, "系统繁忙，请稍后再试"),
    ACCOUNT_FROZEN(1005, "账号已冻结"),
    ACCOUNT_WARNING(1006, "账号异常，请注意"),
    LOGIN_FAIL(1007, "登录失败"),
    LOCK_FAIL(1008, "资源锁定失败"),
    DEPRECATED(1009, "接口已废弃"),
    OPERATION_FAST(1010, "操作过于频繁");

    private final int code;
    private final String message;

    ApiCodeEnum(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
