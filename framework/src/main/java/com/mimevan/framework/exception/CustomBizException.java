/*
 * Unchecked business error that carries an API code and a client-facing message;
 * CustomExceptionHandler turns it into an ApiOutput with that code and message.
 */
package com.mimevan.framework.exception;

import com.mimevan.framework.model.ApiCodeEnum;

public class CustomBizException extends RuntimeException {
    private ApiCodeEnum apiCodeEnum;
    /**
     * This starts equal to getMessage(), but setErrMessage changes only this field, so the text
     * sent to the client and the logged exception message can then differ.
     */
    private String errMessage;

    public ApiCodeEnum getApiCodeEnum() {
        return apiCodeEnum;
    }

    public void setApiCodeEnum(ApiCodeEnum apiCodeEnum) {
        this.apiCodeEnum = apiCodeEnum;
    }

    public String getErrMessage() {
        return errMessage;
    }

    public void setErrMessage(String errMessage) {
        this.errMessage = errMessage;
    }

    /**
     * When no code is given, the error is reported as BUSY.
     */
    public CustomBizException(String message) {
        super(message);
        this.apiCodeEnum = ApiCodeEnum.BUSY;
        this.errMessage = message;
    }

    public CustomBizException(ApiCodeEnum apiCodeEnum,String message){
        super(message);
        this.apiCodeEnum = apiCodeEnum;
        this.errMessage = message;
    }

    /**
     * Both the exception message and errMessage are taken from the code's own message.
     */
    public CustomBizException(ApiCodeEnum apiCodeEnum){
        super(apiCodeEnum.getMessage());
        this.apiCodeEnum = apiCodeEnum;
        this.errMessage = apiCodeEnum.getMessage();
    }
}
