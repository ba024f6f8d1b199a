/*
 * Wraps two private SharedPreferences files behind a lazily created, synchronized singleton. It
 * stores device data, the referer key, bought album ids, pending play reports, a promotion flag
 * and saved player state, all in the user file. Lists are kept either as JSON strings through
 * JSONUtil or as comma-joined text. List updates read the stored value, change it and write it
 * back with apply(), which commits asynchronously. Play reports are queued by addPlayReportAudio
 * and trimmed from the front by removePlayReportAudio after an upload.
 */
package com.synenex.dudustory;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.synenex.dudustory.data.Audio;
import com.synenex.dudustory.data.PlayReportAudio;
import com.synenex.dudustory.utils.Constants;
import com.synenex.dudustory.utils.JSONUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Preferences {

    public final static String PREFERENCES_FILE_USER = "grid64.user";
    public final static String PREFERENCES_FILE_APP = "grid64.app";

    private final SharedPreferences mUserSharedPreferences;
    private final SharedPreferences mAppSharedPreferences;
    private static Preferences sPreferences;

    /**
     * The first caller's context creates the instance and later contexts are ignored; locking on
     * the class makes concurrent first calls share one instance.
     */
    public static Preferences getPreferences(Context context) {
        synchronized (Preferences.class) {
            if (sPreferences == null) {
                sPreferences = new Preferences(context);
            }
            return sPreferences;
        }
    }

    private Preferences(Context context) {
        mUserSharedPreferences = context.getSharedPreferences(PREFERENCES_FILE_USER,
                Context.MODE_PRIVATE);
        mAppSharedPreferences = context.getSharedPreferences(PREFERENCES_FILE_APP,
                Context.MODE_PRIVATE);
    }

    private final static String DEVICE = "DEVICE";
    private final static String DEVICE_UPDATE_TIME = "DEVICE_UPDATE_TIME";
    public final static String BOUGHT_IDS = "BOUGHT_IDS";

    public void saveDevice(String deviceData) {
        mUserSharedPreferences.edit().putString(DEVICE, deviceData).apply();
    }

    public String getDevice() {
        // Returns an empty string when no device has been saved.
        return mUserSharedPreferences.getString(DEVICE, "");
    }

    public void saveDeviceUpdateTime(long time) {
        mUserSharedPreferences.edit().putLong(DEVICE_UPDATE_TIME, time).apply();
    }

    public long getDeviceUpdateTime() {
        // Returns 0 when never saved, which isNeedUpdateDevice treats as needing a bind.
        return mUserSharedPreferences.getLong(DEVICE_UPDATE_TIME, 0);
    }


    public final static String REFERERKEY = "REFERERKEY";

    public String getRefererkey() {
        // Falls back to the default from Constants when no key has been set.
        return mUserSharedPreferences.getString(REFERERKEY, Constants.Companion.getREFERER_KEY());
    }

    public void setRefererkey(String refererKey) {
        mUserSharedPreferences.edit().putString(REFERERKEY, refererKey).apply();
    }

    public final static String PLAY_REPORT_AUDIO = "PLAY_REPORT_AUDIO";

    public void addPlayReportAudio(PlayReportAudio audio) {
        ArrayList<PlayReportAudio> arrays = getPlayReportAudio();
        // A report equal to one already stored is not added again, but the list is still written
        // back.
        if (!arrays.contains(audio)) {
            arrays.add(audio);
        }
        String s = JSONUtil.toJSON(arrays);
        mUserSharedPreferences.edit().putString(PLAY_REPORT_AUDIO, s).apply();
    }

    public ArrayList<PlayReportAudio> getPlayReportAudio() {
        // The result is never null: it is empty when nothing is stored or JSONUtil returns null.
        String json = mUserSharedPreferences.getString(PLAY_REPORT_AUDIO, "");
        PlayReportAudio[] audios = JSONUtil.toObject(json, PlayReportAudio[].class);
        ArrayList<PlayReportAudio> arrays = new ArrayList<>();
        if (audios != null) {
            arrays.addAll(Arrays.asList(audios));
        }
        return arrays;
    }

    public void setBoughtIds(List<Integer> ids) {
        // For example, [3, 7, 12] is stored as "3,7,12", and an empty list is stored as "". A null
        // list throws on size().
        String idsS = "";
        for (int i = 0; i < ids.size(); i++) {
            idsS += ids.get(i) + (i == ids.size() - 1 ? "" : ",");
        }
        mUserSharedPreferences.edit().putString(BOUGHT_IDS, idsS).apply();
    }

    public ArrayList<Integer> getBoughtIds() {
        // An empty stored value splits into one empty piece, which is skipped and gives an empty
        // list. Any non-numeric piece makes parseInt throw NumberFormatException.
        String[] idsS = mUserSharedPreferences.getString(BOUGHT_IDS, "").split(",");
        ArrayList<Integer> arrays = new ArrayList<>();

        for (int i = 0; i < idsS.length; i++) {
            if (TextUtils.isEmpty(idsS[i])) {
                continue;
            }
            arrays.add(Integer.parseInt(idsS[i]));
        }
        return arrays;
    }

    public void clearPlayReportAudio() {
        // Writes the same empty value that reads use as their default.
        mUserSharedPreferences.edit().putString(PLAY_REPORT_AUDIO, "").apply();
    }

    /**
     * Drops the first count stored reports, those an upload read; reports stored after them stay.
     */
    public void removePlayReportAudio(int count) {
        ArrayList<PlayReportAudio> arrays = getPlayReportAudio();
        // With 5 reports stored and a count of 3, two remain. A count of 8 is capped by min to 5
        // and clears all of them without an index error.
        arrays.subList(0, Math.min(count, arrays.size())).clear();
        mUserSharedPreferences.edit().putString(PLAY_REPORT_AUDIO, JSONUtil.toJSON(arrays)).apply();
    }

    public static final String RECEIVE_PROMOTION_201801 = "RECEIVE_PROMOTION_201801";

    public boolean isReceivePromotion() {
        return mUserSharedPreferences.getBoolean(RECEIVE_PROMOTION_201801, false);
    }

    public void receivePromotion() {
        mUserSharedPreferences.edit().putBoolean(RECEIVE_PROMOTION_201801, true).apply();
    }

    public final static String CURRENT_AUDIO_LIST = "CURRENT_AUDIO_LIST";
    public final static String CURRENT_AUDIO_INDEX = "CURRENT_AUDIO_INDEX";
    public final static String CURRENT_AUDIO_PLAY_POSITION = "CURRENT_AUDIO_PLAY_POSITION";
    public final static String CURRENT_AUDIO_COVER = "CURRENT_AUDIO_COVER";

    public void savePlayerState(ArrayList<Audio> list, int index, int playPosition, String cover) {
        // Each field is saved with its own edit and apply, so the four values are four separate
        // commits.
        mUserSharedPreferences.edit().putString(CURRENT_AUDIO_LIST, JSONUtil.toJSON(list)).apply();
        mUserSharedPreferences.edit().putInt(CURRENT_AUDIO_INDEX, index).apply();
        mUserSharedPreferences.edit().putInt(CURRENT_AUDIO_PLAY_POSITION, playPosition).apply();
        mUserSharedPreferences.edit().putString(CURRENT_AUDIO_COVER, cover).apply();
    }

    public ArrayList<Audio> getAudioList() {
        // Returns null rather than an empty list when no list was saved, so callers must check for
        // null.
        ArrayList<Audio> arrays = null;
        String list = mUserSharedPreferences.getString(CURRENT_AUDIO_LIST, "");
        if (!TextUtils.isEmpty(list)) {
            Audio[] audios = JSONUtil.toObject(list, Audio[].class);
            arrays = new ArrayList<>();
            arrays.addAll(Arrays.asList(audios));
        }
        return arrays;
    }

    public int getAudioIndex() {
        // -1 means no index has been saved.
        return mUserSharedPreferences.getInt(CURRENT_AUDIO_INDEX, -1);
    }

    public int getAudioPosition() {
        // -1 means no play position has been saved.
        return mUserSharedPreferences.getInt(CURRENT_AUDIO_PLAY_POSITION, -1);
    }

    public String getAudioCover() {
        return mUserSharedPreferences.getString(CURRENT_AUDIO_COVER, "");
    }

}
