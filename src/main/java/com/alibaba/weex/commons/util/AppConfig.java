/*
 * Loads key-value settings once into a static store and serves them by name. init finds the XML
 * resource by name at run time and parses it, and getLaunchUrl reads from the store that init
 * filled.
 */
package com.alibaba.weex.commons.util;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;

/**
 * App settings read from res/xml/app_config.xml: each &lt;preference name="..." value="..."/&gt; goes
 * into an AppPreferences store. init must run before the getters.
 */
public class AppConfig {
    private static final AppPreferences sPreferences = new AppPreferences();

    public static void init(Context context) {
        int id = context.getResources().getIdentifier("app_config", "xml", context.getPackageName());
        // getIdentifier returns 0 when the package has no such resource, so an app without the
        // file keeps an empty store and getLaunchUrl returns "".
        if (id == 0) {
            return;
        }
        XmlResourceParser parser = context.getResources().getXml(id);
        try {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "preference".equals(parser.getName())) {
                    sPreferences.set(parser.getAttributeValue(null, "name"), parser.getAttributeValue(null, "value"));
                }
            }
        } catch (Exception e) {
            // A parse error is logged and ends the loop; the preferences stored before the error
            // stay in the store.
            Log.e("AppConfig", "app_config.xml", e);
        } finally {
            parser.close();
        }
    }

    public static String getLaunchUrl() {
        return sPreferences.getString("launch_url", "");
    }
}
