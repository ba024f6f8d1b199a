/*
 * Asks the audio player for an action coded by one of the ACTION_* constants. Each constructor
 * fills only the fields its form needs and leaves the rest at 0 or null: mode for the two-int
 * form, select with play_limit and play_step for the four-int form. The String form always sets
 * ACTION_UPDATE_COVER plus cover.
 */
package com.synenex.dudustory.event;

public class AudioPlayerActionEvent {
    public final static int ACTION_MODE = 0;
    public final static int ACTION_PLAY = 1;
    public final static int ACTION_PAUSE = 2;
    public final static int ACTION_PRE = 3;
    public final static int ACTION_NEXT = 4;
    public final static int ACTION_SELECT = 5;
    public final static int ACTION_RESUME = 6;
    public final static int ACTION_STOP = 7;
    public final static int ACTION_QUERY_STATUS = 8;
    public final static int ACTION_UPDATE_COVER = 9;
    public final static int ACTION_UPDATE_MODE = 10;
    /**
     * The only negative code, outside the 0 to 10 run of the others.
     */
    public final static int ACTION_GET_LIST = -1;
    public int action;
    public int mode;
    public int select;
    public String cover;
    public int play_limit;
    public int play_step;

    public AudioPlayerActionEvent(int action, int select, int play_limit, int play_step) {
        this.action = action;
        this.select = select;
        this.play_limit = play_limit;
        this.play_step = play_step;
    }

    public AudioPlayerActionEvent(int action, int mode) {
        super();
        this.action = action;
        this.mode = mode;
    }

    public AudioPlayerActionEvent(int action) {
        super();
        this.action = action;
    }

    public AudioPlayerActionEvent(String cover) {
        super();
        this.action = ACTION_UPDATE_COVER;
        this.cover = cover;
    }

}
