/*
 * Each /api/ request is read as a UTF-8 form body and matched to a user through its SESSION
 * cookie. It is then answered by answer() while holding the server's lock, so the in-memory maps
 * and the id counter change one request at a time. answer() first serves the paths that need no
 * sign-in, then refuses the rest with code 403 when no live session is found. Every reply goes out
 * with HTTP status 200, and success or failure shows only in the JSON code field.
 */
package stub.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the app's HTTP backend (the real one can't be had here): a small server on a free loopback port.
 * It answers every path the app calls under {@code <url>api/} with form POSTs and {@code {code, msg, data}}
 * (lists as {@code data: {pageNum, pageSize, total, list}}). Users, SMS codes, sessions (a cookie), device
 * bindings and custom courses live in memory, from what the app sends; a first user, devices, built-in courses,
 * landing positions, nine-grid samples and articles come from backend-seed.json. An SMS code it "sends" is printed.
 */
public final class BackendServer {

    private static final String COOKIE = "SESSION";

    private final Gson gson = new GsonBuilder().serializeNulls().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Object> seed;
    private final Map<String, Map<String, Object>> users = new ConcurrentHashMap<>();
    /** phone -> code and the time it was sent; a code holds for five minutes */
    private final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    private final Map<String, Long> smsTimes = new ConcurrentHashMap<>();
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final Map<String, List<Long>> bindings = new ConcurrentHashMap<>();
    private final List<Map<String, Object>> customCourses = Collections.synchronizedList(new ArrayList<>());
    private HttpServer server;
    private long nextId = 900000;

