/*
 * Unlike BaseResponse, code here is a String, so a success check compares text such as "200"
 * rather than an integer.
 */
package com.hikvision.cloud.sdk.data;

/**
 * 萤石开放平台云台控制返回：{"code": "200", "msg": "..."}
 */
public class PTZResponse {

    private String code;

    private String msg;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
