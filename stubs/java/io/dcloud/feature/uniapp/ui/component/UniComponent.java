package io.dcloud.feature.uniapp.ui.component;

import android.content.Context;
import android.view.View;

import com.taobao.weex.ui.action.BasicComponentData;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;

/**
 * Stand-in for the JS app host: base class of a JS component with a native host view. The host
 * calls createViewImpl once, lays the host view in the page, and calls destroy when the page drops
 * the component.
 */
public abstract class UniComponent<T extends View> {

    protected UniSDKInstance mUniSDKInstance;
    private AbsComponentData mComponentData;
    private T mHost;

    public UniComponent(UniSDKInstance instance, AbsVContainer parent, AbsComponentData basicComponentData) {
        mUniSDKInstance = instance;
        mComponentData = basicComponentData;
    }

    protected abstract T initComponentHostView(Context context);

    public void createViewImpl() {
        mHost = initComponentHostView(mUniSDKInstance.getContext());
    }

    public T getHostView() {
        return mHost;
    }

    public void fireEvent(String type) {
        mUniSDKInstance.fireEvent(type);
    }

    public void onActivityDestroy() {
    }

    /**
     * The host view is kept, so a subclass can still reach it after calling this.
     */
    public void destroy() {
    }

    public BasicComponentData getBasicComponentData() {
        return (BasicComponentData) mComponentData;
    }
}
