/*
 * Sets up the process-wide services once, in onCreate. The platform wrapper comes first because
 * the grey-picture setting and the passport both read its data repository. Then come the passport,
 * the Weex app config and the Weex engine, whose adapters are fixed at initialization, and after
 * that the custom modules and the video component are registered. It also holds the launcher
 * activity for other activities to look up, and a lazily created analytics tracker.
 */
package com.solrimex.shine;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.weex.commons.adapter.BingoWXHttpAdapter;
import com.alibaba.weex.commons.adapter.GlideImageAdapter;
import com.alibaba.weex.commons.adapter.UriAdapter;
import com.alibaba.weex.commons.util.AppConfig;
import com.alibaba.weex.commons.util.CustomParamConfig;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.meltavex.base.PlatformApplication;
import com.meltavex.platform.PlatformWrapper;
import com.meltavex.utilities.FileUtils;
import com.meltavex.weex.GenerateQRcodeModule;
import com.meltavex.weex.GrowingIOCollectModule;
import com.meltavex.weex.IMainActivity;
import com.meltavex.weex.ImageUploadModule;
import com.meltavex.weex.ResourcesModule;
import com.meltavex.weex.ScanCodeModule;
import com.meltavex.weex.WXCustomParam;
import com.meltavex.weex.passport.PassportWrapper;
import com.meltavex.weex.passport.WXPassportModule;

import java.io.IOException;
import java.io.InputStream;

import org.apache.weex.InitConfig;
import org.apache.weex.WXSDKEngine;
import org.apache.weex.ui.component.WXVideoNice;

/**
 * The application: starts the content platform, the passport, the Weex engine with the app's
 * adapters, modules and components, in that order, and keeps the launcher activity that the
 * pages report to.
 */
public class WXApplication extends PlatformApplication {
    /**
     * Null until the launcher activity registers itself; callers such as the home page check for
     * null before using it.
     */
    private IMainActivity m_main_activity;
    private Tracker mTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        PlatformWrapper.GlobalInit(this);
        CustomParamConfig.fetch_grey_picture(PlatformWrapper.get_instance().get_data_repository());
        // If the config asset can't be read, read_passport_config throws IllegalStateException and
        // startup fails.
        PassportWrapper.init_passport(this, PlatformWrapper.get_instance().get_data_repository(), read_passport_config());
        AppConfig.init(this);

        WXSDKEngine.initialize(this, new InitConfig.Builder()
                .setImgAdapter(new GlideImageAdapter(this))
                .setHttpAdapter(new BingoWXHttpAdapter(this))
                .setURIAdapter(new UriAdapter())
                .build());
        // The names are what Weex pages use to require each module, so renaming one breaks the
        // pages that call it.
        WXSDKEngine.registerModule("custom_param", WXCustomParam.class);
        WXSDKEngine.registerModule("resources", ResourcesModule.class);
        WXSDKEngine.registerModule("image_upload", ImageUploadModule.class);
        WXSDKEngine.registerModule("scan_code", ScanCodeModule.class);
        WXSDKEngine.registerModule("generate_qrcode", GenerateQRcodeModule.class);
        WXSDKEngine.registerModule("growingio", GrowingIOCollectModule.class);
        WXSDKEngine.registerModule("passport", WXPassportModule.class);
        WXSDKEngine.registerComponent("videonice", WXVideoNice.class);
    }

    /** The passport's settings, shipped as assets/passport_config.json. */
    private JSONObject read_passport_config() {
        // try-with-resources closes the asset stream whether parsing succeeds or throws.
        try (InputStream in = getAssets().open("passport_config.json")) {
            return JSON.parseObject(FileUtils.streamToString(in));
        } catch (IOException e) {
            throw new IllegalStateException("assets/passport_config.json", e);
        }
    }

    public void set_main_activity(IMainActivity main_activity) {
        m_main_activity = main_activity;
    }

    public IMainActivity get_main_activity() {
        return m_main_activity;
    }

    /**
     * synchronized, so two threads calling at once share one tracker rather than each creating
     * one.
     */
    public synchronized Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.global_tracker);
        }
        return mTracker;
    }

    @Override
    public boolean is_in_release_mode() {
        // Any build that isn't a debug build, per the generated BuildConfig.DEBUG, counts as
        // release.
        return !BuildConfig.DEBUG;
    }
}
