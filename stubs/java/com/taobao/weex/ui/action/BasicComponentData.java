package com.taobao.weex.ui.action;

import io.dcloud.feature.uniapp.ui.action.AbsComponentData;

import java.util.Map;

/**
 * Stand-in for the JS app host: a component's attributes as the page wrote them (e.g. "id").
 */
public class BasicComponentData extends AbsComponentData {

    private Map<String, Object> mAttrs;

    public BasicComponentData(Map<String, Object> attrs) {
        mAttrs = attrs;
    }

    public Map<String, Object> getAttrs() {
        return mAttrs;
    }
}
