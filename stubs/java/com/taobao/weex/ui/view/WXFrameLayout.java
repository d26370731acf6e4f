package com.taobao.weex.ui.view;

import android.content.Context;
import android.widget.FrameLayout;

import io.dcloud.feature.uniapp.ui.component.UniComponent;

/**
 * Stand-in for the JS app host: the view of a page's <view> element, which knows its component.
 */
public class WXFrameLayout extends FrameLayout {

    private UniComponent<?> mComponent;

    public WXFrameLayout(Context context) {
        super(context);
    }

    public void holdComponent(UniComponent<?> component) {
        mComponent = component;
    }

    public UniComponent<?> getComponent() {
        return mComponent;
    }
}
