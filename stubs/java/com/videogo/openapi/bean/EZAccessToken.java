/** Stand-in for the device SDK: the access token it was given. */
package com.videogo.openapi.bean;

/**
 * The device API's access token; null before EZOpenSDK.setAccessToken.
 */
public class EZAccessToken {

    private final String mAccessToken;

    public EZAccessToken(String accessToken) {
        mAccessToken = accessToken;
    }

    public String getAccessToken() {
        return mAccessToken;
    }
}
