// Stand-in for the GeTui push SDK's GTTransmitMessage, which no registry serves: one pass-through
// message (its payload bytes) handed to GTIntentService.onReceiveMessageData.
package com.igexin.sdk.message;

public class GTTransmitMessage {
    private final byte[] payload;

    public GTTransmitMessage(byte[] payload) {
        this.payload = payload;
    }

    public byte[] getPayload() {
        return payload;
    }
}
