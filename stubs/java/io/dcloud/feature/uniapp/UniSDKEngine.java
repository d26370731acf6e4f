package io.dcloud.feature.uniapp;

import io.dcloud.feature.uniapp.common.UniModule;
import io.dcloud.feature.uniapp.ui.component.UniComponent;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the JS app host: the registry of JS modules and components by name, from which the
 * host creates them when a page first uses a name.
 */
public class UniSDKEngine {

    private static final Map<String, Class<? extends UniModule>> sModules = new HashMap<>();
    private static final Map<String, Class<? extends UniComponent>> sComponents = new HashMap<>();

    public static void registerUniModule(String name, Class<? extends UniModule> moduleClass) {
        sModules.put(name, moduleClass);
    }

    public static void registerUniComponent(String name, Class<? extends UniComponent> componentClass) {
        sComponents.put(name, componentClass);
    }

    /**
     * Returns null for a name that nothing registered.
     */
    public static Class<? extends UniModule> getModuleClass(String name) {
        return sModules.get(name);
    }

    public static Class<? extends UniComponent> getComponentClass(String name) {
        return sComponents.get(name);
    }
}
