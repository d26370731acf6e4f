package io.dcloud.feature.uniapp;

import android.content.Context;

/**
 * Stand-in for the JS app host: one page instance, bound to the context (the Activity) that shows
 * the page. Events fired by its components go to the host's listener.
 */
public class UniSDKInstance {

    private Context mContext;
    private OnEventListener mEventListener;

    public UniSDKInstance(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public void setOnEventListener(OnEventListener listener) {
        mEventListener = listener;
    }

    /**
     * Hands a component's event to the listener; without a listener the event is dropped.
     */
    public void fireEvent(String type) {
        if (mEventListener != null) {
            mEventListener.onEvent(type);
        }
    }

    public interface OnEventListener {
        void onEvent(String type);
    }
}
