package com.meltavex.app_config.utility;

/**
 * The folder where native-lib keeps downloaded bundles, as it names it at start-up.
 */
public class FileManager {
    private static volatile String s_bundle_dirname;

    public static void set_bundle_dirname(String bundle_dirname) {
        s_bundle_dirname = bundle_dirname;
    }

    public static String get_bundle_dirname() {
        return s_bundle_dirname;
    }
}
