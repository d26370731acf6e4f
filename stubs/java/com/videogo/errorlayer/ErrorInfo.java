/** Stand-in for the device SDK: the details of an error that a player reports. */
package com.videogo.errorlayer;

/**
 * An error as the players report it in a message's obj. "sulution" is the field's name as the callers spell it.
 */
public class ErrorInfo {

    public int errorCode;
    public String moduleCode;
    public String description;
    public String sulution;
}
