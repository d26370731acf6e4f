/*
 * Extends the base reply with a nested data object that carries an app key and a token string.
 */
package com.hikvision.cloud.sdk.data;

/**
 * 萤石账号信息返回：data.appKey与data.token
 */
public class EZAccountInfoResponse extends BaseResponse {

    private AccountInfo data;

    public AccountInfo getData() {
        return data;
    }

    public void setData(AccountInfo data) {
        this.data = data;
    }

    public static class AccountInfo {

        private String appKey;

        /** 萤石accessToken*/
        private String token;

        public String getAppKey() {
            return appKey;
        }

        public void setAppKey(String appKey) {
            this.appKey = appKey;
        }

        /**
         * Returns the token as parsed; nothing in this class checks whether it has expired.
         */
        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }
    }
}
