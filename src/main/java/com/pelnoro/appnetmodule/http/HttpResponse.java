/*
 * Turns OkHttp's Callback into two abstract hooks: failures call error with code 11001 and the
 * exception message, and responses are split by status.
 */
package com.pelnoro.appnetmodule.http;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public abstract class HttpResponse implements Callback{


    public abstract void error(int code, String msg);

    public abstract void dataResponse(int code, String data);

    @Override
    public void onFailure(Call call, IOException e) {
        error(11001, e.getMessage());
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        int code = response.code();
        // Only codes above 300 count as errors: 404 goes to error, while 200 and 300 itself go to
        // dataResponse, each with the body read as a string.
        if(code > 300)
            error(code, response.body().string());
        else
            dataResponse(code, response.body().string());
    }
}
