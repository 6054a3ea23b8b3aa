/*
 * Single-method factory that creates a WebView for the supplied Context.
 */
package com.meltavex.utilities;

import android.content.Context;
import android.webkit.WebView;

public interface IWebviewPoolAdapter {
    WebView create_webview(Context context );
}
