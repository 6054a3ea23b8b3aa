/*
 * Lazily gathers device and app facts for one process-wide instance built from
 * PlatformUtil.getApplication(): screen size, identifiers, network operator, locale, OS version
 * and manifest meta-data. Most getters compute a value on first use and cache it in a field, so
 * later calls return that first result. Several identifiers are fixed values here. getImsi,
 * getImeiList and getWifiMac return constants, and getAndroidId returns "UNKNOWN" because nothing
 * in this class assigns androidId.
 */
package com.meltavex.utilities;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CoreParams {
    private static Context mContext = null;
    private static CoreParams instance = null;
    private int screenWidthInt, screenHeightInt;
    private String androidId = null, mWifiMac;
    private List<String> imeiList;
    private String device_uuid, osVersionName, plmn, projectID, uniq_system_id;

    private CoreParams(Context ctx) {
        mContext = ctx;
    }

    /**
     * Created on first call; the constructor stores the application context in the static mContext
     * that every lookup uses.
     */
    public static CoreParams getInstance() {
        if (instance == null) {
            instance = new CoreParams(PlatformUtil.getApplication());
        }
        return instance;
    }

    private void getScreenResolution() {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        screenWidthInt = dm.widthPixels;
        screenHeightInt = dm.heightPixels;
        // Swaps so width is always the shorter side, giving portrait values: a 1920x1080 landscape
        // reading becomes width 1080, height 1920.
        if (screenWidthInt > screenHeightInt) {
            int temp = screenWidthInt;
            screenWidthInt = screenHeightInt;
            screenHeightInt = temp;
        }
    }

    public int getScreenWidth() {
        // Zero means not yet measured; either getter's first call fills both fields.
        if (screenWidthInt == 0)
            getScreenResolution();
        return screenWidthInt;
    }

    public int getScreenHeight() {
        if (screenHeightInt == 0)
            getScreenResolution();
        return screenHeightInt;
    }

    public synchronized String getImsi() {
        String imsi = "UNKNOWN";
        return imsi;
    }

    public synchronized List<String> getImeiList() {
        if (imeiList == null)
            imeiList = new ArrayList<String>();
        // Leaves exactly one "UNKNOWN" entry, so getDeviceImei's get(0) always finds an element.
        if (imeiList.isEmpty()) {
            if (imeiList.isEmpty())
                imeiList.add("UNKNOWN");

        }
        return imeiList;
    }

    public String getAndroidId() {
        if (androidId == null)
            return "UNKNOWN";
        return androidId;
    }

    public String getWifiMac() {
        if (mWifiMac != null)
            return mWifiMac;
        mWifiMac = "00000000";
        return mWifiMac;
    }

    public String getDeviceUUID() {
        if (device_uuid == null) {

            String serial = Build.SERIAL;
            // With the current getters this gives "UNKNOWN/<serial>/00000000", joining the Android
            // id, Build.SERIAL and the Wi-Fi MAC with slashes.
            device_uuid = String.format("%s/%s/%s", getAndroidId(), serial,
                    getWifiMac());
        }
        return device_uuid;
    }

    public String getDeviceImei() {
        return getImeiList().get(0);
    }

    public String getPlmn() {
        if (plmn == null) {
            TelephonyManager tm = (TelephonyManager) mContext
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // An empty operator string is cached as well, since only null triggers another lookup.
            plmn = tm.getNetworkOperator();
        }
        return plmn;
    }

    public String getSysLanguage() {
        Locale locale = Locale.getDefault();
        // Joins language and country, e.g. "en-US"; a locale with no country gives a trailing
        // dash, as in "en-".
        return locale.getLanguage() + "-" + locale.getCountry();
    }

    public String getModel() {
        return Build.MODEL;
    }

    public String getOsVersionName() {
        if (osVersionName == null) {
            // For example, RELEASE "13" gives "android13".
            osVersionName = "android" + android.os.Build.VERSION.RELEASE;
        }
        return osVersionName;
    }

    private String getMetaString(String key) {
        String value;
        try {
            PackageManager pm = mContext.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(
                    mContext.getPackageName(), PackageManager.GET_META_DATA);

            // If the manifest has no meta-data, metaData is null and the call throws; that and any
            // other failure is caught and returns null.
            value = ai.metaData.getString(key);
        } catch (Exception e) {
            value = null;
            LogUtil.printStackTrace(e);
        }
        return value;
    }

    public String getProjectID() {
        if (projectID == null) {
            projectID = getMetaString("project_id");
            // A missing key or a failed lookup falls back to "unknown", and that fallback is
            // cached.
            if (projectID == null) {
                projectID = "unknown";
            }
        }
        return projectID;
    }

    public String getUniqSystemId() {
        if (uniq_system_id == null) {
            uniq_system_id = getMetaString("uniq_system_id");
            if (uniq_system_id == null) {
                uniq_system_id = "unknown";
            }
        }
        return uniq_system_id;
    }

    public String getPlatform() {
        return "Android";
    }

}
