/*
 * Keeps two lists in Hawk storage: stay-duration records, and retention marks that note which
 * type:key items were recorded on a given day, so that the next day can ask whether an item was
 * seen the day before. save appends a record or moves it to the end, so the last element is the
 * record still being built. upload sends every other record to the server and, on success, deletes
 * just those. Records are told apart only by createdTime.
 */
package com.synenex.dudustory.data;

import android.util.Log;

import com.synenex.dudustory.api.ApiErrorMessage;
import com.synenex.dudustory.api.AudioAPI;
import com.synenex.dudustory.api.BaseApiListener;
import com.synenex.dudustory.api.RetrofitAdapter;
import com.synenex.dudustory.utils.JSONUtil;
import com.orhanobut.hawk.Hawk;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class StayDuration implements Serializable {

    public static final int TYPE_OTHER = 0;
    public static final int TYPE_RECOMMEND_AUDIO = 1;
    public static final int TYPE_RECOMMEND_ALBUM = 2;

    private static final String KEY_RETENTION = "KEY_RETENTION";
    private static final String KEY_STAY_DURATION = "KEY_STAY_DURATION";

    public int type;//0:其他 1:推荐首页单声 2:推荐首页专辑
    public String key;
    public int duration;
    public boolean retention;
    /**
     * The only field used by equals and hashCode, so two records with the same createdTime, or
     * both with null, count as the same stored entry.
     */
    public Long createdTime;

    public StayDuration(int type, String key) {
        this.type = type;
        this.key = key;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public boolean isRetention() {
        return retention;
    }

    public void setRetention(boolean retention) {
        this.retention = retention;
    }

    public Long getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(Long createdTime) {
        this.createdTime = createdTime;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        StayDuration that = (StayDuration) o;

        return createdTime != null ? createdTime.equals(that.createdTime) : that.createdTime == null;
    }

    @Override
    public int hashCode() {
        return createdTime != null ? createdTime.hashCode() : 0;
    }

    /**
     * Re-saving a record with an equal createdTime drops the stored one and appends this one. The
     * list therefore stays ordered by last save, and its tail is what restoreLatest returns and
     * what upload holds back.
     */
    public static void save(StayDuration stayDuration) {
        ArrayList<StayDuration> stayDurations = Hawk.get(KEY_STAY_DURATION, new ArrayList<StayDuration>());
        //如果存在则移除添加
        if (stayDurations.contains(stayDuration)) {
            stayDurations.remove(stayDuration);
            stayDurations.add(stayDuration);
        } else {
            stayDurations.add(stayDuration);
        }
        Hawk.put(KEY_STAY_DURATION, stayDurations);
    }

    /**
     * Drops marks not dated today or yesterday, then appends today's mark for this record (type 1,
     * key "abc" gives "1:abc"). Calling it twice on one day adds a duplicate mark, which
     * isRetention treats the same as one.
     */
    public static void updateRetention(StayDuration stayDuration) {
        ArrayList<Retention> retentions = Hawk.get(KEY_RETENTION, new ArrayList<Retention>());
        //清理掉今天昨天以外的信息
        String today = getToDay();
        String yesterday = getYesterDay();

        ArrayList<Retention> remove = new ArrayList<>();
        for (Retention retention : retentions) {
            if (!retention.date.equals(today) && !retention.date.equals(yesterday)) {
                remove.add(retention);
            }
        }

        retentions.removeAll(remove);

        Retention r = new Retention();
        r.date = today;
        r.value = stayDuration.getType() + ":" + stayDuration.getKey();

        retentions.add(r);

        Hawk.put(KEY_RETENTION, retentions);
    }

    /**
     * date is a yyyy-MM-dd string from getToDay. value is the "type:key" text that isRetention
     * compares.
     */
    public static class Retention {
        String date;
        String value;
    }

    @Nullable
    public static StayDuration restoreLatest() {
        ArrayList<StayDuration> stayDurations = Hawk.get(KEY_STAY_DURATION, new ArrayList<StayDuration>());
        return stayDurations.size() > 0 ? stayDurations.get(stayDurations.size() - 1) : null;
    }

    @Nullable
    public static ArrayList<StayDuration> restore() {
        ArrayList<StayDuration> stayDurations = Hawk.get(KEY_STAY_DURATION, new ArrayList<StayDuration>());
        return stayDurations;
    }

    /**
     * Removes every stored entry that equals one in the argument, matching on createdTime only,
     * and writes the rest back. Entries saved after the argument was built are kept.
     */
    public static void remove(@Nullable ArrayList<StayDuration> remove) {
        ArrayList<StayDuration> stayDurations = Hawk.get(KEY_STAY_DURATION, new ArrayList<StayDuration>());
        stayDurations.removeAll(remove);
        Hawk.put(KEY_STAY_DURATION, stayDurations);
    }

    /**
     * Needs at least two stored records because the newest is held back; with three stored, two
     * are sent as one JSON string. On API success those two are removed from a fresh read of
     * storage. On failure storage is untouched, so they are sent again on the next call.
     */
    public static void upload() {
        ArrayList<StayDuration> stayDurations = restore();
        if (stayDurations != null && stayDurations.size() >= 2) {
            //将最后一条去除 因为最后一条是正在记录中的条目
            final ArrayList<StayDuration> durations = stayDurations;
            // This only shortens the in-memory list; storage still holds every record until the
            // success callback removes the sent ones.
            durations.remove(durations.size() - 1);
            final String stav = JSONUtil.toJSON(durations);

            Log.e("#####", stav);


            RetrofitAdapter.getInstance()
                    .create(AudioAPI.class)
                    .distributionEfficiency(stav)
                    .enqueue(new BaseApiListener<Void>() {
                        @Override
                        protected void onApiSuccess(Void as) {
                            remove(durations);
                        }

                        @Override
                        protected void onApiFailure(
                                ApiErrorMessage message) {
                        }
                    });
        }
    }

    /**
     * True only when a mark dated yesterday has exactly the value "type:key", that is,
     * updateRetention ran for the same item on the previous calendar day. Older unpruned marks
     * never match.
     */
    public static boolean isRetention(int type, @NotNull String key) {
        ArrayList<Retention> retentions = Hawk.get(KEY_RETENTION, new ArrayList<Retention>());
        String yesterday = getYesterDay();
        boolean bExist = false;
        for (Retention r : retentions) {
            if (r.date.equals(yesterday) && r.value.equals(type + ":" + key)) {
                bExist = true;
                break;
            }
        }
        return bExist;
    }

    /**
     * Formats the moment 24 hours before now as yyyy-MM-dd in the device's default time zone, the
     * same pattern getToDay wrote the day before.
     */
    public static String getYesterDay() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date today = new Date();
        today.setTime(today.getTime() - 24 * 60 * 60 * 1000);
        String yesterday = sdf.format(today);
        return yesterday;
    }

    public static String getToDay() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date today = new Date();
        String yesterday = sdf.format(today);
        return yesterday;
    }
}
