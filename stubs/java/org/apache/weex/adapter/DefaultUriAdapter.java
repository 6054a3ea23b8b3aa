/*
 * Stand-in for the Weex SDK: resolves a relative URI against the page's bundle URL
 * (customised: translate_url, a hook that returns the URL unchanged).
 */
package org.apache.weex.adapter;

import android.net.Uri;
import android.text.TextUtils;

import java.net.URI;

import org.apache.weex.WXSDKInstance;

public class DefaultUriAdapter implements URIAdapter {

    public Uri translate_url(Uri url) {
        return url;
    }

    @Override
    public Uri rewrite(WXSDKInstance instance, String type, Uri uri) {
        return rewrite(instance.getBundleUrl(), type, uri);
    }

    @Override
    public Uri rewrite(String bundleUrl, String type, Uri uri) {
        if (TextUtils.isEmpty(bundleUrl) || uri.isAbsolute()) {
            return translate_url(uri);
        }
        return translate_url(Uri.parse(URI.create(bundleUrl).resolve(uri.toString()).toString()));
    }
}
