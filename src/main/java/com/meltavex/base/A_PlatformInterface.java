/*
 * Static helpers, several of them private, built around native calls. They cover a locked lookup
 * of native security strings, a pid list for the host package's processes, and a flattened
 * description of host, device or platform data. They also copy assets and stop processes by name
 * or pid. getPlatformInfo builds alternating key and value strings and passes them to
 * joinStringArray with the ':|' separator.
 */
package com.meltavex.base;

import android.app.ActivityManager;
import android.content.Context;
import android.util.SparseIntArray;

import com.meltavex.utilities.CoreParams;
import com.meltavex.utilities.FileUtils;
import com.meltavex.utilities.NativeCodeLockObject;
import com.meltavex.utilities.PlatformUtil;
import com.meltavex.utilities.ProcessUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class A_PlatformInterface {

    private native static String getSecurityString(int type, int index);

    public static String getSecurityValue(int type, int index) {
        // The native call runs only while holding the shared lock object, so it never overlaps
        // other code synchronized on that object.
        synchronized (NativeCodeLockObject.getNativeObjectForMicroload()) {
            return getSecurityString(type, index);
        }
    }

    private static int[] getAllRunningProcessIds(boolean withoutPlatformProcess) {
        // Pids are stored as keys, which removes duplicates and makes keyAt return them in
        // ascending order.
        SparseIntArray pidsIntMap = new SparseIntArray();
        ActivityManager activityManager = (ActivityManager) PlatformUtil.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        String pkgName = PlatformUtil.getHostPackageName();
        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
            // Matches any process whose name starts with the host package name, including its
            // ':'-suffixed processes; the second test drops the platform process only when asked.
            if (appProcess.processName.startsWith(pkgName)) {
                if (!withoutPlatformProcess || !appProcess.processName.contains(":platform.gd.process")) {
                    pidsIntMap.put(appProcess.pid, 1);
                }
            }
        }
        int size = pidsIntMap.size();
        int[] pids = new int[size];
        for (int i = 0; i < size; i++) {
            pids[i] = pidsIntMap.keyAt(i);
        }
        return pids;
    }


    /**
     * Holds the last string passed to set_security_so_keys.
     */
    public static String m_so_security_keys;

    private static void set_security_so_keys(String keys) {
        m_so_security_keys = keys;
    }


    /**
     * Type 0 gives host data, 1 gives device identifiers and 2 gives screen and system data; any
     * other type leaves the list empty.
     */
    public static String getPlatformInfo(int type) {
        String result = null;
        try {
            List<String> ss = new ArrayList<>();
            switch (type) {
                case 2: // device info
                {
                    ss.add("screen_width");
                    ss.add(String.valueOf(CoreParams.getInstance().getScreenWidth()));
                    ss.add("screen_height");
                    ss.add(String.valueOf(CoreParams.getInstance().getScreenHeight()));
                    ss.add("language");
                    ss.add(CoreParams.getInstance().getSysLanguage());
                    ss.add("device_model");
                    ss.add(CoreParams.getInstance().getModel());
                    ss.add("platform_version");
                    ss.add(CoreParams.getInstance().getOsVersionName());
                    ss.add("uniq_system_id");
                    ss.add(CoreParams.getInstance().getUniqSystemId());
                    ss.add("project_name");
                    ss.add(CoreParams.getInstance().getProjectID());
                    ss.add("host_main_package_id");
                    ss.add(PlatformUtil.getHostPackageName());
                }
                break;
                case 1: {
                    ss.add("platform_os");
                    ss.add("android");
                    ss.add("device_imei");
                    ss.add(CoreParams.getInstance().getDeviceImei());
                    ss.add("mac_addr");
                    ss.add(CoreParams.getInstance().getWifiMac());
                    ss.add("device_uuid");
                    ss.add(CoreParams.getInstance().getDeviceUUID());
                    ss.add("user_imsi");
                    ss.add(CoreParams.getInstance().getImsi());
                    ss.add("mac_code");
                    ss.add(PlatformUtil.getMacCode());
                }
                break;
                case 0: { // host info
                    File file_data_dir = PlatformUtil.getPlatformDataDir();
                    File file_sdcard_dir = PlatformUtil.getPlatformSDCardDir();
                    ss.add("package");
                    ss.add(PlatformUtil.getHostPackageName());
                    ss.add("app_name");
                    ss.add(PlatformUtil.getHostAppName());
                    ss.add("datadir");
                    // A missing directory becomes an empty string, so keys and values stay paired.
                    ss.add(file_data_dir == null ? "" : file_data_dir.getAbsolutePath());
                    ss.add("sdcard");
                    ss.add(file_sdcard_dir != null ? file_sdcard_dir.getAbsolutePath() : "");
                    ss.add("appversion");
                    ss.add(PlatformUtil.getAppVersionName());
                    ss.add("debug_mode");
                    // Inverted on purpose: release mode reports 'false'.
                    ss.add(PlatformUtil.is_in_release_mode() ? "false" : "true");
                    ss.add("app_platform_meta");
                    ss.add(PlatformUtil.get_app_info_in_json());
                }
                break;
            }

            // The flat list alternates key and value, for example package, then the package name,
            // then app_name, then the label, before it is joined.
            String[] arr = new String[ss.size()];
            ss.toArray(arr);
            result = PlatformUtil.joinStringArray(arr, ":|");
        } catch (Exception e) {
        }

        // Null when any step throws, because the exception is swallowed before result is set.
        return result;
    }


    public static boolean copyFileAssets(String fileName, String destinyPath) {
        File destinyFile = new File(destinyPath);
        // Takes the context from the application instance, so PlatformApplication.onCreate has to
        // have run first.
        return FileUtils.copyFileFromAssets(PlatformApplication.get_instance().getApplicationContext(), fileName, destinyFile);
    }


    // stops by process name when pid is 0, otherwise by pid
    private static void stopPID(String file, int pid) {
        if (pid == 0) PlatformUtil.stopPID(file);
        else PlatformUtil.stopPID(pid);
    }

    private static int getPID(String process) {
        // A null or empty name gives the current process's pid; otherwise the pid of the named
        // process is returned.
        return (process == null || process.isEmpty()) ? ProcessUtil.getProcessPid() : ProcessUtil.getProcessPid(process);
    }
}
