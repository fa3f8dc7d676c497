/*
 * Checks how requests leave the app. NetConnect posts JSON with its added heads, and HttpRequest
 * builds each verb with JSON, form, multipart or raw image bodies and repeated heads. BaseJsonData
 * subclasses map JSON onto fields and back. Requests go to AppServer, and the requests it recorded
 * for each path are read back and asserted.
 */
package com.pelnoro.appnetmodule.http;

import static org.junit.Assert.*;

import com.pelnoro.appnetmodule.NetConnect;
import com.pelnoro.service.AppTestBase;
import com.pelnoro.service.stub.AppServer;
import com.pelnoro.service.user.data.*;
import com.pelnoro.service.webService.data.RespondDrugAppListData;

import java.io.File;
import java.nio.file.Files;
import java.util.*;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class HttpRequestTest extends AppTestBase {
    private static final String URL = "https://pm-app-jkb.healthsvc.example/req/";

    /**
     * Runs the request synchronously on a fresh client and closes the response. It then returns
     * the newest request AppServer recorded on that path.
     */
    private static RecordedRequest send(HttpRequest request) throws Exception {
        new OkHttpClient().newCall(request.build()).execute().close();
        List<RecordedRequest> all = AppServer.requests(HttpUrl.get(request.getUrl()).encodedPath());
        return all.get(all.size() - 1);
    }

    @Test
    public void netConnectPostsJsonWithItsHeads() throws Exception {
        NetConnect connect = new NetConnect(URL + "nc");
        connect.addHead("X-A", "1");
        connect.post(new JSONObject().put("k", "值"), new HttpResponse() {
            public void error(int code, String msg) { }

            public void dataResponse(int code, String data) { }
        });
        // post returns before the request reaches the server, so the test waits until AppServer
        // has recorded it.
        await(() -> !AppServer.requests("/req/nc").isEmpty());
        RecordedRequest r = AppServer.requests("/req/nc").get(0);
        assertEquals("POST", r.getMethod());
        assertEquals("1", r.getHeader("X-A"));
        assertEquals("application/json; charset=utf-8", r.getHeader("Content-Type"));
        // The body is the JSON text in UTF-8, with the non-ASCII value left unescaped.
        assertEquals("{\"k\":\"值\"}", r.getBody().readUtf8());
    }

    @Test
    public void bodiesVerbsAndHeaders() throws Exception {
        RecordedRequest r = send(new HttpRequest(URL + "a").requestBody(new JSONArray().put(1).put("二")).put());
        assertEquals("PUT", r.getMethod());
        assertEquals("application/json; charset=utf-8", r.getHeader("Content-Type"));
        assertEquals("[1,\"二\"]", r.getBody().readUtf8());

        // A TreeMap fixes the key order, so the form body lists a before b. The non-ASCII value is
        // sent percent-encoded as UTF-8 bytes.
        r = send(new HttpRequest(URL + "b").requestBody(new TreeMap<>(Map.of("a", "1", "b", "二"))).patch());
        assertEquals("PATCH", r.getMethod());
        assertEquals("application/x-www-form-urlencoded", r.getHeader("Content-Type"));
        assertEquals("a=1&b=%E4%BA%8C", r.getBody().readUtf8());

        File file = File.createTempFile("img", ".png");
        Files.write(file.toPath(), "PNG".getBytes());
        // requestBodyJpeg sends the file as a multipart part named file, carrying the file's own
        // name and an octet-stream type.
        r = send(new HttpRequest(URL + "c").requestBodyJpeg(file).post());
        assertTrue(r.getHeader("Content-Type").startsWith("multipart/form-data; boundary="));
        String body = r.getBody().readUtf8();
        assertTrue(body.contains("name=\"file\"; filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream"));
        assertTrue(body.contains("\r\n\r\nPNG\r\n"));
        // requestBodyPng sends the raw bytes as the whole body, typed image/png.
        r = send(new HttpRequest(URL + "d").requestBodyPng(file).post());
        assertEquals("image/png; charset=utf-8", r.getHeader("Content-Type"));
        assertEquals("PNG", r.getBody().readUtf8());

        // Without a body set, delete sends an empty one. With a JSON body set first, that body
        // goes with the DELETE.
        r = send(new HttpRequest(URL + "e").delete());
        assertEquals("DELETE", r.getMethod());
        assertEquals(0, r.getBodySize());
        r = send(new HttpRequest(URL + "f").requestBody(new JSONObject()).delete());
        assertEquals("{}", r.getBody().readUtf8());

        // requestHead adds rather than replaces, so two maps with the same key send the header
        // twice, in call order.
        r = send(new HttpRequest(URL + "g").requestHead(Map.of("X-K", "1")).requestHead(Map.of("X-K", "2")).get());
        assertEquals("GET", r.getMethod());
        assertEquals(List.of("1", "2"), r.getHeaders().values("X-K"));
    }

    @Test
    public void baseJsonDataBothWays() throws Exception {
        // The nested assistantInfo becomes an object field and is written back by getJsonObject.
        // Fields absent from the input, such as mobile, stay out of the output.
        UserInfo user = new UserInfo(new JSONObject(
                "{\"userId\":\"u1\",\"drugBoxMac\":\"m1\",\"assistantInfo\":{\"name\":\"李四\",\"roleText\":\"店长\"}}"));
        assertEquals("李四", user.assistantInfo.name);
        assertEquals("m1", user.getDrugBoxMac());
        JSONObject out = user.getJsonObject();
        assertEquals("m1", out.getString("drugBoxMac"));
        assertEquals("店长", out.getJSONObject("assistantInfo").getString("roleText"));
        assertFalse(out.has("mobile"));

        // sex arrives as the string 2 but is read and written back as a number, and the privilege
        // array is kept.
        WXUserInfo wx = new WXUserInfo(new JSONObject("{\"sex\":\"2\",\"privilege\":[\"p\"]}"));
        assertEquals(2, wx.sex);
        assertEquals(2, wx.getJsonObject().get("sex"));
        assertEquals("p", wx.getJsonObject().getJSONArray("privilege").get(0));

        // List entries are filled as DrugAppData and serialized back in the same order.
        RespondDrugAppListData apps = new RespondDrugAppListData(
                new JSONObject("{\"list\":[{\"appId\":\"a\"},{\"appId\":\"b\",\"appSize\":\"9\"}]}"));
        assertEquals("b", apps.list.get(1).appId);
        assertEquals("9", apps.getJsonObject().getJSONArray("list").getJSONObject(1).getString("appSize"));

        RequestSmsCodeData sms = new RequestSmsCodeData();
        sms.forVoice();
        assertEquals("voice", sms.getJsonObject().getString("sendMethod"));
    }
}
