/*
 * Keeps the current device profile as a lazily loaded static, backed by JSON in Preferences.
 * getCurrent reads the stored JSON once and falls back to a profile built from the local hardware;
 * setCurrent replaces the cached object and persists it with a timestamp. The instance fields
 * mirror the server's device record, so some of them, such as ip, server_time and grade, are only
 * filled from stored or server data. A static list of purchased album ids sits alongside the
 * profile.
 */
package com.synenex.dudustory.data;

import android.text.TextUtils;

import com.synenex.dudustory.App;
import com.synenex.dudustory.Preferences;
import com.synenex.dudustory.utils.ChannelUtil;
import com.synenex.dudustory.utils.DeviceUtils;
import com.synenex.dudustory.utils.JSONUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Device implements Serializable {

    public static final int GENDER_UNKNOWN = 1;

    public static final int GENDER_FEMALE = 2;

    public static final int GENDER_MALE = 3;

    /**
     * In-memory cache for getCurrent; once set, Preferences is not read again.
     */
    private static Device current;

    /**
     * Static and shared by the whole process; Java serialization of a Device does not include it.
     */
    private static List<Integer> bought_ids = new ArrayList<>();
    String api_key;
    String device_key;
    String getui_client_id;
    String brand;
    String model;
    String osc;
    String osv;
    String version;
    String cpu_arch;
    long birthday;
    /**
     * A new or default profile starts as GENDER_UNKNOWN, while a profile parsed from JSON gets
     * whatever the JSON parser sets.
     */
    int gender = GENDER_UNKNOWN;
    String ip;
    long server_time;
    ABTest[] grayscale_ab_test;
    int grade;
    ContentTest[] content_tests;
    String[] promotion_groups;

    /**
     * Stored JSON that is empty or fails to parse leaves current null, so the hardware-built
     * default is used; that default is cached in memory but not saved.
     */
    public static Device getCurrent() {
        if (current == null) {
            try {
                String deviceJson = Preferences.getPreferences(App.getApplication()).getDevice();
                if (!TextUtils.isEmpty(deviceJson)) {
                    current = JSONUtil.toObject(deviceJson, Device.class);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (current == null) {
            current = getDefault();
        }
        return current;
    }

    /**
     * Passing null clears only the in-memory copy; the saved JSON stays, so the next getCurrent
     * reloads it.
     */
    public static void setCurrent(Device device) {
        current = device;
        if (device != null) {
            Preferences.getPreferences(App.getApplication()).saveDevice(JSONUtil.toJSON(device));
            // Saved after the JSON so the timestamp records when this profile was stored.
            Preferences.getPreferences(App.getApplication()).saveDeviceUpdateTime(System.currentTimeMillis());
        }
    }

    public String getCpu_arch() {
        return cpu_arch;
    }

    public void setCpu_arch(String cpu_arch) {
        this.cpu_arch = cpu_arch;
    }

    public String getApi_key() {
        return api_key;
    }

    public void setApi_key(String api_key) {
        this.api_key = api_key;
    }

    public String getDevice_key() {
        return device_key;
    }

    public void setDevice_key(String device_key) {
        this.device_key = device_key;
    }

    public String getGetui_client_id() {
        return getui_client_id;
    }

    public void setGetui_client_id(String getui_client_id) {
        this.getui_client_id = getui_client_id;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getOsc() {
        return osc;
    }

    public void setOsc(String osc) {
        this.osc = osc;
    }

    public String getOsv() {
        return osv;
    }

    public void setOsv(String osv) {
        this.osv = osv;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public long getBirthday() {
        return birthday;
    }

    public void setBirthday(long birthday) {
        this.birthday = birthday;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public ABTest[] getGrayscale_ab_test() {
        return grayscale_ab_test;
    }

    public void setGrayscale_ab_test(ABTest[] grayscale_ab_test) {
        this.grayscale_ab_test = grayscale_ab_test;
    }

    public int getGrade() {
        return grade;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public long getServer_time() {
        return server_time;
    }

    public void setServer_time(long server_time) {
        this.server_time = server_time;
    }

    public ContentTest[] getContent_tests() {
        return content_tests;
    }

    public void setContent_tests(ContentTest[] content_tests) {
        this.content_tests = content_tests;
    }

    public String[] getPromotion_groups() {
        return promotion_groups;
    }

    public void setPromotion_groups(String[] promotion_groups) {
        this.promotion_groups = promotion_groups;
    }

    /**
     * Returns the live list, not a copy, so changes made by callers are seen everywhere.
     */
    public static List<Integer> getBought_ids() {
        return bought_ids;
    }

    /**
     * Replaces the shared list reference; lists already handed out keep their old contents.
     */
    public static void setBought_ids(List<Integer> bought_ids) {
        Device.bought_ids = bought_ids;
    }

    /**
     * Only the fields that bindDevice sends are set; gender stays at its default and the server
     * fields stay empty.
     */
    public static Device getDefault() {
        Device device = new Device();
        device.setBrand(DeviceUtils.getBrand());
        device.setCpu_arch(DeviceUtils.getCPUArch());
        device.setApi_key(ChannelUtil.getAPIKEY());
        device.setDevice_key(DeviceUtils.getDeviceId(App.getApplication()));
        device.setModel(DeviceUtils.getModel());
        device.setOsc("Android");
        device.setOsv(DeviceUtils.getOSVersion());
        device.setVersion(getAppVersion());
        return device;
    }

    /**
     * Removes a build suffix, so "1.0.6.release" becomes "1.0.6"; a ".debug" name is stripped the
     * same way.
     */
    public static String getAppVersion() {
        String versionName = "1.0.6.release";
        versionName = versionName.replace(".debug", "").replace(".release", "");
        return versionName;
    }

}
