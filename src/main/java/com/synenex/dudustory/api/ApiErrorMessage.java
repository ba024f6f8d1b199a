package com.synenex.dudustory.api;

/**
 * Error handed to BaseApiListener.onApiFailure: the message to show the user.
 */
public class ApiErrorMessage {
    private String message;

    public ApiErrorMessage(int code, String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
