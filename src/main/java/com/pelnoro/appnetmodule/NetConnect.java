/*
 * Builds an HttpRequest for one URL with its content type and headers, then sends it
 * asynchronously. Each send derives a client from one lazily created OkHttpClient and adds this
 * request's interceptors to it.
 */
package com.pelnoro.appnetmodule;

import com.pelnoro.appnetmodule.http.HttpInterceptor;
import com.pelnoro.appnetmodule.http.HttpRequest;
import com.pelnoro.appnetmodule.http.HttpResponse;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Callback;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import org.json.JSONObject;

/**
 * One request to a URL, sent asynchronously through the shared OkHttpClient; only its own
 * interceptors differ per request.
 */
public class NetConnect {
    /**
     * Created once on first use and shared by all instances.
     */
    private static OkHttpClient sClient;

    private final String url;
    private String contentType = HttpRequest.TYPE_JSON;
    /**
     * A LinkedHashMap keeps headers in the order they were added, and adding a name again replaces
     * its value.
     */
    private final Map<String, String> heads = new LinkedHashMap<>();
    private HttpInterceptor interceptor;
    private final List<Interceptor> interceptors = new ArrayList<>();

    public NetConnect(String url) {
        this.url = url;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void addHead(String name, String value) {
        heads.put(name, value);
    }

    public void setInterceptor(HttpInterceptor interceptor) {
        this.interceptor = interceptor;
    }

    public void addInterceptor(Interceptor interceptor) {
        interceptors.add(interceptor);
    }

    /**
     * Posts an empty JSON object.
     */
    public void post(HttpResponse response) {
        post(new JSONObject(), response);
    }

    public void post(JSONObject body, HttpResponse response) {
        HttpRequest request = newRequest();
        send(request.requestBody(body).post(), response);
    }

    public void download(DownloadResponse response) {
        send(newRequest().get(), response);
    }

    private HttpRequest newRequest() {
        HttpRequest request = new HttpRequest(url);
        request.setMediaType(contentType);
        return request;
    }

    private void send(HttpRequest request, Callback callback) {
        // newBuilder keeps the shared client's connection pool and dispatcher, so per-request
        // interceptors do not leave the shared client changed.
        OkHttpClient.Builder builder = client().newBuilder();
        // The HttpInterceptor is added before the generic ones, so it runs first.
        if (interceptor != null) {
            builder.addInterceptor(interceptor);
        }
        for (Interceptor item : interceptors) {
            builder.addInterceptor(item);
        }
        // enqueue returns at once, and the callback runs later on an OkHttp thread, not the main
        // thread.
        builder.build().newCall(request.requestHead(heads).build()).enqueue(callback);
    }

    /**
     * Synchronised so that concurrent first calls create only one client.
     */
    private static synchronized OkHttpClient client() {
        if (sClient == null) {
            sClient = new OkHttpClient();
        }
        return sClient;
    }
}
