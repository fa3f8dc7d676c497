/*
 * Wraps an OkHttp Request.Builder to build one request for a fixed URL. A body is prepared first
 * with one of the requestBody methods. A verb method then attaches the body held at that moment,
 * so a body set after post, put, patch or delete is not part of that request. Headers can be added
 * any time before build, and the chaining methods return this.
 */
package com.pelnoro.appnetmodule.http;

import java.io.File;
import java.util.Iterator;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class HttpRequest {
    public static final String TYPE_JSON = "application/json";
    public static final String TYPE_STREAM = "application/octet-stream";
    public static final String TYPE_MULTIPART = "multipart/form-data";
    public static final String TYPE_FORM_URLENCODED = "application/x-www-form-urlencoded";
    public static final String TYPE_PNG = "image/png";
    public static final String TYPE_JPEG = "image/jpeg";
    public static final String TYPE_TEXT = "text/pain";

    public static final String CHARSET_UTF8 = "utf-8";

    public static final String TYPE_HTML = "text/pain";

    private Request.Builder requestBuilder;
    private String url;

    /**
     * Null until a requestBody method runs; delete then sends no body at all.
     */
    private RequestBody requestBody = null;
    private String mediaTypeStr;
    private String charsetStr;

    public HttpRequest(String url) {
        this.url = url;
        requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        mediaTypeStr = TYPE_HTML;
        charsetStr = CHARSET_UTF8;
    }

    public void setMediaType(String type){
        mediaTypeStr = type;
    }

    public HttpRequest get(){
        requestBuilder.get();
        return this;
    }

    public HttpRequest post(){
        // OkHttp requires a body for POST, so a requestBody method must be called first or this
        // throws; put and patch have the same rule.
        requestBuilder.post(requestBody);
        return this;
    }

    public HttpRequest delete(){
        if(requestBody == null)
            requestBuilder.delete();
        else
            requestBuilder.delete(requestBody);
        return this;
    }

    public HttpRequest put(){
        requestBuilder.put(requestBody);
        return this;
    }

    public HttpRequest patch(){
        requestBuilder.patch(requestBody);
        return this;
    }

    public HttpRequest requestHead(Map<String, String> heads){
        // addHeader keeps earlier values, so a name that is already present gets a second entry
        // instead of replacing the first.
        final Iterator<Map.Entry<String, String>> iterator = heads.entrySet().iterator();
        while(iterator.hasNext()){
            Map.Entry<String, String> head = iterator.next();
            requestBuilder.addHeader(head.getKey(), head.getValue());
        }
        return this;
    }

    public HttpRequest requestBody(JSONObject body){
        mediaTypeStr = TYPE_JSON;
        requestBody = RequestBody.create(MediaType.parse(mediaTypeStr + "; charset=" + charsetStr), body.toString());
        return this;
    }

    public HttpRequest requestBody(JSONArray body){
        mediaTypeStr = TYPE_JSON;
        requestBody = RequestBody.create(MediaType.parse(mediaTypeStr + "; charset=" + charsetStr), body.toString());
        return this;
    }

    public HttpRequest requestBody(Map<String, String> params){
        // FormBody sends the pairs URL-encoded as application/x-www-form-urlencoded; mediaTypeStr
        // is not changed here.
        FormBody.Builder builder = new FormBody.Builder();
        final Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
        while(iterator.hasNext()){
            Map.Entry<String, String> head = iterator.next();
            builder.add(head.getKey(), head.getValue());
        }
        requestBody = builder.build();
        return this;
    }

    public HttpRequest requestBodyJpeg(File file){
        mediaTypeStr = TYPE_JPEG;
        // Sends a multipart form with a single part named "file" that carries the file name and is
        // typed octet-stream; the JPEG type is only stored in mediaTypeStr.
        requestBody = (new MultipartBody.Builder()).setType(MultipartBody.FORM).addFormDataPart("file", file.getName(),
                RequestBody.create(MediaType.parse(HttpRequest.TYPE_STREAM), file)).build();
        return this;
    }

    public HttpRequest requestBodyPng(File file){
        mediaTypeStr = TYPE_PNG;
        // Unlike the JPEG variant, the raw file is the whole body, typed image/png with the
        // charset parameter appended.
        requestBody = RequestBody.create(MediaType.parse(mediaTypeStr + "; charset=" + charsetStr), file);
        return this;
    }

    public String getUrl() {
        return url;
    }

    public Request build(){
        // The builder is kept, so a second build call returns a request with the same headers and
        // settings.
        return requestBuilder.build();
    }
}
