package com.synenex.dudustory.event;

/**
 * Player state sync posted by PlayerService: 1 playing, 2 paused, 3 stopped.
 */
public class AudioPlayerStatusSyncEvent {
    int status;

    public AudioPlayerStatusSyncEvent(int status) {
        this.status = status;
    }
}
