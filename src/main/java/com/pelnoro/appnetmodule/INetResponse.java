package com.pelnoro.appnetmodule;

/**
 * Result of a request: the server's error, or the data made from its reply.
 */
public interface INetResponse<T> {
    void errorResponse(int code, String errorMsg);

    void dataResponse(int code, T data);
}
