/*
 * Shows one web page in a WebView under a toolbar. Callers start it with an Intent that carries
 * the URL under WEB_URL and the toolbar title under TITLE. onCreate reads both extras, configures
 * the WebView through initWebView, then loads the URL. The toolbar's navigation button and the
 * back key both close the activity.
 */
package com.meltavex.passport;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class WebViewActivity extends AppCompatActivity {

    /**
     * Intent extra key for the URL to load; a missing extra yields a null URL.
     */
    public static final String WEB_URL = "WEB_URL";
    /**
     * Intent extra key for the text shown in the toolbar.
     */
    public static final String TITLE = "TITLE";

    private Toolbar mToolbar;
    private WebView mWebView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        PassportUtils.changeStatusbar(this, true, 0);

        mToolbar = findViewById(R.id.toolbar);
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        Intent intent = getIntent();
        String web_url = intent.getStringExtra(WEB_URL);
        String title = intent.getStringExtra(TITLE);
        mToolbar.setTitle(title);

        mWebView = findViewById(R.id.web_view);
        initWebView(mWebView);
        mWebView.loadUrl(web_url);
    }

    @Override
    public void onBackPressed() {
        // Finishes straight away, so back never steps through the WebView's page history.
        finish();
    }

    private void initWebView(WebView webView) {
        WebSettings webSettings = webView.getSettings();

        webSettings.setJavaScriptEnabled(true);
        // Pages are always fetched from the network, never from the WebView cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setUseWideViewPort(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);

        // Mixed-content mode only exists from API 21, so older devices keep their default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        String user_agent_append = PassportConfig.get_instance().get_passport_webview_user_agent();
        String user_agent = webSettings.getUserAgentString();
        // Adds the configured suffix to the device's default user agent rather than replacing it.
        user_agent += user_agent_append;
        webSettings.setUserAgentString(user_agent);

        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        webView.setWebViewClient(new WebViewClient());

    }
}
