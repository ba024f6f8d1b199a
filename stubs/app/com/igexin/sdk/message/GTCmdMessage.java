// Stand-in for the GeTui push SDK's GTCmdMessage, which no registry serves: the result of a push
// command, a parameter type of GTIntentService.onReceiveCommandResult. Nothing sends one here.
package com.igexin.sdk.message;

public class GTCmdMessage {
}
