package com.synenex.dudustory;

/**
 * The push SDK's service, declared under the app's own name as the SDK asks.
 */
public class PushService extends com.igexin.sdk.PushService {
}
