/*
 * Tests HttpClient and the response parsers against AppServer. It covers token renewal with
 * request replay, one refresh for requests that expire together, errno 1010 handling, ending the
 * session when a refresh is refused, headers sent without a session, downloads that skip renewal,
 * envelope error codes and raw-body parsing. Rec stores each outcome as a {code, data-or-message}
 * pair. post() polls for that pair from the test thread. session() signs in and waits for the
 * startup sync, so request counts start from a known state.
 */
package com.pelnoro.service.http;

import static org.junit.Assert.*;

import com.pelnoro.appframework.base.BaseJsonData;
import com.pelnoro.appnetmodule.*;
import com.pelnoro.service.AppTestBase;
import com.pelnoro.service.HealthyServiceApplication;
import com.pelnoro.service.constant.AppConfig;
import com.pelnoro.service.http.response.*;
import com.pelnoro.service.http.responseData.JsonArrayData;
import com.pelnoro.service.stub.AppServer;
import com.pelnoro.service.user.UserDataManager;
import com.pelnoro.service.webService.data.*;

import java.io.File;
import java.nio.file.Files;
import java.util.*;

import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class HttpClientTest extends AppTestBase {

    static class Rec extends CommonResponse<RespondDrugAppListData> {
        /**
         * The callback may be delivered off the test thread while await polls, so the field is
         * volatile.
         */
        volatile Object[] r;
        public void errorResponse(int c, String m) { r = new Object[] {c, m}; }
        public void dataResponse(int c, RespondDrugAppListData d) { r = new Object[] {c, d}; }
    }

    public static class Made {
        final String by;
        /**
         * Made can be built two ways. The public JSONObject constructor marks it "ctor", and the
         * nested creator copies "v". rawBodyResponses expects "creator", so the creator is
         * preferred.
         */
        public Made(JSONObject o) { by = "ctor"; }
        Made(String by) { this.by = by; }
        public static class C implements IJsonDataCreator<Made> {
            public Made createInstance(JSONObject o) { return new Made(o.optString("v")); }
        }
    }

    public static class Plain extends BaseJsonData { }

    public static class Apps extends JsonArrayData<DrugAppData> {
        String ids;
        public Apps(JSONArray a) { super(a); }
        /**
         * init resets the id string before the elements are built, and newDataCreated appends each
         * element's appId, so [a, b] yields "ab".
         */
        protected void init() { ids = ""; }
        protected void newDataCreated(DrugAppData d) { ids += d.appId; }
    }

    private static Object[] post(HttpClient client) throws Exception {
        Rec rec = new Rec();
        client.post(rec);
        await(() -> rec.r != null);
        // Idling after the callback lets any main-looper work it posted, such as LiveData updates,
        // finish before the asserts.
        idle();
        return rec.r;
    }

    private static String token() {
        return UserDataManager.get().getTokenData().getAccessToken();
    }

    private static long sent(String path, String token) {
        // Counts only the requests to `path` that carried this exact accessToken header.
        return AppServer.requests(path).stream().filter(r -> token.equals(r.getHeader("accessToken"))).count();
    }

    private static String session() throws Exception {
        String at = signIn("13800138000").accessToken;
        // Waiting for the startup config sync made with this token keeps those requests from
        // mixing into the counts of the test.
        await(() -> sent("/common/getConfig", at) > 0);
        return at;
    }

    @Test
    public void staleTokenIsRenewedAndRequestReplayed() throws Exception {
        String stale = session();
        // Once the old token is expired, the sync must be rejected, renewed by one refreshToken
        // call and replayed exactly once with the new token.
        AppServer.expire(stale);
        AppConfig.syncFromHttp(true);
        await(() -> !stale.equals(token()) && sent("/common/getConfig", token()) == 1);
        assertEquals(1, AppServer.requests("/account/refreshToken").size());
    }

    @Test
    public void requestsExpiringTogetherRefreshOnce() throws Exception {
        AppServer.expire(session());
        // Holding HttpClient's class monitor stalls both syncs inside HttpClient, and the await
        // counts two BLOCKED threads there. After release both replay with the same new token, and
        // only one refresh is sent.
        synchronized (HttpClient.class) {
            AppConfig.syncFromHttp(true);
            AppConfig.syncFromHttp(true);
            await(() -> Thread.getAllStackTraces().entrySet().stream().filter(e -> e.getKey().getState() == Thread.State.BLOCKED
                    && e.getValue()[0].getClassName().startsWith(HttpClient.class.getName())).count() == 2);
        }
        await(() -> sent("/common/getConfig", token()) == 2);
        assertEquals(1, AppServer.requests("/account/refreshToken").size());
    }

    @Test
    public void errno1010ReplaysOnceAndRefusedRefreshEndsSession() throws Exception {
        session();
        AppServer.failWith("/common/checkVersion", 1010, "令牌无效");
        Object[] failed = {1010, "令牌无效"};
        // Errno 1010 causes one refresh and one replay with the renewed token. The server keeps
        // answering 1010, so the caller still gets that error and no further refresh follows.
        assertArrayEquals(failed, post(new HttpClient("/common/checkVersion")));
        assertEquals(1, AppServer.requests("/account/refreshToken").size());
        assertEquals(1, sent("/common/checkVersion", token()));
        // When the refresh itself is refused with 1011, the caller gets the original error, and
        // the session ends: the token error flag is set, login is false and the token is cleared.
        AppServer.failWith("/account/refreshToken", 1011, "refreshToken无效");
        assertArrayEquals(failed, post(new HttpClient("/common/checkVersion")));
        UserDataManager user = UserDataManager.get();
        assertTrue(user.getErrorTokenLiveData().getValue());
        assertFalse(user.getLoginLiveData().getValue());
        assertNull(user.getTokenData());
    }

    @Test
    public void noSessionRaisesTokenErrorAndStillSends() throws Exception {
        HttpClient client = new HttpClient("/user/getChannel");
        // Building a client with no session raises the token error flag at once, yet the request
        // still goes out without an accessToken header.
        assertTrue(UserDataManager.get().getErrorTokenLiveData().getValue());
        assertEquals(200, post(client)[0]);
        RecordedRequest r = AppServer.requests("/user/getChannel").get(0);
        assertNull(r.getHeader("accessToken"));
        assertEquals(HealthyServiceApplication.Companion.get().getDeviceUUid(), r.getHeader("deviceUUID"));
        assertEquals("1.0.0", r.getHeader("deviceVersion"));
        assertEquals("android", r.getHeader("deviceClientType"));
        // The authority header carries the default host without its scheme.
        assertEquals("pm-app-jkb.healthsvc.example", r.getHeader(":authority"));
    }

    @Test
    public void downloadsSkipTheInterceptor() throws Exception {
        AppServer.expire(session());
        File file = File.createTempFile("cfg", "");
        DownloadListener listener = new DownloadListener();
        // The saved file holds the server's rejection of the expired token, and no refresh is
        // tried, so downloads bypass renewal.
        new HttpClient("/common/getConfig", true, true).download(new DownloadResponse(file, null, listener));
        await(() -> listener.getDownloadStatus().getValue() == DownloadListener.STATUS_COMPLETE);
        assertTrue(new String(Files.readAllBytes(file.toPath())).contains("1009"));
        assertTrue(AppServer.requests("/account/refreshToken").isEmpty());
    }

    @Test
    public void envelopeGivesDataOrErrors() throws Exception {
        AppServer.addMiniApp("a1", "1.0.1", Map.of("index.html", "x"));
        String url = "https://service.example/commonNoLogin/appletYL";
        assertEquals("1.0.1", ((RespondDrugAppListData) post(new HttpClient(url, false))[1]).list.get(0).versionName);
        AppServer.failWith("/commonNoLogin/appletYL", 1002, "服务繁忙");
        assertArrayEquals(new Object[] {1002, "服务繁忙"}, post(new HttpClient(url, false)));
        // An unknown path reports 404 with an empty message.
        assertArrayEquals(new Object[] {404, ""}, post(new HttpClient("/nowhere", false)));
        AppServer.version().put("appSize", "3");
        // A body that isn't JSON is reported as 80001 with the fixed text "JSONException happen".
        assertArrayEquals(new Object[] {80001, "JSONException happen"}, post(new HttpClient("/download/app.apk", false)));
        // A host that can't be reached reports 11001.
        assertEquals(11001, post(new HttpClient("https://absent.healthsvc.example/x", false))[0]);
    }

    @Test
    public void rawBodyResponses() throws Exception {
        List<Object> got = new ArrayList<>();
        DataNetResponse<Made> made = new DataNetResponse<Made>() {
            public void errorResponse(int c, String m) { got.add(c); }
            public void dataResponse(int c, Made d) { got.add(d.by); }
        };
        made.dataResponse(200, "{\"v\":\"creator\"}");
        // Raw bodies are parsed directly. "<html>" isn't JSON and gives 80001.
        made.dataResponse(200, "<html>");
        new CommonResponse<Plain>() {
            public void errorResponse(int c, String m) { got.add(c); }
            public void dataResponse(int c, Plain d) { got.add(d); }
        }.dataResponse(200, "{\"errno\":0,\"data\":{}}");
        String list = "[{\"appId\":\"a\"},{\"appId\":\"b\"}]";
        new ListNetResponse<DrugAppData>() {
            public void errorResponse(int c, String m) { got.add(c); }
            public void dataResponse(int c, List<DrugAppData> d) { got.add(d.get(1).appId); }
        }.dataResponse(200, list);
        JsonArrayResponse<Apps> apps = new JsonArrayResponse<Apps>() {
            public void errorResponse(int c, String m) { got.add(c); }
            public void dataResponse(int c, Apps d) { got.add(d.ids); }
        };
        apps.dataResponse(200, list);
        // A JSON object where an array is expected also gives 80001.
        apps.dataResponse(200, "{}");
        new EmptyNetResponse() {
            public void errorResponse(int c, String m) { got.add(m); }
            public void dataResponse(int c, String d) { }
        }.error(500, "down");
        // The expected order follows the calls: creator, html, Plain, list, array, object, then
        // the message passed to error.
        assertEquals(List.of("creator", 80001, 80001, "b", "ab", 80001, "down"), got);
    }
}
