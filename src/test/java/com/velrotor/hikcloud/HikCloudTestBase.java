/*
 * Provides the shared Robolectric fixture for the plug-in tests. Before each test it fills
 * mAnswers with canned JSON keyed by URL path and starts a MockWebServer whose dispatcher records
 * every request in mRequests and replies from that map. It then points the cloud SDK at the server
 * and runs the plug-in's app proxy. Tests build modules with module(), call them, and pump the
 * main looper with await or settle while background work lands. requests and requested show what
 * reached the server, and JsCallback and Outcome keep what callbacks received. Because the
 * dispatcher reads the map on each request, calling answer mid-test changes the reply for later
 * calls.
 */
package com.velrotor.hikcloud;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.hikvision.cloud.sdk.CloudOpenSDK;
import com.hikvision.cloud.sdk.core.OnCommonCallBack;
import com.hikvision.cloud.sdk.cst.HConfigCst;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import io.dcloud.feature.uniapp.UniSDKEngine;
import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Shared set-up: the plug-in registered as the host does, MockWebServer as the cloud and the device
 * API, answering by path from mAnswers, and the main looper run until a condition holds.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HikCloudTestBase {

    /**
     * Device JSON returned by the mocked device-info path. Tests derive variants by string
     * replacement of exact substrings such as "supportTalk":1 and "isEncrypt":0, so those
     * spellings must stay as they are.
     */
    public static final String DEVICE = "{\"deviceSerial\":\"D1\",\"deviceName\":\"Door\",\"status\":1,\"isEncrypt\":0,"
            + "\"supportTalk\":1,\"supportPTZ\":true,\"addTime\":1700000000000,"
            + "\"cameraInfoList\":[{\"cameraNo\":1,\"cameraName\":\"C1\",\"videoLevel\":2}]}";

    protected MockWebServer mServer;
    /**
     * Concurrent map because the dispatcher reads it on MockWebServer threads while the test
     * thread may replace entries.
     */
    protected final Map<String, MockResponse> mAnswers = new ConcurrentHashMap<>();
    /**
     * Synchronized list filled from server threads; iterating it needs its lock, as requests()
     * takes.
     */
    protected final List<RecordedRequest> mRequests = Collections.synchronizedList(new ArrayList<RecordedRequest>());
    protected Activity mActivity;

    @Before
    public void setUpCloud() throws Exception {
        // Replies are registered before the server starts, so even the first request finds one.
        // Some bodies give code as a number and others as a string, and tests keep each shape when
        // they replace a body.
        answer("/v1/ezviz/account/info", "{\"code\":200,\"data\":{\"appKey\":\"key1\",\"token\":\"at1\"}}");
        answer("/api/lapp/device/info", "{\"code\":\"200\",\"data\":" + DEVICE + "}");
        answer("/api/lapp/device/ptz/start", "{\"code\":\"200\",\"msg\":\"ok\"}");
        answer("/api/lapp/device/ptz/stop", "{\"code\":\"200\",\"msg\":\"ok\"}");
        answer("/api/lapp/device/video/level/set", "{\"code\":\"200\",\"msg\":\"ok\"}");
        answer("/api/v1/community/visualintercom/actions/getVideoIntercomCallStatus",
                "{\"code\":200,\"data\":{\"callStatus\":\"ring\"}}");
        answer("/api/v1/community/visualintercom/actions/sendVideoIntercomCallSignal", "{\"code\":200}");
        answer("/api/v1/open/basic/statistics/sdkInfo", "{\"code\":200}");
        answer("/api/v1/open/basic/statistics/streamEvent", "{\"code\":200}");
        mServer = new MockWebServer();
        // Each request is recorded before lookup. Matching uses only the encoded path, so query
        // strings never affect which body is served, and an unregistered path gets 404.
        mServer.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                mRequests.add(request);
                MockResponse response = mAnswers.get(request.getRequestUrl().encodedPath());
                return response != null ? response : new MockResponse().setResponseCode(404);
            }
        });
        mServer.start();
        // The URL MockWebServer gives ends in a slash; the regex strips that single trailing slash
        // before the SDK takes it as a base URL.
        String url = mServer.url("").toString().replaceAll("/$", "");
        HConfigCst.Env.IS_PRIVATE = false;
        // The same server is set as the cloud URL and as both EZ URLs, so every SDK call reaches
        // the dispatcher above.
        CloudOpenSDK.getInstance().setCloudServerUrl(url).setEZServerUrl(url, url);
        // Runs the app proxy's onCreate as the host would at launch, after the URLs are set;
        // module() depends on the registrations it makes.
        new HikCloudAppProxy().onCreate(RuntimeEnvironment.getApplication());
        // setup() drives the Activity through its lifecycle so modules and components get a live
        // Activity.
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDownCloud() throws Exception {
        // One server per test; shutting it down here frees its port and threads.
        mServer.shutdown();
    }

    /**
     * Replaces any earlier reply for the path. The MockResponse is reused for every later request
     * to that path.
     */
    protected void answer(String path, String body) {
        mAnswers.put(path, new MockResponse().setBody(body));
    }

    /** The requests made to a path so far. */
    protected List<RecordedRequest> requests(String path) {
        // Filters into a fresh list under the lock, so callers can iterate the result while the
        // server keeps appending.
        List<RecordedRequest> list = new ArrayList<>();
        synchronized (mRequests) {
            for (RecordedRequest request : mRequests) {
                if (request.getRequestUrl().encodedPath().equals(path)) {
                    list.add(request);
                }
            }
        }
        return list;
    }

    /** True once a path has had that many requests. */
    protected Callable<Boolean> requested(final String path, final int count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Uses >= so extra requests beyond count still satisfy the condition.
                return requests(path).size() >= count;
            }
        };
    }

    /** Runs the main looper until the condition holds; fails after 5 s. */
    protected static void await(Callable<Boolean> condition) throws Exception {
        // The deadline is 5000 ms of wall time. Each round idles the main looper so posted
        // callbacks run on this thread, then checks the condition once more before failing.
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            // The short sleep lets the server and SDK background threads progress between rounds.
            Thread.sleep(10);
        }
    }

    /** Lets background work finish and runs what it posted. */
    protected static void settle() throws Exception {
        // Thirty rounds of idle plus 10 ms sleep, about 300 ms, for tests that have no condition
        // to wait on, such as checking that only false answers arrive.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** What CallbackUtil hands to JS for a type and its data. */
    protected static JSONObject js(String type, Object data) {
        // Builds the {"type","data"} pair so tests can compare a whole received result with
        // equals.
        JSONObject object = new JSONObject();
        object.put("type", type);
        object.put("data", data);
        return object;
    }

    /** Creates a registered module as the host does, on the test Activity. */
    @SuppressWarnings("unchecked")
    protected <T extends UniModule> T module(String name) throws Exception {
        // Looks up the class registered under name and needs a public no-argument constructor.
        // Both instance fields get the same object, so module code sees the test Activity through
        // either.
        T module = (T) UniSDKEngine.getModuleClass(name).newInstance();
        module.mUniSDKInstance = new UniSDKInstance(mActivity);
        module.mWXSDKInstance = module.mUniSDKInstance;
        return module;
    }

    /** Inits the SDK through the plug-in with the token the mock account answers. */
    protected void initSdk() throws Exception {
        // Calls init with "oauth1" and waits for the first callback result. The token comes from
        // the account-info reply set up above.
        JsCallback cb = new JsCallback();
        this.<HikCloudModule>module("HikCloud").init("oauth1", cb);
        await(cb.has(1));
    }

    /** What JS receives through a callback: invoke and invokeAndKeepAlive, in order. */
    public static class JsCallback implements UniJSCallback {
        /**
         * Synchronized because results can arrive on threads other than the test's.
         */
        public final List<Object> mResults = Collections.synchronizedList(new ArrayList<Object>());

        @Override
        public void invoke(Object data) {
            mResults.add(data);
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            mResults.add(data);
        }

        public Callable<Boolean> has(final int count) {
            return new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return mResults.size() >= count;
                }
            };
        }

        /** True once a result of that type has arrived. */
        public Callable<Boolean> hasType(final String type) {
            return new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return types().contains(type);
                }
            };
        }

        /**
         * Throws when nothing has arrived yet, so tests call it only after a synchronous answer or
         * an await.
         */
        public Object last() {
            return mResults.get(mResults.size() - 1);
        }

        /** The "type" of each result that CallbackUtil made. */
        public List<String> types() {
            List<String> types = new ArrayList<>();
            for (Object result : new ArrayList<>(mResults)) {
                // Non-JSONObject results become their String form, so a boolean shows as "true" or
                // "false" and a null as "null" in the list.
                types.add(result instanceof JSONObject ? ((JSONObject) result).getString("type") : String.valueOf(result));
            }
            return types;
        }
    }

    /** An OnCommonCallBack that keeps its outcome. */
    public static class Outcome implements OnCommonCallBack {
        /**
         * Stays null until a callback arrives, which is what done() waits for. It is volatile
         * because callbacks may run on another thread.
         */
        public volatile Boolean mSuccess;
        public volatile Exception mError;

        @Override
        public void onSuccess() {
            mSuccess = true;
        }

        @Override
        public void onFailed(Exception e) {
            // The error is written before mSuccess, so a reader who sees false through the
            // volatile write also sees the error.
            mError = e;
            mSuccess = false;
        }

        public Callable<Boolean> done() {
            return new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return mSuccess != null;
                }
            };
        }
    }
}
