/*
 * Contract for an OkHttp interceptor that also decides whether a response needs a resend and
 * rebuilds the request.
 */
package com.pelnoro.appnetmodule.http;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Interceptor of one NetConnect's requests.
 */
public interface HttpInterceptor extends Interceptor {
    boolean isNeedResend(Response response);

    Request rewriteRequest(Request.Builder builder);
}
