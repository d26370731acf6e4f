/*
 * Holds the code and message that every cloud platform reply carries; subclasses add a typed data
 * field.
 */
package com.hikvision.cloud.sdk.data;

/**
 * 云平台接口返回的基础结构：{"code": 200, "message": "..."}
 */
public class BaseResponse {

    /**
     * A boxed Integer, so a reply without a code leaves this null rather than 0.
     */
    private Integer code;

    private String message;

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
