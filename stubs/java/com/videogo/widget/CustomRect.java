/** Stand-in for the device SDK: a rectangle of the video picture. */
package com.videogo.widget;

/**
 * Four edges of a rectangle, in pixels.
 */
public class CustomRect {

    private int mLeft;
    private int mTop;
    private int mRight;
    private int mBottom;

    public void setValue(int left, int top, int right, int bottom) {
        mLeft = left;
        mTop = top;
        mRight = right;
        mBottom = bottom;
    }

    public int getLeft() {
        return mLeft;
    }

    public int getTop() {
        return mTop;
    }

    public int getRight() {
        return mRight;
    }

    public int getBottom() {
        return mBottom;
    }
}
