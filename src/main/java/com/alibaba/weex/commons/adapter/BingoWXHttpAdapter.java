/*
 * Serves Weex HTTP requests either from local assets or from the network. sendRequest asks the
 * AssetsInterceptor whether a URL is intercepted. If it is, doInterceptor runs through
 * execute_task, reads asset bytes for the URL path and, for .js files, puts the interceptor's
 * common JS in front before reporting the response. Any other request goes to the default adapter,
 * whose https connections come from createConnection with the custom CA socket factory.
 */
package com.alibaba.weex.commons.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.meltavex.app_config.utility.AssetsInterceptor;
import com.meltavex.app_config.utility.CustomCAHttpUtility;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.apache.weex.adapter.DefaultWXHttpAdapter;
import org.apache.weex.common.WXRequest;
import org.apache.weex.common.WXResponse;

public class BingoWXHttpAdapter extends DefaultWXHttpAdapter {


    private Context context;
    /**
     * Obtained once at construction and used for every interception check, asset read and common
     * JS lookup in this adapter.
     */
    private AssetsInterceptor m_interceptor_instance;
    public BingoWXHttpAdapter(Context context){
        this.context = context;
        m_interceptor_instance = AssetsInterceptor.getInstance();
    }
    @Override
    public void sendRequest(final WXRequest request, final OnHttpListener listener) {
        // The whole request URL is tested here, but only its path is used for the asset lookup in
        // doInterceptor.
        if(m_interceptor_instance.is_interceptor(request.url)){
            execute_task(new Runnable() {
                @Override
                public void run() {
                    doInterceptor(request, listener);
                }
            });
        }else{
            super.sendRequest(request, listener);
        }
    }

    /**
     * Builds a WXResponse from asset bytes. Every outcome reaches onHttpFinish when a listener
     * exists, and a null listener only suppresses the callbacks.
     */
    private void doInterceptor(WXRequest request, OnHttpListener listener){
        WXResponse response = new WXResponse();
        Uri uri = Uri.parse(request.url);
        String path = uri.getPath();
        // A URL with no path fails before onHttpStart, so in this case the listener sees a finish
        // without a start.
        if(TextUtils.isEmpty(path)){
            if(listener != null){
                response.statusCode = "-1";
                response.errorCode = "-1";
                response.errorMsg = "路径不能为空";
                listener.onHttpFinish(response);
            }
            return;
        }

        byte[] data = m_interceptor_instance.get_assets_data(path, context);

        if (listener != null) {
            listener.onHttpStart();
        }

        // Null data and zero-length data are both reported as a missing file with status -1.
        if(data != null && data.length != 0){
            response.statusCode = "200";
            response.originalData = data;
            if(path.endsWith(".js")){
                // Common JS is loaded lazily on the first .js hit and is checked again afterwards,
                // because loading can still leave it empty.
                if(m_interceptor_instance.commonjs_isEmpty())
                    m_interceptor_instance.load_commonjs(context);
                // If loading yields nothing, the script is still delivered with status 200, just
                // without the common JS prefix.
                if(m_interceptor_instance.commonjs_isEmpty()){
                    if(listener != null){
                        Log.e("BingoWXHttpAdapter", "baseJs注入失败");
                        listener.onHttpFinish(response);
                    }

                    return;
                }
                insert(response, listener);
            } else if (listener != null) {
                listener.onHttpFinish(response);
            }
        }else{
            if(listener != null){
                response.statusCode = "-1";
                response.errorCode = "-1";
                response.errorMsg = "文件不存在"+ m_interceptor_instance.get_assets_path(path, context);
                listener.onHttpFinish(response);
            }
        }
        Log.e("http", "http adapter>>>>>>>");

    }
    private void insert(final WXResponse response, OnHttpListener listener){
        // Places the common JS and a newline before the script, so common 'a();' and script 'b();'
        // become 'a();\nb();'. Both byte arrays are decoded and re-encoded with the platform
        // default charset.
        String commonjs = new String(m_interceptor_instance.get_commonjs(context));

        response.originalData = (commonjs + "\n" + new String(response.originalData)).getBytes();
        if(listener != null){
            Log.e("BingoWXHttpAdapter", "baseJs注入成功");
            listener.onHttpFinish(response);
        }
    }

    @Override
    protected HttpURLConnection createConnection(URL url) throws IOException{
        // The protocol match ignores case, so both HTTPS and https get the custom socket factory.
        if (url.getProtocol().toLowerCase().equals("https")){
            HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
            SSLSocketFactory sslFactory= CustomCAHttpUtility.get_custom_ca_ssl_context().getSocketFactory();
            urlConnection.setSSLSocketFactory(sslFactory);
            return urlConnection;
        }else{
            return (HttpURLConnection) url.openConnection();
        }
    }

}
