/*
 * Prepares the third-party providers before each Robolectric test. ready() reads
 * passport_config.json from the app's assets and points the WeChat and Huawei base URLs at one
 * shared ProviderServer. It switches off any providers it is given and passes the config to
 * PassportConfig. It then clears the static handler instances, the Facebook and Twitter sessions
 * and the ProviderUser choice, sets the build manufacturer and installs every app in APPS.
 * install() and uninstall() change the installed apps afterwards, so an uninstall must come after
 * ready(), which reinstalls them.
 */
package com.meltavex.passport;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.alibaba.fastjson.JSONObject;
import com.facebook.AccessToken;
import com.facebook.Profile;
import com.meltavex.passport.third.PassportHuaweiHandler;
import com.meltavex.passport.third.PassportTwitterHandler;
import com.meltavex.passport.third.PassportWXHandler;
import com.meltavex.passport.third.PassportWeiboHandler;
import com.meltavex.utilities.FileUtils;
import com.twitter.sdk.android.core.TwitterCore;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.io.InputStream;
import java.lang.reflect.Field;

import stub.providers.ProviderServer;
import stub.providers.ProviderUser;

/**
 * The third-party providers as a user's phone has them: their apps installed, a Huawei phone, no
 * one signed in yet, and the passport config pointing the token servers at the local one.
 */
final class Providers {
    /**
     * Provider keys as tests use them: ThirdPartyTest builds login_ and profile_ view ids from
     * each one.
     */
    static final String[] ALL = {"wechat", "huawei", "facebook", "twitter", "weibo"};
    /**
     * Package names that ready() installs on every call, so an uninstall in one test is undone by
     * the next ready().
     */
    static final String[] APPS = {"com.tencent.mm", "com.sina.weibo", "com.facebook.katana", "com.twitter.android"};
    /**
     * Created once and kept for the whole process, so every ready() points the config at the same
     * base URL.
     */
    private static ProviderServer sServer;

    private Providers() {
    }

    /** Gets the providers ready; the ones named are left out of the app's config. */
    static void ready(String... disabled) throws Exception {
        if (sServer == null) {
            sServer = new ProviderServer();
        }
        JSONObject config;
        // The config is read from the assets again on each call, so providers switched off by an
        // earlier call don't stay off.
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("passport_config.json")) {
            config = JSONObject.parseObject(FileUtils.streamToString(in));
        }
        for (String key : new String[]{"wechat_api_base", "huawei_oauth_base", "huawei_account_base"}) {
            config.put(key, sServer.base_url());
        }
        // Names are set false in the same object that init_project_config receives below.
        for (String provider : disabled) {
            config.getJSONObject("enabled_third_party").put(provider, false);
        }
        PassportConfig.get_instance().init_project_config(config);

        // the handlers, like the process, outlive a test and its application
        for (Class<?> handler : new Class<?>[]{PassportWXHandler.class, PassportWeiboHandler.class,
                PassportTwitterHandler.class, PassportHuaweiHandler.class}) {
            // Each listed class must declare a static sInstance field, or getDeclaredField throws;
            // nulling it makes the next use build a fresh handler.
            Field instance = handler.getDeclaredField("sInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // The SDKs keep the signed-in user statically as well, so tests start with no one signed
        // in.
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
        TwitterCore.getInstance().getSessionManager().clearActiveSession();
        // Tests that switch to CANCEL or FAIL rely on this reset to get AGREE back.
        ProviderUser.choice = ProviderUser.Choice.AGREE;

        // Sets Build.MANUFACTURER through Robolectric so that the app sees a Huawei phone.
        ShadowBuild.setManufacturer("HUAWEI");
        for (String app : APPS) {
            install(app);
        }
    }

    /**
     * Registers a minimal PackageInfo with the shadow package manager so that lookups for this
     * package name find it.
     */
    static void install(String app) {
        PackageInfo info = new PackageInfo();
        info.packageName = app;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = app;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /**
     * Removes the package so that the code under test finds the provider app missing until the
     * next ready().
     */
    static void uninstall(String app) {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).deletePackage(app);
    }
}
