/**
 * Stand-in for the two outside web APIs that the SDK calls: the cloud API (account info, intercom call
 * status and signals, the version and stream reports) and the device API (PTZ, device info, record search,
 * video level). One loopback server plays both and answers from a JSON data file that it reads at start.
 */
package cloudserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * A loopback HTTP server for the cloud API and the device API. Paths under /api/lapp/ are the device API
 * (form posts with accessToken, body code as a string); all others are the cloud API (bearer token,
 * body code as a number). The data (accounts and devices) is held in memory and changed by the calls;
 * requests arrive on the server's thread, so every access to it is synchronized on this object.
 */
public class CloudServer {

    /** Success message of the device API. */
    private static final String OK_MSG = "操作成功!";
    /** Success message of the cloud API. */
    private static final String CLOUD_OK_MSG = "操作成功";

    /** The data file's content: "accounts" and "devices". */
    private final JSONObject mData;
    /** The running server, or null before start(). */
    private HttpServer mServer;

    /**
     * Reads the data file.
     *
     * @param dataFile JSON file with "accounts" and "devices"
     */
    public CloudServer(File dataFile) throws IOException {
        String text = new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8);
        mData = JSON.parseObject(text, Feature.OrderedField);
    }

    /**
     * Binds 127.0.0.1 on a free port and starts answering.
     */
    public void start() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        mServer.start();
    }

    /**
     * @return the base address, e.g. "http://127.0.0.1:40123"
     */
    public String getUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    /**
     * Stops the server at once.
     */
    public void stop() {
        mServer.stop(0);
    }

    /**
     * Answers one request and prints it on one line: method, path and the answer's code.
     */
    private void answer(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        int httpCode = 200;
        String text;
        synchronized (this) {
            JSONObject answer;
            if (path.startsWith("/api/lapp/")) {
                answer = deviceApi(path, parseForm(body));
                System.out.println(method + " " + path + " -> code " + answer.getString("code"));
            } else {
                answer = cloudApi(method + " " + path, auth, body);
                int code = answer.getIntValue("code");
                if (code == 401 || code == 404) {
                    httpCode = code;
                }
                System.out.println(method + " " + path + " -> HTTP " + httpCode + " code " + code);
            }
            text = answer.toJSONString();
        }
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(httpCode, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /**
     * The device API: checks the access token and the device, then does the call.
     *
     * @param path request path
     * @param form the posted form
     * @return {"code": "...", "msg": "...", "data": ...}
     */
    private JSONObject deviceApi(String path, Map<String, String> form) {
        if (find(mData.getJSONArray("accounts"), "accessToken", form.get("accessToken")) == null) {
            return deviceAnswer("10002", "accessToken异常或过期", null);
        }
        JSONObject device = find(mData.getJSONArray("devices"), "deviceSerial", form.get("deviceSerial"));
        if (device == null) {
            return deviceAnswer("20002", "设备不存在", null);
        }
        if (path.equals("/api/lapp/device/info")) {
            JSONObject info = device.clone();
            info.remove("callStatus");
            info.remove("cloudRecords");
            info.remove("deviceRecords");
            return deviceAnswer("200", OK_MSG, info);
        }
        Integer channelNo = parseInt(form.get("channelNo"));
        JSONObject camera = channelNo == null ? null
                : find(device.getJSONArray("cameraInfoList"), "cameraNo", channelNo.toString());
        if (path.equals("/api/lapp/video/by/time")) {
            return findRecords(device, camera, form);
        }
        if (path.equals("/api/lapp/device/video/level/set")) {
            Integer level = parseInt(form.get("videoLevel"));
            if (camera == null || level == null || level < 0 || level > 3) {
                return deviceAnswer("10001", "参数错误", null);
            }
            camera.put("videoLevel", level);
            return deviceAnswer("200", OK_MSG, null);
        }
        boolean start = path.equals("/api/lapp/device/ptz/start");
        if (start || path.equals("/api/lapp/device/ptz/stop")) {
            Integer direction = parseInt(form.get("direction"));
            if (device.getIntValue("status") != 1) {
                return deviceAnswer("20007", "设备不在线", null);
            }
            if (camera == null || direction == null || direction < 0 || direction > 11) {
                return deviceAnswer("10001", "参数错误", null);
            }
            if (!device.getBooleanValue("supportPTZ")) {
                return deviceAnswer("60000", "设备不支持云台控制", null);
            }
            System.out.println("PTZ " + (start ? "start " : "stop ") + device.getString("deviceSerial")
                    + " ch" + channelNo + " direction " + direction + " speed " + form.get("speed"));
            return deviceAnswer("200", OK_MSG, null);
        }
        return deviceAnswer("10001", "参数错误", null);
    }

    /**
     * The record search: the records of the asked channel whose [startTime, stopTime] overlaps the asked
     * [startTime, endTime]. recType "1" searches the cloud records (each answered with its deviceSerial),
     * "2" the device records.
     */
    private JSONObject findRecords(JSONObject device, JSONObject camera, Map<String, String> form) {
        Long from = parseLong(form.get("startTime"));
        Long to = parseLong(form.get("endTime"));
        String recType = form.get("recType");
        boolean cloud = "1".equals(recType);
        if (camera == null || from == null || to == null || !(cloud || "2".equals(recType))) {
            return deviceAnswer("10001", "参数错误", null);
        }
        int channelNo = camera.getIntValue("cameraNo");
        JSONArray records = device.getJSONArray(cloud ? "cloudRecords" : "deviceRecords");
        JSONArray found = new JSONArray();
        for (int i = 0; records != null && i < records.size(); i++) {
            JSONObject record = records.getJSONObject(i);
            if (record.getIntValue(cloud ? "cameraNo" : "channelNo") == channelNo
                    && record.getLongValue("startTime") <= to && record.getLongValue("stopTime") >= from) {
                JSONObject copy = record.clone();
                if (cloud) {
                    copy.put("deviceSerial", device.getString("deviceSerial"));
                }
                found.add(copy);
            }
        }
        return deviceAnswer("200", OK_MSG, found);
    }

    /**
     * The cloud API: the two reports are printed; every other path needs a known oauth token.
     *
     * @param route method and path, e.g. "GET /v1/ezviz/account/info"
     * @param auth  the Authorization header, "bearer &lt;oauthToken&gt;"
     * @param body  the request body
     * @return {"code": ..., "message": "...", "data": ...}
     */
    private JSONObject cloudApi(String route, String auth, String body) {
        if (route.equals("POST /api/v1/open/basic/statistics/sdkInfo")
                || route.equals("POST /api/v1/open/basic/statistics/streamEvent")) {
            System.out.println("report " + route.substring(route.lastIndexOf('/') + 1) + ": " + body);
            return cloudAnswer(200, CLOUD_OK_MSG, null);
        }
        boolean known = route.equals("GET /v1/ezviz/account/info")
                || route.equals("POST /api/v1/community/visualintercom/actions/getVideoIntercomCallStatus")
                || route.equals("POST /api/v1/community/visualintercom/actions/sendVideoIntercomCallSignal");
        if (!known) {
            return cloudAnswer(404, "not found", null);
        }
        String token = auth != null && auth.regionMatches(true, 0, "bearer ", 0, 7) ? auth.substring(7) : null;
        JSONObject account = find(mData.getJSONArray("accounts"), "oauthToken", token);
        if (account == null) {
            return cloudAnswer(401, "invalid token", null);
        }
        if (route.startsWith("GET ")) {
            JSONObject data = new JSONObject(true);
            data.put("appKey", account.getString("appKey"));
            data.put("token", account.getString("accessToken"));
            return cloudAnswer(200, CLOUD_OK_MSG, data);
        }
        Map<String, String> form = parseForm(body);
        JSONObject device = find(mData.getJSONArray("devices"), "deviceSerial", form.get("deviceSerial"));
        if (device == null) {
            return cloudAnswer(70001, "设备不存在", null);
        }
        if (route.endsWith("getVideoIntercomCallStatus")) {
            JSONObject data = new JSONObject(true);
            data.put("callStatus", device.getString("callStatus"));
            return cloudAnswer(200, CLOUD_OK_MSG, data);
        }
        String cmdType = form.get("cmdType");
        if ("answer".equals(cmdType)) {
            device.put("callStatus", "onCall");
        } else if ("hangUp".equals(cmdType) || "reject".equals(cmdType) || "bellTimeout".equals(cmdType)) {
            device.put("callStatus", "idle");
        } else {
            return cloudAnswer(70002, "不支持的指令", null);
        }
        return cloudAnswer(200, CLOUD_OK_MSG, null);
    }

    /** A device API answer; a null data is left out of the JSON text. */
    private static JSONObject deviceAnswer(String code, String msg, Object data) {
        JSONObject answer = new JSONObject(true);
        answer.put("code", code);
        answer.put("msg", msg);
        answer.put("data", data);
        return answer;
    }

    /** A cloud API answer; a null data is left out of the JSON text. */
    private static JSONObject cloudAnswer(int code, String message, Object data) {
        JSONObject answer = new JSONObject(true);
        answer.put("code", code);
        answer.put("message", message);
        answer.put("data", data);
        return answer;
    }

    /** The first object in list whose key, as a string, equals value; null if none or value is null. */
    private static JSONObject find(JSONArray list, String key, String value) {
        for (int i = 0; value != null && list != null && i < list.size(); i++) {
            JSONObject item = list.getJSONObject(i);
            if (value.equals(item.getString(key))) {
                return item;
            }
        }
        return null;
    }

    /** Parses an application/x-www-form-urlencoded body (UTF-8). */
    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    /** The number in text, or null if it is missing or not a number. */
    private static Integer parseInt(String text) {
        Long value = parseLong(text);
        return value == null || value != value.intValue() ? null : Integer.valueOf(value.intValue());
    }

    /** The number in text, or null if it is missing or not a number. */
    private static Long parseLong(String text) {
        try {
            return text == null ? null : Long.valueOf(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
