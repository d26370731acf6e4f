/** Stand-in for the device SDK: maps an error code of a module to its ErrorInfo. */
package com.videogo.errorlayer;

/**
 * Builds the ErrorInfo of an error.
 */
public class ErrorLayer {

    /**
     * The module type becomes the module code, e.g. (2, 400034) gives errorCode 400034, moduleCode "2".
     */
    public static ErrorInfo getErrorLayer(int type, int code) {
        ErrorInfo errorInfo = new ErrorInfo();
        errorInfo.errorCode = code;
        errorInfo.moduleCode = String.valueOf(type);
        errorInfo.description = "error " + code;
        return errorInfo;
    }
}
