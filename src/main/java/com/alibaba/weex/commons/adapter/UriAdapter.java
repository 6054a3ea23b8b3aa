/*
 * Passes translated URLs through unchanged. A URI whose string form is empty skips the default
 * rewrite and is returned as is. Every other URI goes to the inherited rewrite, for either an SDK
 * instance or a named worker.
 */
package com.alibaba.weex.commons.adapter;

import android.net.Uri;

import org.apache.weex.WXSDKInstance;
import org.apache.weex.adapter.DefaultUriAdapter;

public class UriAdapter extends DefaultUriAdapter {

    @Override
    public Uri translate_url(Uri url) {
        return trans_local_demo_mp4(url);
    }

    @Override
    public Uri rewrite(WXSDKInstance instance, String scheme, Uri uri) {
        if (uri.toString().isEmpty()) {
            return uri;
        }
        return super.rewrite(instance, scheme, uri);
    }

    @Override
    public Uri rewrite(String workerName, String scheme, Uri uri) {
        if (uri.toString().isEmpty()) {
            return uri;
        }
        return super.rewrite(workerName, scheme, uri);
    }

    // Currently returns the url unchanged.
    private Uri trans_local_demo_mp4(Uri url) {
        return url;
    }

}
