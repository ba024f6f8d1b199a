package com.synenex.dudustory.api;

/**
 * Error handed to BaseApiListener.onApiFailure: the HTTP code (0 for a network failure) and the
 * message to show the user.
 */
public class ApiErrorMessage {
    private int code;
    private String message;

    public ApiErrorMessage(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