    public BackendServer() {
        try (InputStream in = BackendServer.class.getResourceAsStream("/backend-seed.json")) {
            seed = gson.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8),
                    new TypeToken<Map<String, Object>>() {}.getType());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        for (Map<String, Object> user : list("users")) {
            users.put((String) user.get("phone"), new LinkedHashMap<>(user));
        }
    }

    /** Starts on a free loopback port; the app's server setting is {@link #getUrl()} */
    public BackendServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/", this::handle);
        server.createContext("/download/", this::download);
        server.start();
        log("listening on " + getUrl());
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** From now on getAppVersion offers this version, its APK at {@code <url>download/<version>.apk} */
    public synchronized void offerAppVersion(int version) {
        Map<String, Object> bean = new LinkedHashMap<>();
        bean.put("version", version);
        bean.put("download", getUrl() + "download/" + version + ".apk");
        seed.put("appVersion", bean);
    }

    /** An APK download: 64 KiB of bytes */
    private void download(HttpExchange exchange) throws IOException {
        byte[] apk = new byte[64 * 1024];
        exchange.sendResponseHeaders(200, apk.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(apk);
        }
    }

    /** The last SMS code sent to a phone (what a person reads on the phone) */
    public String lastSmsCode(String phone) {
        return smsCodes.get(phone);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/api/".length());
        Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        Map<String, Object> user = currentUser(exchange);
        Map<String, Object> answer;
        synchronized (this) {
            answer = answer(path, form, user, exchange);
        }
        log("POST " + path + " " + form.keySet() + " -> " + answer.get("code") + " " + answer.get("msg"));
        byte[] body = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Map<String, Object> answer(String path, Map<String, String> form, Map<String, Object> user, HttpExchange exchange) {
        switch (path) {
            case "sendSmsCode": {
                String phone = form.get("phone");
                if (!isPhone(phone)) {
                    return fail(400, "手机号格式不正确");
                }
                String code = String.format("%06d", random.nextInt(1000000));
                smsCodes.put(phone, code);
                smsTimes.put(phone, System.currentTimeMillis());
                log("SMS code for " + phone + ": " + code);
                return ok(null);
            }
            case "register": {
                String phone = form.get("phone");
                if (users.containsKey(phone)) {
                    return fail(400, "该手机号已注册");
                }
                if (!checkCode(phone, form.get("code"))) {
                    return fail(400, "验证码错误");
                }
                if (form.get("password") == null || form.get("password").isEmpty()) {
                    return fail(400, "请输入密码");
                }
                Map<String, Object> created = new LinkedHashMap<>();
                created.put("id", nextId++);
                created.put("account", phone);
                created.put("phone", phone);
                created.put("password", form.get("password"));
                users.put(phone, created);
                return ok(new LinkedHashMap<>());
            }
            case "login": {
                String phone = form.get("phone");
                Map<String, Object> found = phone == null ? null : users.get(phone);
                if (found == null) {
                    return fail(400, "该手机号未注册");
                }
                boolean passed = form.containsKey("code") ? checkCode(phone, form.get("code"))
                        : form.get("password") != null && form.get("password").equals(found.get("password"));
                if (!passed) {
                    return fail(400, form.containsKey("code") ? "验证码错误" : "密码错误");
                }
                String session = UUID.randomUUID().toString();
                sessions.put(session, phone);
                exchange.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + session + "; Path=/");
                return ok(publicUser(found));
            }
            case "getAppVersion":
                return ok(seed.get("appVersion"));
            case "getArticleList":
                return ok(page(list("articles")));
            case "getJiugonggeCourse":
                return ok(page(list("samples")));
            case "getCoursePosByDevType":
                return ok(page(filter(list("positions"), "deviceType", form.get("deviceType"))));
            case "getOfflineCourseList":
                return ok(page(filter(list("courses"), "deviceType", form.get("type"))));
            case "getDeviceByMac":
                return device("deviceMac", form.get("deviceMac"));
            case "getDeviceForSet":
            case "getDeviceById":
                return device("id", form.get("deviceId"));
            default:
                break;
        }
        // everything below needs a signed-in user
        if (user == null) {
            return fail(403, "请先登录");
        }
        String phone = (String) user.get("phone");
        switch (path) {
            case "userinfo":
                return ok(publicUser(user));
            case "logout":
                sessions.remove(sessionOf(exchange));
                return ok(null);
            case "logoff":
                if (!phone.equals(form.get("phone"))) {
                    return fail(400, "手机号与当前账号不符");
                }
                users.remove(phone);
                bindings.remove(phone);
                sessions.values().removeIf(phone::equals);
                return ok(null);
            case "changePwd":
                if (!String.valueOf(user.get("password")).equals(form.get("oldPwd"))) {
                    return fail(400, "原密码错误");
                }
                user.put("password", form.get("newPwd"));
                return ok(null);
            case "bindDevice": {
                Map<String, Object> device = find(list("devices"), "id", form.get("deviceId"));
                if (device == null) {
                    return fail(404, "设备不存在");
                }
                List<Long> mine = bindings.computeIfAbsent(phone, p -> new ArrayList<>());
                long id = number(device.get("id"));
                if (!mine.contains(id)) {
                    mine.add(id);
                }
                return ok(mine.size());
            }
            case "myDevices": {
                List<Map<String, Object>> mine = new ArrayList<>();
                for (Long id : bindings.getOrDefault(phone, Collections.emptyList())) {
                    mine.add(find(list("devices"), "id", String.valueOf(id)));
                }
                return ok(page(mine));
            }
            case "addDiyCourse": {
                String name = form.get("courseName");
                if (name == null || name.trim().isEmpty()) {
                    return fail(400, "请输入课程名称");
                }
                Map<String, Object> course = new LinkedHashMap<>();
                course.put("id", nextId++);
                course.put("userId", user.get("id"));
                course.put("courseName", name.trim());
                course.put("courseType", 2);
                course.put("courseStatus", 1);
                course.put("orderNum", 0);
                course.put("courseItemList", new ArrayList<>());
                customCourses.add(course);
                return ok(null);
            }
            case "getCourseList": {
                List<Map<String, Object>> courses = new ArrayList<>(list("courses"));
                for (Map<String, Object> course : customCourses) {
                    if (number(course.get("userId")) == number(user.get("id"))) {
                        courses.add(course);
                    }
                }
                return ok(page(filter(courses, "courseType", form.get("type"))));
            }
            case "getCourseItems":
            case "getCourseById": {
                String id = form.containsKey("courseId") ? form.get("courseId") : form.get("id");
                Map<String, Object> course = find(list("courses"), "id", id);
                if (course == null) {
                    course = find(customCourses, "id", id);
                }
                return course == null ? fail(404, "课程不存在") : ok(course);
            }
            case "getCourseVideo": {
                Object video = ((Map<?, ?>) seed.get("videos")).get(form.get("courseId"));
                return ok(video == null ? "" : video);
            }
            default:
                return fail(404, "接口不存在：" + path);
        }
    }

    private Map<String, Object> device(String key, String value) {
        Map<String, Object> device = find(list("devices"), key, value);
        return device == null ? fail(404, "设备不存在") : ok(device);
    }

    private Map<String, Object> currentUser(HttpExchange exchange) {
        String session = sessionOf(exchange);
        return session == null ? null : users.get(sessions.get(session));
    }

    /** The live session the request's cookie names, or null */
    private String sessionOf(HttpExchange exchange) {
        for (String header : exchange.getRequestHeaders().getOrDefault("Cookie", Collections.emptyList())) {
            for (String part : header.split(";")) {
                String[] pair = part.trim().split("=", 2);
                if (pair.length == 2 && pair[0].equals(COOKIE) && sessions.containsKey(pair[1])) {
                    return pair[1];
                }
            }
        }
        return null;
    }

    private boolean checkCode(String phone, String code) {
        return phone != null && code != null && code.equals(smsCodes.get(phone))
                && System.currentTimeMillis() - smsTimes.get(phone) < 5 * 60 * 1000;
    }

    private static boolean isPhone(String phone) {
        return phone != null && phone.matches("1\\d{10}");
    }

    private static Map<String, Object> publicUser(Map<String, Object> user) {
        Map<String, Object> bean = new LinkedHashMap<>(user);
        bean.remove("password");
        return bean;
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> list(String name) {
        return (List<Map<String, Object>>) seed.get(name);
    }

    private static List<Map<String, Object>> filter(List<Map<String, Object>> items, String key, String value) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> item : items) {
            if (value == null || matches(item.get(key), value)) {
                found.add(item);
            }
        }
        return found;
    }

    private static Map<String, Object> find(List<Map<String, Object>> items, String key, String value) {
        for (Map<String, Object> item : items) {
            if (value != null && matches(item.get(key), value)) {
                return item;
            }
        }
        return null;
    }

    /** Seed numbers come back from Gson as doubles: 1001.0 matches "1001"; text matches ignoring case */
    private static boolean matches(Object field, String value) {
        if (field instanceof Number) {
            try {
                return ((Number) field).doubleValue() == Double.parseDouble(value);
            } catch (NumberFormatException e) {
                return false;
            }
        }
        return field != null && field.toString().equalsIgnoreCase(value.trim());
    }

    private static long number(Object value) {
        return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(String.valueOf(value));
    }

    private static Map<String, Object> page(List<Map<String, Object>> items) {
        Map<String, Object> page = new LinkedHashMap<>();
        page.put("pageNum", 1);
        page.put("pageSize", Math.max(items.size(), 1));
        page.put("total", items.size());
        page.put("list", items);
        return page;
    }

    private static Map<String, Object> ok(Object data) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", 200);
        answer.put("msg", "成功");
        answer.put("data", data);
        return answer;
    }

    private static Map<String, Object> fail(int code, String msg) {
        Map<String, Object> answer = new HashMap<>();
        answer.put("code", code);
        answer.put("msg", msg);
        answer.put("data", null);
        return answer;
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (!pair.isEmpty()) {
                String[] kv = pair.split("=", 2);
                form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return form;
    }

    private static void log(String text) {
        System.out.println("[backend] " + text);
    }
}
