package com.synenex.dudustory.event;

/**
 * 播放VIP音频EVENT
 */
public class PlayVipAudioEvent {

}
