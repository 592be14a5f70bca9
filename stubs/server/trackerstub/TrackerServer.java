/*
 * Each request's query is URL-decoded into a name-to-value map and passed, with the raw body, to
 * answer, which is synchronized on the server object. Any RuntimeException there, such as a
 * missing expireTm for SendPIN, becomes code 1 with 参数错误. Every reply goes out as HTTP 200 with a
 * JSON body built by json.
 */
package trackerstub;

import static java.util.stream.Collectors.toList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.StringJoiner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the tracker server (LocationService/api.Servlet?method=...), which can't be had here.
 * It answers the methods that the app calls from its own state in memory, each as
 * {"code":0,"message":"...","data":...}; a failure has a non-zero code and a message to show.
 * Alone: java stubs/server/trackerstub/TrackerServer.java [port] (0 = any) prints the port it
 * took and each SMS code it sends. Tests start it with start(0) and may read and change its state.
 */
public class TrackerServer {

    /** Keyed by id; a device's userId names its owner, a group's members is a set of user ids. */
    public final Map<String, Map<String, Object>> users = new LinkedHashMap<>();
    public final Map<String, Map<String, Object>> devices = new LinkedHashMap<>();
    public final List<Map<String, Object>> groups = new ArrayList<>();
    /** Each with deviceId, type (TZLX1, TZLX2, TZLX3, ALARM or SOS) and read. */
    public final List<Map<String, Object>> messages = new ArrayList<>();
    public final List<Map<String, Object>> releases = new ArrayList<>();
    /** The last SMS code sent to each phone. */
    public final Map<String, String> pins = new HashMap<>();
    private final Map<String, Long> pinExpiry = new HashMap<>();
    private final Random random = new Random();
    private final HttpServer http;

    private TrackerServer(int port) throws IOException {
        releases.add(map("softType", "APP1", "releaseVersion", "2.1.68", "forceFlag", "0", "remarks", "定位客户端",
                "releaseDate", "2026-08-01", "releaseContent", "首个版本"));
        addUser("manager", "王经理", "13800000001", "Track2026", "0", "0");
        addUser("checker", "李审核", "13800000002", "Check2026", "128", "0");
        addUser("13800000003", "张三", "13800000003", "Member2026", "0", "1");
        addUser("weak", "赵弱", "13800000004", "111111", "0", "0");
        devices.put("D001", map("deviceId", "D001", "deviceName", "一号车", "online", true, "lat", 39.9087, "lng", 116.3975,
                "gpsTime", "2026-12-15 08:00:00", "userId", "manager"));
        devices.put("D002", map("deviceId", "D002", "deviceName", "二号车", "online", false, "lat", 31.2304, "lng", 121.4737,
                "gpsTime", "2026-12-14 18:30:00", "userId", "manager"));
        groups.add(map("type", "2", "groupId", "G1", "groupName", "幸福小区", "members", Set.of("13800000003", "manager")));
        groups.add(map("type", "3", "groupId", "G2", "groupName", "周末出行", "members", Set.of("13800000003")));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/LocationService/api.Servlet", this::handle);
        http.start();
    }

    public static TrackerServer start(int port) throws IOException {
        return new TrackerServer(port);
    }

