package com.meltavex.app_config.utility;

import android.content.Context;

/**
 * Holds the application context for the app_config helpers that have none of their own.
 */
public class ConfigManager {
    private static final ConfigManager sInstance = new ConfigManager();
    private Context m_application_context;

    public static ConfigManager get_instance() {
        return sInstance;
    }

    public void set_application_context(Context context) {
        m_application_context = context;
    }

    public Context get_application_context() {
        return m_application_context;
    }
}
