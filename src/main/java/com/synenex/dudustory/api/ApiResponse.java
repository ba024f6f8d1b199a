package com.synenex.dudustory.api;

/**
 * The server's JSON envelope: {"success": true, "message": "...", "data": ...}.
 */
public class ApiResponse<T> {
    boolean success;
    public String message;
    T data;

    public boolean isSuccess() {
        return success;
    }

    public T getData() {
        return data;
    }
}
