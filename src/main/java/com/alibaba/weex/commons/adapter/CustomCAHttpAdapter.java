/*
 * Gives Weex's default HTTP adapter connections whose https sockets come from the custom CA SSL
 * context. Only connection creation is overridden, and request and response handling stay as in
 * DefaultWXHttpAdapter.
 */
package com.alibaba.weex.commons.adapter;

import com.meltavex.app_config.utility.CustomCAHttpUtility;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.apache.weex.adapter.DefaultWXHttpAdapter;

public class CustomCAHttpAdapter extends DefaultWXHttpAdapter{
    @Override
    protected HttpURLConnection createConnection(URL url) throws IOException {
        // Any other protocol gets the plain connection from URL.openConnection without changes.
        if (url.getProtocol().toLowerCase().equals("https")) {
            HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
            SSLSocketFactory sslFactory= CustomCAHttpUtility.get_custom_ca_ssl_context().getSocketFactory();
            urlConnection.setSSLSocketFactory(sslFactory);
            return urlConnection;
        } else {
            return (HttpURLConnection) url.openConnection();
        }
    }
}
