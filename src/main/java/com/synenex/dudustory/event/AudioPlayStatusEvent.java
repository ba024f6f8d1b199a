/*
 * Carries one snapshot of audio playback: the audio item, whether it is playing, and two progress
 * numbers, current and total. The constructor sets all four, and the setters let a holder change
 * them afterwards.
 */
package com.synenex.dudustory.event;

import com.synenex.dudustory.data.Audio;

public class AudioPlayStatusEvent {

    int current;
    int total;
    Audio audio;
    boolean isPlayering;

    public AudioPlayStatusEvent(int current, int total, boolean isPlaying, Audio audio) {
        super();
        this.current = current;
        this.total = total;
        this.audio = audio;
        this.isPlayering = isPlaying;
    }

    public int getCurrent() {
        return current;
    }

    public void setCurrent(int current) {
        this.current = current;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public Audio getAudio() {
        return audio;
    }

    public void setAudio(Audio audio) {
        this.audio = audio;
    }

    public boolean isPlayering() {
        return isPlayering;
    }

    public void setPlayering(boolean playering) {
        isPlayering = playering;
    }
}
