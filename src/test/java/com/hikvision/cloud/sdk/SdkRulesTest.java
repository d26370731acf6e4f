/*
 * Pins down, case by case, the rules the SDK's jobs rely on: how HTTP statuses and bodies become
 * error codes, what an account-info answer must contain, that sync and async call-status lookups
 * agree, PTZ argument checks, voice-talk stop timing, stream reports after a failed play, LAN
 * error mapping, and the state left with no token. Helpers turn each outcome into one comparable
 * string, mostly "code message", so a single assertEquals checks both parts. Asynchronous paths
 * are completed by idling the main looper or by await on a condition.
 */
package com.hikvision.cloud.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.hikvision.cloud.sdk.core.AccountInfoCallback;
import com.hikvision.cloud.sdk.core.CloudOpenSDKListener;
import com.hikvision.cloud.sdk.core.CloudVideoPlayer;
import com.hikvision.cloud.sdk.core.EZAccountInfoTask;
import com.hikvision.cloud.sdk.core.OnCommonCallBackV2;
import com.hikvision.cloud.sdk.core.LanVideoPlayer;
import com.hikvision.cloud.sdk.core.VideoIntercomCallManager;
import com.hikvision.cloud.sdk.core.ptz.PTZAction;
import com.hikvision.cloud.sdk.core.ptz.PTZCommand;
import com.hikvision.cloud.sdk.core.ptz.PTZManager;
import com.hikvision.cloud.sdk.cst.enums.CloudErrorCode;
import com.hikvision.cloud.sdk.data.BaseResponse;
import com.hikvision.cloud.sdk.http.HttpCallback;
import com.hikvision.cloud.sdk.http.ProcessedResponse;
import com.hikvision.cloud.sdk.http.SimpleHttpCallback;
import com.velrotor.hikcloud.HikCloudTestBase;
import com.ez.player.EZMediaPlayer;
import com.videogo.exception.BaseException;

import org.junit.Test;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/**
 * The rules that the SDK's jobs rest on: response handling, account info, intercom, PTZ, stream
 * reports, voice-talk stop, LAN errors and the SDK's own state.
 */
public class SdkRulesTest extends HikCloudTestBase {

    /**
     * Builds a minimal response with the given status and JSON body; the request URL only
     * satisfies the builder and is never contacted.
     */
    private static Response response(int code, String body) {
        return new Response.Builder().request(new Request.Builder().url("http://127.0.0.1/").build())
                .protocol(Protocol.HTTP_1_1).code(code).message("")
                .body(ResponseBody.create(body, MediaType.parse("application/json"))).build();
    }

    /** Also checks that the body was closed, so the connection is not leaked. */
    private static CloudErrorCode errorOf(int code) throws Exception {
        // A one-element array lets the anonymous source record the close where the helper can read
        // it.
        final boolean[] closed = new boolean[1];
        BufferedSource source = Okio.buffer(new ForwardingSource(new Buffer()) {
            @Override
            public void close() throws IOException {
                closed[0] = true;
                super.close();
            }
        });
        // The body is empty, has no media type and wraps the tracking source, so each status is
        // handled with nothing to parse.
        Response response = response(code, "").newBuilder().body(ResponseBody.create(source, null, 0)).build();
        ProcessedResponse<BaseResponse> processed = new SimpleHttpCallback<>(BaseResponse.class).onHandleResponse(response);
        // Only status 401 may be flagged as needing authorization.
        assertTrue(processed.isNeedAuthorization() == (code == 401));
        assertTrue("body of " + code + " closed", closed[0]);
        return processed.getErrorCode();
    }

    @Test
    public void httpCallbackMapsStatusCodes() throws Exception {
        // The meaning of 401 depends on SDK state: with no tokens set it is a client id or secret
        // error, and after syncInitParams with tokens it is token expiry.
        CloudOpenSDK.getInstance().syncInitParams(false, null, null, null);
        // A 200 with an empty body counts as a server data error, not a success.
        assertEquals(CloudErrorCode.SERVER_RETURN_DATA_ERROR, errorOf(200));
        assertEquals(CloudErrorCode.SDK_CLIENTID_OR_SECRET_ERROR, errorOf(401));
        CloudOpenSDK.getInstance().syncInitParams(true, "o", "k", "a");
        assertEquals(CloudErrorCode.SDK_TOKEN_EXPIRE_ERROR, errorOf(401));
        // 429 means over the limit, 404 a request error and 503 a server status error.
        assertEquals(CloudErrorCode.SERVER_REQUEST_OVER_LIMIT, errorOf(429));
        assertEquals(CloudErrorCode.SERVER_REQUEST_ERROR, errorOf(404));
        assertEquals(CloudErrorCode.SERVER_STATUS_ERROR, errorOf(503));

        final List<Object> errors = new ArrayList<>();
        // A 200 whose body is not JSON must reach onError with code -1 and no error code, and
        // never onSuccess.
        new HttpCallback<BaseResponse>(BaseResponse.class) {
            @Override
            public void onSuccess(int httpCode, BaseResponse data) {
                errors.add("success");
            }

            @Override
            public void onError(int httpCode, String msg, CloudErrorCode errorInfo) {
                errors.add(httpCode);
                errors.add(errorInfo);
            }
        }.onResponse(null, response(200, "{not json"));
        // The callback result is only checked after the main looper idles, so any work posted
        // there has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[-1, null]", errors.toString());
    }

