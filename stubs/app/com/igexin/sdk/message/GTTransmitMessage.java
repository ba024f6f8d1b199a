// Stand-in for the GeTui push SDK's GTTransmitMessage, which no registry serves: one pass-through
// message (its payload bytes and ids) handed to GTIntentService.onReceiveMessageData.
package com.igexin.sdk.message;

public class GTTransmitMessage {
    private final String taskId;
    private final String messageId;
    private final String appid;
    private final String clientId;
    private final String pkgName;
    private final byte[] payload;

    public GTTransmitMessage(String taskId, String messageId, String appid, String clientId,
                             String pkgName, byte[] payload) {
        this.taskId = taskId;
        this.messageId = messageId;
        this.appid = appid;
        this.clientId = clientId;
        this.pkgName = pkgName;
        this.payload = payload;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getAppid() {
        return appid;
    }

    public String getClientId() {
        return clientId;
    }

    public String getPkgName() {
        return pkgName;
    }

    public byte[] getPayload() {
        return payload;
    }

    @Override
    public String toString() {
        return "GTTransmitMessage{taskId=" + taskId + ", messageId=" + messageId + ", appid=" + appid
                + ", clientId=" + clientId + ", pkgName=" + pkgName + ", payload="
                + (payload == null ? 0 : payload.length) + " bytes}";
    }
}