    public static void main(String[] args) throws IOException {
        TrackerServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Tracker stand-in listening on port " + server.http.getAddress().getPort());
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    private void addUser(String userId, String userName, String phoneNo, String password, String characters, String registerFlag) {
        users.put(userId, map("userId", userId, "userName", userName, "phoneNo", phoneNo, "password", password,
                "characters", characters, "registerFlag", registerFlag));
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> p = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] nameAndValue = pair.split("=", 2);
            p.put(nameAndValue[0], nameAndValue.length > 1 ? URLDecoder.decode(nameAndValue[1], StandardCharsets.UTF_8) : "");
        }
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Object[] answer;
        try {
            answer = answer(p.getOrDefault("method", ""), p, body);
        } catch (RuntimeException e) {
            answer = fail("参数错误");
        }
        byte[] out = json(map("code", answer[0], "message", answer[1], "data", answer[2])).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, out.length);
        exchange.getResponseBody().write(out);
        exchange.close();
    }

    /** The code, message and data of the answer to one call. */
    private synchronized Object[] answer(String method, Map<String, String> p, String body) {
        String userId = p.get("userId");
        String phone = p.get("phoneNo");
        Map<String, Object> user = users.get(userId);
        Map<String, Object> owner = users.values().stream().filter(u -> u.get("phoneNo").equals(phone)).findFirst().orElse(null);
        // The expiry is read only when the pin matches, so a phone that was never sent a code
        // fails here without unboxing a missing expiry.
        boolean pinValid = p.getOrDefault("pin", "").equals(pins.get(phone)) && System.currentTimeMillis() < pinExpiry.get(phone);
        switch (method) {
            case "Login": {
                String password = p.get("userPwd");
                if (user == null || !user.get("password").equals(password)) {
                    return fail("用户名或密码错误");
                }
                user.put("registrationId", p.get("registrationId"));
                // The registrationId is already saved, yet a short or one-character password, such
                // as weak's 111111, answers code -2 without user data.
                if (password.length() < 6 || password.chars().distinct().count() == 1) {
                    return new Object[]{-2, "密码过于简单", null};
                }
                Map<String, Object> data = new LinkedHashMap<>(user);
                data.remove("password");
                data.remove("registrationId");
                return ok(data);
            }
            case "SendPIN":
                pins.put(phone, String.format("%06d", random.nextInt(1000000)));
                pinExpiry.put(phone, System.currentTimeMillis() + 1000 * Long.parseLong(p.get("expireTm")));
                System.out.println("SMS to " + phone + ": " + pins.get(phone));
                return ok(null);
            case "CheckPIN":
                return pinValid ? ok(null) : fail("验证码错误或已过期");
            case "RegisterUser":
                if (owner != null || users.containsKey(phone)) {
                    return fail("该手机号已注册");
                }
                addUser(phone, p.get("userName"), phone, p.get("userPwd"), "0", "1");
                users.get(phone).put("registrationId", p.get("registrationId"));
                return ok(null);
            case "ResetPassword":
                if (owner == null || !pinValid) {
                    return fail(owner == null ? "该手机号未注册" : "验证码错误或已过期");
                }
                owner.put("password", p.get("userPwd"));
                return ok(null);
            case "RenewPassword":
                if (user == null || !user.get("password").equals(p.get("oldPwd"))) {
                    return fail("原始密码错误");
                }
                user.put("password", p.get("newPwd"));
                return ok(null);
            case "GetReleases":
                return ok(releases.stream().filter(r -> r.get("softType").equals(p.get("softType")))
                        .sorted((a, b) -> ((String) b.get("releaseDate")).compareTo((String) a.get("releaseDate"))).collect(toList()));
            case "GetDevices":
                return ok(devicesOf(userId, ""));
            case "GetDeviceStatus":
                return ok(map("devices", devicesOf(userId, p.getOrDefault("keyword", ""))));
            case "GetFinalLocations": {
                // deviceIds is taken from the body by a regex, not by a JSON parser, and ids that
                // are not known are dropped, so "D001,D009" gives only D001.
                Matcher ids = Pattern.compile("\"deviceIds\"\\s*:\\s*\"([^\"]+)\"").matcher(body);
                if (!ids.find()) {
                    return fail("没有设备");
                }
                return ok(Pattern.compile(",").splitAsStream(ids.group(1)).map(devices::get).filter(d -> d != null).collect(toList()));
            }
            case "UnbindDevice": {
                Map<String, Object> device = devices.get(p.get("deviceId"));
                if (device == null || !device.get("userId").equals(userId)) {
                    return fail("该账户下没有此设备");
                }
                device.put("userId", "");
                return ok(null);
            }
            case "GetNeighbors":
                return ok(groups.stream()
                        .filter(g -> g.get("type").equals(p.get("type")) && ((Set<?>) g.get("members")).contains(p.get("keyword")))
                        .map(g -> map("groupId", g.get("groupId"), "groupName", g.get("groupName"), "memberCount", ((Set<?>) g.get("members")).size()))
                        .collect(toList()));
            case "GetAlarms":
                return ok(unread(userId).stream().filter(m -> !((String) m.get("type")).startsWith("TZLX")).collect(toList()));
            case "GetMsgType": {
                Map<String, Object> counts = map("TZLX1", 0, "TZLX2", 0, "TZLX3", 0, "ALARM", 0, "SOS", 0);
                unread(userId).forEach(m -> counts.put((String) m.get("type"), (Integer) counts.get(m.get("type")) + 1));
                return ok(counts);
            }
            default:
                return fail("未知的方法：" + method);
        }
    }

    /** The user's devices whose id or name contains the keyword. */
    private List<Map<String, Object>> devicesOf(String userId, String keyword) {
        return devices.values().stream().filter(d -> d.get("userId").equals(userId)
                && (((String) d.get("deviceId")).contains(keyword) || ((String) d.get("deviceName")).contains(keyword))).collect(toList());
    }

    private List<Map<String, Object>> unread(String userId) {
        return messages.stream().filter(m -> !Boolean.TRUE.equals(m.get("read")) && devices.containsKey(m.get("deviceId"))
                && devices.get(m.get("deviceId")).get("userId").equals(userId)).collect(toList());
    }

    private static Object[] ok(Object data) {
        return new Object[]{0, "成功", data};
    }

    private static Object[] fail(String message) {
        return new Object[]{1, message, null};
    }

    public static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static String json(Object value) {
        if (value instanceof Map) {
            StringJoiner joiner = new StringJoiner(",", "{", "}");
            ((Map<?, ?>) value).forEach((key, item) -> joiner.add(json(key) + ":" + json(item)));
            return joiner.toString();
        }
        if (value instanceof Collection) {
            StringJoiner joiner = new StringJoiner(",", "[", "]");
            ((Collection<?>) value).forEach(item -> joiner.add(json(item)));
            return joiner.toString();
        }
        if (value == null || value instanceof Number || value instanceof Boolean) {
            return String.valueOf(value);
        }
        StringBuilder text = new StringBuilder("\"");
        for (char c : value.toString().toCharArray()) {
            text.append(c == '"' || c == '\\' ? "\\" + c : c < ' ' ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        }
        return text.append('"').toString();
    }
}
