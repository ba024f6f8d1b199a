/*
 * Builds one play report for an audio track: the start and end times plus up to five failure and
 * five prepare events. filter decides whether a report is recent enough to keep, using the current
 * clock.
 */
package com.synenex.dudustory.data;

import java.io.Serializable;
import java.util.ArrayList;

public class PlayReportAudio implements Serializable {
    String audio_id;
    /**
     * Held in seconds; filter multiplies it by 1000 before comparing it with milliseconds.
     */
    long start_time;
    long end_time;
    ArrayList<Extra> fails = new ArrayList<>();
    ArrayList<Extra> prepare = new ArrayList<>();

    public String getAudio_id() {
        return audio_id;
    }

    public void setAudio_id(String audio_id) {
        this.audio_id = audio_id;
    }

    public long getStart_time() {
        return start_time;
    }

    public void setStart_time(long start_time) {
        this.start_time = start_time;
    }

    public long getEnd_time() {
        return end_time;
    }

    public void setEnd_time(long end_time) {
        this.end_time = end_time;
    }

    /**
     * True when the start lies between now and 48 hours ago, 172,800,000 ms. For example, a start
     * 1000 s ago gives 1,000,000 ms and passes, while a start in the future gives a negative
     * interval and fails.
     */
    public boolean filter() {
        long stop_time = System.currentTimeMillis();
        long start_time = getStart_time() * 1000;
        long timeInterval = stop_time - start_time;
        return timeInterval <= 48 * 60 * 60 * 1000 && timeInterval >= 0;
    }

    /**
     * Once five failures are stored, any further ones are dropped silently.
     */
    public void addFail(Extra fail) {
        if (fails.size() < 5) {
            fails.add(fail);
        }
    }

    /**
     * Capped at five like fails; the parameter shadows the field, hence this.prepare.
     */
    public void addPrepare(Extra prepare) {
        if (this.prepare.size() < 5) {
            this.prepare.add(prepare);
        }
    }

    /**
     * One event: the four-argument constructor records a failure at a position with an error code,
     * and the two-argument one leaves position at 0 and both error fields null; error_stack is set
     * by neither.
     */
    public static class Extra {
        long position;
        long duration;
        String url;
        String error_code;
        String error_stack;

        public Extra(long position, long duration, String url, String error_code) {
            this.position = position;
            this.duration = duration;
            this.url = url;
            this.error_code = error_code;
        }

        public Extra(long duration, String url) {
            this.duration = duration;
            this.url = url;
        }
    }
}
