/*
 * Stand-in for the Weex SDK: rewrites the URIs that a page names.
 */
package org.apache.weex.adapter;

import android.net.Uri;

import org.apache.weex.WXSDKInstance;

public interface URIAdapter {
    Uri rewrite(WXSDKInstance instance, String type, Uri uri);

    Uri rewrite(String bundleUrl, String type, Uri uri);
}
