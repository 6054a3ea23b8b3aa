package com.meltavex.app_config.utility;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Serves the URLs under file://assets/ from the app itself: from the bundle folder that native-lib
 * names when the file is there (a downloaded update), else from the APK's assets. Each .js bundle
 * gets the shared script (dist/weex/base.js) in front of it.
 */
public class AssetsInterceptor {
    private static final String PREFIX = "file://assets/";
    private static final String COMMON_JS = "dist/weex/base.js";
    private static AssetsInterceptor sInstance;

    private byte[] m_commonjs;

    public static synchronized AssetsInterceptor getInstance() {
        if (sInstance == null) {
            sInstance = new AssetsInterceptor();
        }
        return sInstance;
    }

    public boolean is_interceptor(String url) {
        return url != null && url.startsWith(PREFIX);
    }

    /**
     * path is the path of an intercepted URL ("/dist/a.js") or the whole URL. Returns null when
     * the file is in neither place.
     */
    public byte[] get_assets_data(String path, Context context) {
        String relative = relative_path(path);
        File file = bundle_file(relative);
        try {
            InputStream in = file != null ? new FileInputStream(file) : context.getAssets().open(relative);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
                return out.toByteArray();
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }

    /** Where get_assets_data looks for the path, for messages. */
    public String get_assets_path(String path, Context context) {
        String relative = relative_path(path);
        File file = bundle_file(relative);
        return file != null ? file.getPath() : "assets/" + relative;
    }

    public boolean commonjs_isEmpty() {
        return m_commonjs == null || m_commonjs.length == 0;
    }

    public void load_commonjs(Context context) {
        m_commonjs = get_assets_data(COMMON_JS, context);
    }

    public byte[] get_commonjs(Context context) {
        if (commonjs_isEmpty()) {
            load_commonjs(context);
        }
        return m_commonjs;
    }

    private static String relative_path(String path) {
        if (path.startsWith(PREFIX)) {
            path = path.substring(PREFIX.length());
        }
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        return path;
    }

    /** The file in the bundle folder, or null when the folder is unknown or lacks it. */
    private static File bundle_file(String relative) {
        String dir = FileManager.get_bundle_dirname();
        if (dir == null) {
            return null;
        }
        File file = new File(dir, relative);
        return file.isFile() ? file : null;
    }
}
