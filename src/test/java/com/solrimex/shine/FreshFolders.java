package com.solrimex.shine;

import androidx.core.content.FileProvider;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Robolectric gives each test new app folders, while FileProvider keeps the folders of the first
 * test that used it in a process-wide cache; tests that share files through it start with it empty.
 */
public final class FreshFolders {
    private FreshFolders() {
    }

    public static void forgetFileProviderFolders() throws ReflectiveOperationException {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }
}