    /** Runs the account task against the mock answer and gives its failure message, or "ok". */
    private String accountInfo(String body) throws Exception {
        // Sets the mock answer, then runs the task on the test thread; its callback is collected
        // after the main looper idles.
        answer("/v1/ezviz/account/info", body);
        final String[] result = new String[1];
        new EZAccountInfoTask("oauth1", null, null, new AccountInfoCallback() {
            @Override
            public void onSuccess(String appKey, String accessToken) {
                result[0] = "ok";
            }

            @Override
            public void onFailed(Exception e) {
                // A failure must carry a BaseException, since its error code and message form the
                // compared string.
                result[0] = ((BaseException) e).getErrorCode() + " " + e.getMessage();
            }
        }).run();
        shadowOf(Looper.getMainLooper()).idle();
        return result[0];
    }

    @Test
    public void accountInfoNeedsCodeDataAndBothValues() throws Exception {
        initSdk();
        String initError = CloudErrorCode.SDK_INIT_ERROR.getCode() + " " + CloudErrorCode.SDK_INIT_ERROR.getMsg();
        // No code field fails with the init error, and an error code appends the server message
        // after a comma. Code 0 without data also appends its message, code 200 with only appKey
        // reports the missing values, and code 0 with both values succeeds.
        assertEquals(initError, accountInfo("{\"data\":{\"appKey\":\"k\",\"token\":\"t\"}}"));
        assertEquals(initError + ",busy", accountInfo("{\"code\":500,\"message\":\"busy\",\"data\":{\"appKey\":\"k\",\"token\":\"t\"}}"));
        assertEquals(initError + ",none", accountInfo("{\"code\":0,\"message\":\"none\"}"));
        assertEquals(CloudErrorCode.SDK_INIT_ERROR.getCode() + " accessToken or appKey is null", accountInfo("{\"code\":200,\"data\":{\"appKey\":\"k\"}}"));
        assertEquals("ok", accountInfo("{\"code\":0,\"data\":{\"appKey\":\"k\",\"token\":\"t\"}}"));
    }

