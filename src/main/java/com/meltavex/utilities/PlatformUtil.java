/*
 * Static helpers that read the host application's identity, version and directories through
 * PlatformApplication's instance, and check for installed packages and HarmonyOS. The package
 * name, version code, private data directory and HarmonyOS flag are cached in static fields on
 * first use. The HarmonyOS checks and getProp use reflection on platform classes, and any failure
 * there yields false or the default value.
 */
package com.meltavex.utilities;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.meltavex.base.PlatformApplication;

import java.io.File;
import java.lang.reflect.Method;

public class PlatformUtil {
	private static String s_strHostPackageName;
	private static int appVersion;
	private static File s_platform_data_dir = null;

	public static String getHostPackageName() {
		if(s_strHostPackageName == null) {
			s_strHostPackageName = PlatformApplication.get_instance().getPackageName();
		}
		return s_strHostPackageName;
	}

	public static String getHostAppName() {
		return getApplication().getApplicationInfo()
				.loadLabel(getApplication().getPackageManager()).toString();
	}

	public static String getMacCode() {
        SignCheck signCheck = new SignCheck(getApplication());
        String mac = signCheck.GetCertificateSHA1Fingerprint();
        // The SignCheck string is upper-cased, so a null from it would throw NullPointerException.
        mac = mac.toUpperCase();
        return mac;
    }

	public static Application getApplication() {
		return PlatformApplication.get_instance();
	}
	public static int getAppVersion() {
		// 0 also means "not loaded yet", so a failed lookup leaves it 0 and is retried on the next
		// call.
		if(appVersion == 0) {
			try {
				Application application  = getApplication();
				PackageInfo info = application.getPackageManager().getPackageInfo(
						application.getPackageName(),
						0);
				appVersion = info.versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		return appVersion;
	}
	public static String getAppVersionName() {
        try {
            Application application  = getApplication();
            String verName = application.getPackageManager().getPackageInfo(
                    application.getPackageName(),
                    0).versionName;
            int version = getAppVersion();
            // versionName is read but then replaced by versionCode split into bytes: 0x010203
            // (66051) gives "1.2.3". All bits from 16 upward go into the first part.
            verName = String.format("%d.%d.%d", (version >> 16), (version & 0xff00) >> 8, (version & 0xff));
            return verName;
        } catch(Exception ex) {
            ex.printStackTrace();
        }
		return "";
	}
	public static File getPlatformDataDir() {
		if(s_platform_data_dir == null) {
			// getDir creates the directory, with an "app_" prefix, inside the app's private data.
			// The File is cached after the first call.
			File f = getApplication().getDir("datas", Context.MODE_PRIVATE);
			f.mkdirs();
			s_platform_data_dir = f;
		}
		return s_platform_data_dir;
	}
	public static String get_app_info_in_json() {
		ApplicationInfo info = getApplication().getApplicationInfo();
		JSONObject udi = new JSONObject();
		udi.put("source_dir", info.sourceDir);
		udi.put("native_lib_dir", info.nativeLibraryDir);
		udi.put("process_name", info.processName);
		udi.put("public_source_dir", info.publicSourceDir);
		udi.put("uid", info.uid);
		return JsonUtil.get_gson().toJson(udi);
	}

	public static boolean is_in_release_mode() {
		return PlatformApplication.get_instance().is_in_release_mode();
	}

	/**
	 * 返回SDCard上的datas目录。
	 * 需要注意的是，此方法可能耗时，调用者自行决定是否要做缓存。
	 * @return 如果SDCard存在，则返回相应的路径；如果不存在则返回null。
	 */
	public static File getPlatformSDCardDir() {
		File f = null;
		if(isSDCardExist()) {
			// Two parents up from the "file" external files directory is the app's own directory
			// on external storage, so "datas" sits beside "files".
			File p = getApplication().getExternalFilesDir("file").getParentFile().getParentFile();
			f = new File(p, "datas");
			f.mkdirs();
		}
		return f;
	}

	public static boolean isSDCardExist() {
		// Storage counts as present when mounted, or when the primary external storage is built in
		// rather than removable.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				|| !Environment.isExternalStorageRemovable();
	}


	public static String joinStringArray(String sa[], String item_mark) {
		StringBuilder sb = new StringBuilder();
		// The item count comes first, and every item is followed by the mark: {"a","b"} with "|"
		// gives "2|a|b|".
		sb.append(sa.length);
		sb.append(item_mark);
		for(String s : sa) {
			sb.append(s);
			sb.append(item_mark);
		}
		return sb.toString();
	}

	static public void stopPID(int pid) {
		// A pid of 0 is skipped rather than passed to killProcess.
		if (pid != 0)
			android.os.Process.killProcess(pid);
	}
	static public void stopPID(String shortName) {
		stopPID(ProcessUtil.getProcessPid(shortName));
	}

	public static int getSdkVersion() {
		int sdk = 0;
		try {
			sdk = Integer.valueOf(Build.VERSION.SDK_INT);
		} catch (Exception ex) {
		}
		return sdk;
	}

	/**
	 * 判断应用是否已安装
	 * @param packageName
	 * @return
	 */
	public static boolean isAppInstalled(String packageName) {
		boolean isAppInstalled = false;
		try {
			Context context = getApplication().getApplicationContext();
			context.getPackageManager().getApplicationInfo(packageName, 0);
			isAppInstalled = true;
		} catch (Exception ex) {
			isAppInstalled = false;
		}
		return isAppInstalled;
	}
	private static Boolean s_is_harmony_os = null;
	public static boolean isHarmonyOs() {
		// The check runs once; later calls return the cached Boolean.
		if (s_is_harmony_os != null) {
			return s_is_harmony_os.booleanValue();
		}
		try {
			// If the class or method is absent or the call fails, the Throwable is caught and the
			// result is false.
			Class<?> buildExClass = Class.forName("com.huawei.system.BuildEx");
			Object osBrand = buildExClass.getMethod("getOsBrand").invoke(buildExClass);
			s_is_harmony_os = "Harmony".equalsIgnoreCase(osBrand.toString());
		} catch (Throwable e) {
			s_is_harmony_os = false;
		}

		return s_is_harmony_os.booleanValue();
	}

	public static String getHarmonyVersion() {
		String ret = "";

		if (isHarmonyOs()) {
			ret = getProp("hw_sc.build.platform.version", "");
		}

		return ret;
	}

	public static boolean isHarmonyOs3() {
		boolean ret = false;

		if (!isHarmonyOs()) {
			return false;
		}
		try {
			final Method getMethod = Class.forName("android.os.Build").getDeclaredMethod("getString", String.class);
			getMethod.setAccessible(true);
			// Reads the API version through the hidden Build.getString. A value of 8 or above
			// counts as HarmonyOS 3, and an unparsable value leaves false.
			final int majorVersion = Integer.parseInt((String) getMethod.invoke(null,"hw_sc.build.os.apiversion"));
			ret = majorVersion >= 8;
		} catch (Throwable e) {

		}
		return ret;
	}
	private static String getProp(String property, String defaultValue) {
		String value = defaultValue;
		try {
			Class<?> spClz = Class.forName("android.os.SystemProperties");
			Method method = spClz.getDeclaredMethod("get", String.class);
			value = (String) method.invoke(spClz, property);
			// An empty property, or any reflection failure, gives defaultValue.
			if (TextUtils.isEmpty(value)) {
				value = defaultValue;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return value;
	}
}
