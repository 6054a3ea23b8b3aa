/*
 * Hands out one process-wide HttpProxyCacheServer. It is built lazily on the first request, with a
 * cache capped at 1 GiB (1024 * 1024 * 1024 bytes) and at most 50 cached files.
 */
package com.xiao.nicevideoplayer;

import android.content.Context;

import com.danikula.videocache.HttpProxyCacheServer;

public class HttpProxyCacheManager {

    private static HttpProxyCacheServer sProxy;
    public static HttpProxyCacheServer getProxy(Context context) {
        // The outer check avoids the lock once the server exists, and the inner check stops two
        // threads from both building it. Only the first caller's Context goes into the builder.
        if (null == sProxy) {
            synchronized (HttpProxyCacheManager.class) {
                if (null == sProxy)
                    sProxy = new HttpProxyCacheServer.Builder(context).maxCacheSize(1024 * 1024 * 1024).maxCacheFilesCount(50).build();
            }
        }
        return sProxy;
    }

}