    /** The outcome of the async status call, as the sync call would give it. */
    private String asyncStatus() throws Exception {
        final String[] result = new String[1];
        VideoIntercomCallManager.getVideoIntercomCallStatus("bearer oauth1", "D1", new OnCommonCallBackV2<String>() {
            @Override
            public void onSuccess(String status) {
                result[0] = status;
            }

            @Override
            public void onFailed(Exception e) {
                result[0] = ((BaseException) e).getErrorCode() + " " + e.getMessage();
            }
        });
        // The async lookup finishes on another thread, so poll until a result is set.
        await(new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                return result[0] != null;
            }
        });
        return result[0];
    }

    private String syncStatus() {
        try {
            return VideoIntercomCallManager.getVideoIntercomCallStatus("bearer oauth1", "D1");
        } catch (BaseException e) {
            return e.getErrorCode() + " " + e.getMessage();
        }
    }

    @Test
    public void syncAndAsyncCallStatusAgree() throws Exception {
        initSdk();
        // Three answers: success with a status, a success code without data, and an error code
        // that carries data; whatever each yields, sync and async must give the same string.
        String[] bodies = {"{\"code\":0,\"data\":{\"callStatus\":\"onCall\"}}", "{\"code\":200}",
                "{\"code\":500,\"message\":\"busy\",\"data\":{\"callStatus\":\"idle\"}}"};
        for (String body : bodies) {
            answer("/api/v1/community/visualintercom/actions/getVideoIntercomCallStatus", body);
            // The body is the assert message, so a failure names the answer that disagreed.
            assertEquals(body, syncStatus(), asyncStatus());
        }
        // A bare 401 with tokens set must give the token-expiry error in both the sync and async
        // forms.
        mAnswers.put("/api/v1/community/visualintercom/actions/getVideoIntercomCallStatus", new MockResponse().setResponseCode(401));
        assertEquals(CloudErrorCode.SDK_TOKEN_EXPIRE_ERROR.getCode() + " " + CloudErrorCode.SDK_TOKEN_EXPIRE_ERROR.getMsg(), syncStatus());
        assertEquals(syncStatus(), asyncStatus());
    }

    @Test
    public void ptzReportsMissingArgumentsThroughCallback() throws Exception {
        initSdk();
        Outcome serial = new Outcome();
        // Each missing argument is reported through its callback with its own message instead of
        // being thrown, and no PTZ request is sent.
        PTZManager.controlPTZ(null, 1, PTZCommand.UP, PTZAction.START, 1, serial);
        Outcome command = new Outcome();
        PTZManager.controlPTZ("D1", 1, null, PTZAction.START, 1, command);
        Outcome action = new Outcome();
        PTZManager.controlPTZ("D1", 1, PTZCommand.UP, null, 1, action);
        assertEquals("deviceSerial参数不能为空", serial.mError.getMessage());
        assertEquals("command参数不能为空", command.mError.getMessage());
        assertEquals("action参数不能为空", action.mError.getMessage());
        assertTrue(requests("/api/lapp/device/ptz/start").isEmpty());
    }

    /** Records voice-talk events. */
    static class TalkRecorder implements CloudOpenSDKListener.OnVoiceTalkListener {
        /**
         * Only added to from listener calls and read after awaits, so a plain list is used here.
         */
        final List<String> mCalls = new ArrayList<>();

        java.util.concurrent.Callable<Boolean> has(final int count) {
            return new java.util.concurrent.Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return mCalls.size() >= count;
                }
            };
        }

        @Override
        public void onStartVoiceTalkSuccess() {
            mCalls.add("started");
        }

        @Override
        public void onStopVoiceTalkSuccess() {
            mCalls.add("stopped");
        }

        @Override
        public void onVoiceTalkFail(int errorCode, String moduleCode, String description, String sulution) {
            mCalls.add("failed:" + errorCode);
        }
    }

    @Test
    public void voiceTalkStopTimesOutOnceWithoutConfirmation() throws Exception {
        initSdk();
        CloudVideoPlayer player = CloudOpenSDK.getInstance().createPlayer("D1", 1);
        TalkRecorder recorder = new TalkRecorder();
        player.setOnVoicTalkListener(recorder);
        player.startVoiceTalk();
        await(recorder.has(1));
        player.stopVoiceTalk();
        await(recorder.has(2));
        player.startVoiceTalk();
        await(recorder.has(3));
        // Eleven idle seconds after a confirmed stop and a new start add no calls, so the first
        // stop left no timeout pending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals("[started, stopped, started]", recorder.mCalls.toString());

        // With the player's handler cleared, the stop confirmation cannot arrive, so only the
        // timeout can end this stop.
        player.getEzPlayer().setHandler(null);
        player.stopVoiceTalk();
        // Nine seconds is not yet enough for the timeout; twenty more seconds later it has fired
        // exactly once, as the full list shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertEquals(3, recorder.mCalls.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals("[started, stopped, started, failed:" + CloudErrorCode.OPERATION_TIME_OUT.getCode() + "]", recorder.mCalls.toString());
    }

    @Test
    public void streamReportSkippedAfterFailure() throws Exception {
        initSdk();
        // Device info answers with error code "20007", so play fails with that code as a number.
        answer("/api/lapp/device/info", "{\"code\":\"20007\",\"msg\":\"offline\"}");
        CloudVideoPlayer player = CloudOpenSDK.getInstance().createPlayer("D1", 1);
        CloudOpenSDKJobsTest.Recorder recorder = new CloudOpenSDKJobsTest.Recorder();
        player.setOnRealPlayListener(recorder);
        player.startRealPlay();
        await(recorder.has(1));
        assertEquals("[failed:20007]", recorder.mCalls.toString());
        // settle lets any queued report go out; none may, because play never succeeded.
        settle();
        assertTrue(requests("/api/v1/open/basic/statistics/streamEvent").isEmpty());
    }

    @Test
    public void lanErrorsMapTimeoutAndKeepOtherCodes() throws Exception {
        initSdk();
        LanVideoPlayer player = CloudOpenSDK.getInstance().createLanPlayer(1, 1, 0);
        CloudOpenSDKJobsTest.Recorder recorder = new CloudOpenSDKJobsTest.Recorder();
        player.setLanPlayListener(recorder);
        // onError is called directly with a null player: a timeout becomes 400034, and any other
        // error passes on its extra value, here 7.
        player.onError(null, EZMediaPlayer.MediaError.MEDIA_ERROR_TIMEOUT, 7);
        player.onError(null, EZMediaPlayer.MediaError.MEDIA_ERROR_UNKNOWN, 7);
        // Listener calls are only checked after the main looper idles.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[failed:400034, failed:7]", recorder.mCalls.toString());
    }

    @Test
    public void noTokenGivesNoAuthorizationAndRefreshThrows() throws Exception {
        // Resetting with nulls leaves no token: the authorization value is null, and refreshToken
        // throws a NullPointerException with a fixed message.
        CloudOpenSDK.getInstance().syncInitParams(false, null, null, null);
        assertNull(CloudOpenSDK.getInstance().getAuthorizationVal());
        try {
            CloudOpenSDK.getInstance().refreshToken();
            fail();
        } catch (NullPointerException expected) {
            assertEquals("OauthToken参数不能为空", expected.getMessage());
        }
    }
}
