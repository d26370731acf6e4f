import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONAware;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.util.TypeUtils;
import com.hikvision.cloud.sdk.CloudOpenSDK;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.view.WXFrameLayout;
import com.velrotor.hikcloud.HikCloudAppProxy;
import com.velrotor.hikcloud.HikCloudConverter;

import io.dcloud.feature.uniapp.UniSDKEngine;
import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.common.UniModule;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniComponent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cloudserver.CloudServer;

/**
 * The start: does the JS app host's part. It starts the cloud server stand-in, points the SDK at
 * it, calls HikCloudAppProxy.onCreate, builds a page in an Activity, and runs a script of calls,
 * one a line: {@code <target> <method> <JSON array of args>}. A target is a name registered with
 * UniSDKEngine, CloudOpenSDK, HikCloudConverter (its public helpers), or the simple class name of an object that an earlier line returned.
 * Special lines: {@code wait <ms>} advances the main looper's clock; {@code permissions grant|deny}
 * sets how the page's user answers the next permission request. Every callback, event and return
 * value is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    /** Longest text printed for one value; longer ones (e.g. image strings) are cut. */
    private static final int MAX_SHOWN = 1000;

    private Application mApplication;
    private Activity mActivity;
    private FrameLayout mPage;
    private UniSDKInstance mInstance;
    /** Targets by name: created modules and components, CloudOpenSDK, returned objects. */
    private final Map<String, Object> mTargets = new HashMap<>();
    private final List<UniModule> mModules = new ArrayList<>();
    private boolean mGrantPermissions = true;
    private ShadowActivity.PermissionsRequest mAnsweredRequest;

    @Test
    public void runScript() throws Exception {
        CloudServer server = new CloudServer(new File(System.getProperty("hikcloud.data", "stubs/data/sample.json")));
        server.start();
        String url = server.getUrl();
        CloudOpenSDK.getInstance().setCloudServerUrl(url);
        CloudOpenSDK.getInstance().setEZServerUrl(url, url);
        mTargets.put("CloudOpenSDK", CloudOpenSDK.getInstance());
        mTargets.put("HikCloudConverter", new HikCloudConverter());

        mApplication = RuntimeEnvironment.getApplication();
        new HikCloudAppProxy().onCreate(mApplication);
        makePage();

        String script = System.getProperty("hikcloud.script", "examples/sample.script");
        for (String line : Files.readAllLines(Paths.get(script), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            if (line.startsWith("#")) {
                System.out.println(line);
                continue;
            }
            System.out.println("> " + line);
            try {
                runLine(line);
            } catch (Throwable e) {
                Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
                System.out.println("  ! " + cause.getClass().getName() + ": " + cause.getMessage());
            }
            settle();
            answerPermissionRequest();
        }
        server.stop();
    }

    /**
     * The page: a FrameLayout as the Activity's content, holding the overlay's container (a
     * WXFrameLayout with id "hikcloud_video_fullscreen_view" and one child WXFrameLayout). Component
     * host views are added beside it.
     */
    private void makePage() {
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        mPage = new FrameLayout(mActivity);
        mActivity.setContentView(mPage);
        mInstance = new UniSDKInstance(mActivity);
        mInstance.setOnEventListener(new UniSDKInstance.OnEventListener() {
            @Override
            public void onEvent(String type) {
                System.out.println("  event " + type);
            }
        });

        final WXFrameLayout overlayContainer = new WXFrameLayout(mActivity);
        Map<String, Object> attrs = new HashMap<>();
        attrs.put("id", "hikcloud_video_fullscreen_view");
        overlayContainer.holdComponent(new UniComponent<View>(mInstance, null, new BasicComponentData(attrs)) {
            @Override
            protected View initComponentHostView(Context context) {
                return overlayContainer;
            }
        });
        overlayContainer.addView(new WXFrameLayout(mActivity));
        mPage.addView(overlayContainer);
    }

    private void runLine(String line) throws Exception {
        String[] parts = line.split("\\s+", 3);
        if (parts[0].equals("wait")) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(parts[1])));
            return;
        }
        if (parts[0].equals("permissions")) {
            mGrantPermissions = parts[1].equals("grant");
            return;
        }
        Object target = getTarget(parts[0]);
        JSONArray args = parts.length > 2 ? JSON.parseArray(parts[2]) : new JSONArray();

        // Among the public methods with that name and argument count, the first whose parameter
        // types take the JSON values is called.
        Exception mismatch = new NoSuchMethodException(parts[0] + "." + parts[1] + " with " + args.size() + " args");
        for (Method method : target.getClass().getMethods()) {
            if (!method.getName().equals(parts[1]) || method.getParameterCount() != args.size() || method.isBridge()) {
                continue;
            }
            Object[] values;
            try {
                values = convert(method.getParameterTypes(), args);
            } catch (Exception e) {
                mismatch = e;
                continue;
            }
            Object result = method.invoke(target, values);
            if (method.getReturnType() != void.class) {
                showResult(result);
            }
            return;
        }
        throw mismatch;
    }

    /**
     * A module or component is created from the registry on its first use, like the host does
     * when a page first names it.
     */
    private Object getTarget(String name) throws Exception {
        Object target = mTargets.get(name);
        if (target != null) {
            return target;
        }
        Class<? extends UniModule> moduleClass = UniSDKEngine.getModuleClass(name);
        Class<? extends UniComponent> componentClass = UniSDKEngine.getComponentClass(name);
        if (moduleClass != null) {
            System.out.println("  (" + name + ": new " + moduleClass.getName() + ")");
            UniModule module = moduleClass.getConstructor().newInstance();
            module.mUniSDKInstance = mInstance;
            module.mWXSDKInstance = mInstance;
            mModules.add(module);
            target = module;
        } else if (componentClass != null) {
            System.out.println("  (" + name + ": new " + componentClass.getName() + ")");
            UniComponent<?> component = componentClass
                    .getConstructor(UniSDKInstance.class, AbsVContainer.class, AbsComponentData.class)
                    .newInstance(mInstance, null, new BasicComponentData(new HashMap<String, Object>()));
            component.createViewImpl();
            mPage.addView(component.getHostView());
            target = component;
        } else {
            throw new IllegalArgumentException("no target named " + name);
        }
        mTargets.put(name, target);
        return target;
    }

    /**
     * JSON values are cast to the parameter types; an Application parameter gets the application,
     * and an interface parameter (a JS callback, an SDK callback or listener) a printing proxy.
     */
    private Object[] convert(Class<?>[] types, JSONArray args) {
        Object[] values = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            if (types[i] == Application.class) {
                values[i] = mApplication;
            } else if (types[i].isInterface()) {
                values[i] = printer(types[i]);
            } else {
                values[i] = TypeUtils.cast(args.get(i), types[i], ParserConfig.getGlobalInstance());
                if (values[i] == null && types[i].isPrimitive()) {
                    throw new IllegalArgumentException("null for " + types[i]);
                }
            }
        }
        return values;
    }

    /**
     * Prints each call on it as {@code <- method [args]}.
     */
    private static Object printer(Class<?> type) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                if (method.getDeclaringClass() == Object.class) {
                    return method.invoke(this, args);
                }
                List<String> shown = new ArrayList<>();
                for (Object arg : args == null ? new Object[0] : args) {
                    shown.add(show(arg));
                }
                System.out.println("  <- " + method.getName() + " [" + String.join(", ", shown) + "]");
                return null;
            }
        });
    }

    /**
     * A data value prints as JSON. Any other object (a player, the SDK) is kept as a target under
     * its simple class name.
     */
    private void showResult(Object result) {
        if (result == null || isData(result.getClass())) {
            System.out.println("  = " + show(result));
        } else {
            String name = result.getClass().getSimpleName();
            mTargets.put(name, result);
            System.out.println("  = " + name + " (now a target)");
        }
    }

    private static boolean isData(Class<?> type) {
        if (type == String.class || Number.class.isAssignableFrom(type) || type == Boolean.class
                || type.isEnum() || type.isArray() || JSONAware.class.isAssignableFrom(type)
                || Map.class.isAssignableFrom(type) || Collection.class.isAssignableFrom(type)) {
            return true;
        }
        // A bean: only getters and setters.
        for (Method method : type.getDeclaredMethods()) {
            if (Modifier.isPublic(method.getModifiers()) && !method.getName().matches("(get|set|is)[A-Z].*|toString|hashCode|equals")) {
                return false;
            }
        }
        return true;
    }

    private static String show(Object value) {
        String text;
        if (value instanceof Throwable) {
            text = value.getClass().getName() + ": " + ((Throwable) value).getMessage();
        } else {
            text = JSON.toJSONString(value);
        }
        return text.length() > MAX_SHOWN ? text.substring(0, MAX_SHOWN) + "...(" + text.length() + " chars)" : text;
    }

    /**
     * Runs the main looper until no new message has come for 300 ms, at most 5 s: background work
     * posts its results there.
     */
    private static void settle() throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long start = System.currentTimeMillis();
        long quietSince = start;
        while (System.currentTimeMillis() - quietSince < 300 && System.currentTimeMillis() - start < 5000) {
            if (!looper.isIdle()) {
                looper.idle();
                quietSince = System.currentTimeMillis();
            }
            Thread.sleep(20);
        }
    }

    /**
     * The page's user answers a new permission request as the last {@code permissions} line said,
     * and the host hands the result to every module.
     */
    private void answerPermissionRequest() throws InterruptedException {
        ShadowActivity.PermissionsRequest request = shadowOf(mActivity).getLastRequestedPermission();
        if (request == null || request == mAnsweredRequest) {
            return;
        }
        mAnsweredRequest = request;
        String[] permissions = request.requestedPermissions;
        if (mGrantPermissions) {
            shadowOf(mApplication).grantPermissions(permissions);
        } else {
            shadowOf(mApplication).denyPermissions(permissions);
        }
        int[] results = new int[permissions.length];
        Arrays.fill(results, mGrantPermissions ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        System.out.println("  (user " + (mGrantPermissions ? "grants " : "denies ") + Arrays.toString(permissions) + ")");
        for (UniModule module : mModules) {
            module.onRequestPermissionsResult(request.requestCode, permissions, results);
        }
        settle();
    }
}
