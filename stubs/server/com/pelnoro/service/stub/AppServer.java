// Stand-in of the app's HTTPS server for the tests: a MockWebServer on 127.0.0.1:443 that keeps
// users, captchas, tokens, mini-apps, the version record and the config in memory and computes
// every reply from that state (no canned replies).
package com.pelnoro.service.stub;

import java.io.*;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.*;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.mockwebserver.*;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;
import okio.Buffer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppServer {
    private static final Set<String> PATHS = Set.of("/common/getConfig", "/common/checkVersion",
            "/util/sendCaptcha", "/user/login", "/user/getChannel", "/user/getMobile",
            "/account/loginWx", "/account/bindMobile", "/account/refreshToken",
            "/commonNoLogin/appletYL");
    private static final Random RANDOM = new Random();

    private static AppServer instance;
    private static final List<RecordedRequest> log = new ArrayList<>();
    private static final Map<String, String> inbox = new HashMap<>();
    private static final Map<String, String> captchas = new HashMap<>();
    private static final Map<String, JSONObject> users = new LinkedHashMap<>();
    private static final Map<String, String> unionIds = new HashMap<>();
    private static final Map<String, String> accessTokens = new HashMap<>();
    private static final Map<String, String[]> refreshTokens = new HashMap<>(); // {userId, accessToken}
    private static final Map<String, Object[]> failures = new HashMap<>(); // {errno, error}
    private static final Map<String, String> outIds = new HashMap<>(); // -> resolved mobile or ""
    private static final Map<String, JSONObject> miniApps = new LinkedHashMap<>();
    private static final Map<String, byte[]> zips = new HashMap<>();
    private static JSONObject config;
    private static JSONObject version;
    private static boolean downloadsFailing;
    private static int userCounter;

    static {
        reset();
    }

    private final MockWebServer server = new MockWebServer();

    public static synchronized AppServer start() {
        if (instance != null) {
            return instance;
        }
        try {
            HeldCertificate cert = new HeldCertificate.Builder()
                    .commonName("pm-app-jkb.healthsvc.example")
                    .addSubjectAlternativeName("pm-app-jkb.healthsvc.example")
                    .addSubjectAlternativeName("service.example")
                    .build();
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(null, null);
            store.setCertificateEntry("app-server", cert.certificate());
            File file = File.createTempFile("app-server-trust", ".p12");
            file.deleteOnExit();
            try (OutputStream out = new FileOutputStream(file)) {
                store.store(out, "changeit".toCharArray());
            }
            // Robolectric puts Conscrypt first among the security providers before each test,
            // and the JDK's TLS can't start then: OkHttp, server and app alike, uses Conscrypt.
            System.setProperty("okhttp.platform", "conscrypt");
            System.setProperty("javax.net.ssl.trustStore", file.getAbsolutePath());
            System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");

            AppServer app = new AppServer();
            app.server.useHttps(new HandshakeCertificates.Builder().heldCertificate(cert).build()
                    .sslSocketFactory(), false);
            app.server.setDispatcher(new Dispatcher() {
                @Override
                public MockResponse dispatch(RecordedRequest request) {
                    return handle(request);
                }
            });
            app.server.start(InetAddress.getByName("pm-app-jkb.healthsvc.example"), 443); // the hosts file's address
            instance = app;
            return app;
        } catch (Exception e) {
            throw new IllegalStateException("AppServer could not start", e);
        }
    }

    public static synchronized void reset() {
        log.clear();
        for (Map<?, ?> map : List.of(inbox, captchas, users, unionIds, accessTokens, refreshTokens,
                failures, outIds, miniApps, zips)) {
            map.clear();
        }
        downloadsFailing = false;
        userCounter = 0;
        config = obj("privacy", "https://wx.healthsvc.example/v/privacy-server",
                "user", "https://cms-frontend.healthsvc.example/user-server",
                "serviceUrl", "https://pm-app-jkb.healthsvc.example",
                "simpleLoginUrl", "http://outreach.autologin.module.healthsvc.example",
                "wxpayCallbackUrl", "https://wx.healthsvc.example/pay",
                "withList", new JSONArray().put(obj("apkTitle", "微信",
                        "apkPackageName", "com.tencent.mm", "apkWhiteList", "1")));
        version = obj("appKey", "com.pelnoro.service", "version", "v1.0.0", "force", "0",
                "description", "首个版本", "appSize", "2097152", "publishTime", "2024-01-01 00:00:00",
                "downloadUrl", "https://pm-app-jkb.healthsvc.example/download/app.apk");
    }

    public static synchronized List<RecordedRequest> requests(String path) {
        return log.stream().filter(r -> path.equals(pathOf(r))).collect(Collectors.toList());
    }

    public static synchronized String inbox(String mobile) {
        return inbox.get(mobile);
    }

    public static synchronized void failWith(String path, int errno, String error) {
        if (errno == 0) {
            failures.remove(path);
        } else {
            failures.put(path, new Object[] {errno, error});
        }
    }

    public static synchronized JSONObject config() {
        return config;
    }

    public static synchronized JSONObject version() {
        return version;
    }

    public static synchronized void addMiniApp(String appId, String versionName, Map<String, String> distFiles) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            Set<String> dirs = new HashSet<>();
            for (Map.Entry<String, String> file : distFiles.entrySet()) {
                String name = "dist/" + file.getKey();
                for (int i = name.indexOf('/'); i >= 0; i = name.indexOf('/', i + 1)) {
                    if (dirs.add(name.substring(0, i + 1))) { // directory entries first
                        zip.putNextEntry(new ZipEntry(name.substring(0, i + 1)));
                    }
                }
                zip.putNextEntry(new ZipEntry(name));
                zip.write(file.getValue().getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        zips.put(appId, bytes.toByteArray());
        miniApps.put(appId, obj("appId", appId, "versionName", versionName,
                "downloadUrl", "https://service.example/download/" + appId + ".zip",
                "appSize", String.valueOf(bytes.size())));
    }

    public static synchronized void setDownloadsFailing(boolean failing) {
        downloadsFailing = failing;
    }

    public static synchronized void expire(String accessToken) {
        accessTokens.remove(accessToken);
    }

    private static String pathOf(RecordedRequest request) {
        String path = String.valueOf(request.getPath());
        return path.contains("?") ? path.substring(0, path.indexOf('?')) : path;
    }

    private static synchronized MockResponse handle(RecordedRequest request) {
        log.add(request);
        String path = pathOf(request);
        if (path.startsWith("/download/")) {
            return download(path.substring("/download/".length()));
        }
        if (!PATHS.contains(path)) {
            return new MockResponse().setResponseCode(404);
        }
        String token = request.getHeader("accessToken");
        if (token != null && !path.equals("/account/refreshToken") && !accessTokens.containsKey(token)) {
            return reply(1009, "token已过期", null);
        }
        Object[] failure = failures.get(path);
        if (failure != null) {
            return reply((Integer) failure[0], (String) failure[1], null);
        }
        try {
            String text = request.getBody().clone().readUtf8(); // clone: tests can still read it
            return reply(0, "", route(path, text.isBlank() ? new JSONObject() : new JSONObject(text)));
        } catch (Failure f) {
            return reply(f.errno, f.getMessage(), null);
        } catch (JSONException e) {
            return new MockResponse().setResponseCode(400).setBody(String.valueOf(e.getMessage()));
        }
    }

    private static JSONObject route(String path, JSONObject body) {
        String mobile = body.optString("mobile");
        switch (path) {
            case "/common/getConfig":
                return config;
            case "/common/checkVersion":
                return version;
            case "/util/sendCaptcha": {
                if (!mobile.matches("\\d{11}")) {
                    throw new Failure(1001, "手机号格式错误");
                }
                String code = String.format("%04d", RANDOM.nextInt(10000));
                inbox.put(mobile, code);
                captchas.put(mobile, code);
                return new JSONObject();
            }
            case "/user/login":
                if ("1".equals(body.optString("loginMode"))) {
                    if (mobile.isEmpty() || !outIds.containsValue(mobile)) {
                        throw new Failure(1004, "一键登录失败");
                    }
                } else {
                    useCaptcha(mobile, body.optString("validateCode"));
                }
                return login(userFor(mobile));
            case "/user/getChannel": {
                String outId = "out-" + UUID.randomUUID();
                outIds.put(outId, "");
                return obj("outId", outId, "cooperation", "CMCC");
            }
            case "/user/getMobile": {
                String outId = body.optString("outId");
                String channelToken = body.optString("channelToken");
                if (!outIds.containsKey(outId) || !channelToken.matches("onekey-\\d{11}")) {
                    throw new Failure(1005, "取号失败");
                }
                outIds.put(outId, channelToken.substring("onekey-".length()));
                return obj("mobile", outIds.get(outId));
            }
            case "/account/loginWx": {
                String unionid = body.optString("unionid");
                JSONObject user = users.get(unionIds.get(unionid));
                if (user == null) {
                    String nickname = body.optString("nickname");
                    user = newUser("", nickname.isEmpty() ? "用户" : nickname);
                    unionIds.put(unionid, user.optString("userId"));
                }
                return login(user);
            }
            case "/account/bindMobile": {
                useCaptcha(mobile, body.optString("validateCode"));
                JSONObject user = users.get(body.optString("userId"));
                if (user == null) {
                    throw new Failure(1006, "用户不存在");
                }
                put(user, "mobile", mobile);
                return login(user);
            }
            case "/account/refreshToken": {
                String[] session = refreshTokens.remove(body.optString("refreshToken"));
                if (session == null) {
                    throw new Failure(1011, "refreshToken无效");
                }
                accessTokens.remove(session[1]);
                JSONObject info = login(users.get(session[0]));
                for (String key : new String[] {"userId", "nickname", "mobile"}) {
                    info.remove(key);
                }
                return info;
            }
            default: // "/commonNoLogin/appletYL"
                return obj("list", new JSONArray(miniApps.values()));
        }
    }

    private static void useCaptcha(String mobile, String code) {
        if (code.isEmpty() || !code.equals(captchas.get(mobile))) {
            throw new Failure(1003, "验证码错误");
        }
        captchas.remove(mobile);
    }

    private static JSONObject userFor(String mobile) {
        for (JSONObject user : users.values()) {
            if (mobile.equals(user.optString("mobile"))) {
                return user;
            }
        }
        return newUser(mobile, "用户" + mobile.substring(Math.max(0, mobile.length() - 4)));
    }

    private static JSONObject newUser(String mobile, String nickname) {
        String userId = "u" + (++userCounter);
        JSONObject user = obj("userId", userId, "nickname", nickname, "mobile", mobile);
        users.put(userId, user);
        return user;
    }

    /** Issues new tokens for the user and answers the UserInfo fields. */
    private static JSONObject login(JSONObject user) {
        String userId = user.optString("userId");
        String accessToken = "at-" + UUID.randomUUID();
        String refreshToken = "rt-" + UUID.randomUUID();
        accessTokens.put(accessToken, userId);
        refreshTokens.put(refreshToken, new String[] {userId, accessToken});
        return obj("userId", userId, "nickname", user.opt("nickname"), "mobile", user.opt("mobile"),
                "accessToken", accessToken, "refreshToken", refreshToken, "webToken", "wt-" + UUID.randomUUID());
    }

    private static MockResponse download(String name) {
        String appId = name.endsWith(".zip") ? name.substring(0, name.length() - 4) : null;
        Buffer body = new Buffer();
        if (downloadsFailing) {
            return new MockResponse().setResponseCode(500);
        } else if (name.equals("app.apk")) {
            body.write(new byte[Integer.parseInt(version.optString("appSize", "0").trim())]);
        } else if (zips.containsKey(appId)) {
            body.write(zips.get(appId));
        } else {
            return new MockResponse().setResponseCode(404);
        }
        return new MockResponse().setHeader("Content-Type", "application/octet-stream").setBody(body);
    }

    private static MockResponse reply(int errno, String error, JSONObject data) {
        JSONObject envelope = obj("errno", errno, "error", error == null ? "" : error, "data", data);
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(envelope.toString());
    }

    /** A JSONObject of key/value pairs; a null value leaves its key out. */
    private static JSONObject obj(Object... pairs) {
        JSONObject object = new JSONObject();
        for (int i = 0; i < pairs.length; i += 2) {
            put(object, (String) pairs[i], pairs[i + 1]);
        }
        return object;
    }

    private static void put(JSONObject object, String key, Object value) {
        try {
            object.putOpt(key, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("serial")
    private static class Failure extends RuntimeException {
        final int errno;

        Failure(int errno, String error) {
            super(error);
            this.errno = errno;
        }
    }
}
