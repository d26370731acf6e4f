/** Stand-in for the device SDK: its checked exception, with a numeric error code. */
package com.videogo.exception;

/**
 * A failed call of the device SDK: the message and the error code (the device API's code, or the SDK's own).
 */
public class BaseException extends Exception {

    private final int mErrorCode;

    public BaseException(String msg, int errorCode) {
        super(msg);
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
