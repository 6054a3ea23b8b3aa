/*
 * Recognizes intents that open the app from a web link with a fixed scheme and keeps the latest
 * such intent for later retrieval. It also hands their data URI to WebLaunchAppUtil after a short
 * delay on the UI handler.
 */
package com.meltavex.platform;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.meltavex.weex.WebLaunchAppUtil;

import java.util.Set;

public class ExternalIntentUtil {

    /**
     * A null intent clears the stored one, while an intent that is not a web launch leaves the
     * previous value unchanged.
     */
    public static void set_intent(Intent intent)
    {
        if(intent == null)
            externalIntent = null;
        else if(is_weblaunch_intent_data(intent))
            externalIntent = intent;
    }

    private static Intent externalIntent;
    public static Intent get_intent()
    {
        return externalIntent;
    }

    public static boolean is_intent_empty()
    {
        return externalIntent == null;
    }

    public static void process_intent_data(Context context, Intent intent)
    {
        if(is_weblaunch_intent_data(intent))
            process_weblaunch_intent(intent);
    }

    private static boolean is_weblaunch_intent_data(Intent intent)
    {
        // The intent must be non-null; an intent with no categories counts as browsable.
        String scheme = intent.getScheme();
        if(scheme == null)
            return false;

        if(!scheme.equals("shine"))
            return false;

        Set<String> category = intent.getCategories();
        return category == null || category.contains(Intent.CATEGORY_BROWSABLE);
    }

    private static Uri mJumpDetailUri = null;
    private static void process_weblaunch_intent(Intent intent)
    {
        Uri uri = intent.getData();
        if(uri == null)
            return;

        // Debounce: while a dispatch is pending, a newer URI only replaces the stored one, so
        // several launches within 200 ms produce a single call with the last URI.
        synchronized (ExternalIntentUtil.class) {
            if (mJumpDetailUri != null) {
                mJumpDetailUri = uri;
                return;
            }
            mJumpDetailUri = uri;
        }

        PlatformWrapper.get_instance().getApplication().getUIHandler().postDelayed(new Runnable() {
            @Override
            public void run() {

                synchronized (ExternalIntentUtil.class) {
                    if(mJumpDetailUri == null)
                        return;

                    WebLaunchAppUtil.process_web_launch_app(mJumpDetailUri);
                    // Cleared under the same lock, so the next intent schedules a new dispatch.
                    mJumpDetailUri = null;
                }
            }
        }, 200L);
    }
}
