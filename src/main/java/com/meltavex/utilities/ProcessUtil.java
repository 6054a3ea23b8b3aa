/*
 * Classifies the current Android process by the suffix of its name and caches the result in static
 * fields. isPluginProcess(Context) does the single lookup: it finds the running process whose pid
 * matches this one, strips the package name and sets the plugin, component and combined flags.
 * Every other getter runs that lookup through PlatformUtil.getApplication() while its field is
 * still null. The plugin id and origin process fields are plain values that callers set and read
 * without touching the lookup.
 */
package com.meltavex.utilities;

import android.app.ActivityManager;
import android.content.Context;

public class ProcessUtil {
    private static String mProcessName;
    /**
     * Null means the lookup has not run yet, so getProcessName and isPluginProcess(Context) use it
     * as the marker that all derived fields are filled.
     */
    private static Boolean isPluginProcess;
    private static Boolean mIsPluginCoreUsed;

    private static Boolean mIsPluginComp;

    private static String mCurPluginId;
    private static String mPluginOriginProcess;


    public static boolean isPluginProcess() {
        return isPluginCoreUsed();
    }

    public static boolean isPluginProcessOrigin() {
        return isPluginProcess(PlatformUtil.getApplication());
    }

    public static boolean isCoreProcess() {
        return getProcessName().equals(":platform.core");
    }

    public static boolean isCompProcess() {
        // Both this flag and mIsPluginCoreUsed are filled only as a side effect of the lookup, so
        // reading them before it runs would unbox null.
        if (null == mIsPluginComp) {
            isPluginProcessOrigin();
        }
        return mIsPluginComp;
    }

    /**
     * 是否运行在插件进程或组件进程中
     */
    public static boolean isPluginCoreUsed() {
        if (null == mIsPluginCoreUsed) {
            isPluginProcessOrigin();
        }
        return mIsPluginCoreUsed;
    }

    /**
     * 返回完整的当前进程名
     */
    public static String getFullProcessName() {
        // Stays null when the lookup found no running process with this pid, so this can still
        // return null after the trigger.
        if (null == mProcessNameAll) {
           isPluginProcess();
        }
        return mProcessNameAll;
    }

    public static void setCurPluginId(String pluginid){
        mCurPluginId = pluginid;
    }

    public static String getCurPluginId(){
        return mCurPluginId;
    }

    public static void setPluginProcess(String processName){
        mPluginOriginProcess = processName;
    }

    public static String getCurPluginProcess(){
        return mPluginOriginProcess;
    }

    /**
     * process是否是插件进程运行
     */
    public static boolean isPluginProcess(Context context) {
        if (null == isPluginProcess) {
            // Example: with package "com.example", the full name
            // "com.example:platform.plugin.video" becomes ":platform.plugin.video", which sets the
            // plugin flag; the main process, named after the package, becomes "".
            mProcessName = getCurProcessName(context).replace(context.getPackageName(), "");
            // :platform.plugin.process
            isPluginProcess = mProcessName.startsWith(":platform.plugin.");
            // :platform.comp.process
            mIsPluginComp = mProcessName.startsWith(":platform.comp.");
            mIsPluginCoreUsed = isPluginProcess || mIsPluginComp;
        }
        return isPluginProcess;
    }

    public static String getProcessName(){
        if (null == isPluginProcess){
            isPluginProcess();
        }
        return mProcessName;
    }

    private static String mProcessNameAll;
    /**
     * The name is cached only on success; when no entry matches, "" is returned and the next call
     * scans again.
     */
    private static String getCurProcessName(Context context) {
        if (null != mProcessNameAll){
            return mProcessNameAll;
        }
        ActivityManager myManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo runningAppProcess : myManager.getRunningAppProcesses()) {
            if (runningAppProcess.pid == android.os.Process.myPid()) {
                mProcessNameAll = runningAppProcess.processName;
                return mProcessNameAll;
            }
        }
        return "";
    }

    private static String getPluginProcessName(Context context){
        return "";
    }

    public static int getProcessPid() {
        return android.os.Process.myPid();
    }

    /**
     * Accepts either a suffix such as ":platform.core" or a full name; a suffix gets the host
     * package name prepended before the scan. Returns 0 when no running process has that name.
     */
    public static int getProcessPid(String process_name) {
        // Matches only the stripped suffix stored by the lookup, and then answers with this
        // process's pid without a scan.
        if (process_name.equals(mProcessName)){
            return getProcessPid();
        }
        String main_process_name = PlatformUtil.getHostPackageName() + process_name;
        if (process_name.startsWith(PlatformUtil.getHostPackageName())){
            main_process_name = process_name;
        }
        ActivityManager myManager = (ActivityManager) PlatformUtil.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo runningAppProcess : myManager.getRunningAppProcesses()) {
            if (main_process_name.equals(runningAppProcess.processName)) {
                return runningAppProcess.pid;
            }
        }
        return 0;
    }
}
