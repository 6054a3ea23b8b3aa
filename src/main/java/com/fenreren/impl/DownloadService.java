/*
 * Runs a started Android service that relays connectivity changes into the AppLite singleton for
 * as long as it lives. onCreate registers a NetworkChangeHandler with AppLite. It then builds the
 * nested receiver, which dispatches one synthetic connectivity intent at once so the current state
 * is handled before any broadcast arrives, and registers that receiver for connectivity
 * broadcasts. onDestroy undoes both registrations, and isServiceRunning lets other code check
 * whether an instance is running.
 */
package com.fenreren.impl;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;

import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.List;

public class DownloadService extends Service {
    private String marketActivityClassName = "com.fenreren.market.MitMarketActivity";

    private NetworkChangeHandler handler;
    /**
     * Refers to the nested ImplReceiver below, which shadows the top-level class of the same name
     * in this package.
     */
    private ImplReceiver receiver;

    @Override
    public IBinder onBind(Intent arg0) {
        // Returning null means clients cannot bind, so the service runs only when started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        handler = new NetworkChangeHandler(this);
        // The handler is added before the receiver is built, so it is already registered with
        // AppLite when the receiver's constructor dispatches the initial check.
        AppLite.getInstance(getApplicationContext()).addListener(handler);
        receiver = new ImplReceiver();
        IntentFilter f = new IntentFilter();
        f.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(receiver, f);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        VdsAgent.onServiceStartCommand(this, intent, flags, startId);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        AppLite.getInstance(getApplicationContext()).removeListener(handler);
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    public class ImplReceiver extends BroadcastReceiver {
        public ImplReceiver() {
            NetworkUtil.init(DownloadService.this);
            //检查一次初始状态
            Intent intent = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
            AppLite.getInstance(DownloadService.this).dispatch(DownloadService.this, intent);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            VdsAgent.onBroadcastReceiver(this, context, intent);
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                NetworkUtil.init(context);
                AppLite.getInstance(DownloadService.this).dispatch(context, intent);
            }
        }
    }

    public static boolean isServiceRunning(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> sers = am.getRunningServices(Integer.MAX_VALUE);
        // Returns false when the list is null or empty, and otherwise true at the first entry
        // whose fully qualified class name equals this class's name.
        if (sers == null || sers.size() == 0)
            return false;
        else {
            boolean bRet = false;
            for (int i = 0; i < sers.size(); i++) {
                ActivityManager.RunningServiceInfo info = sers.get(i);
                if (info.service.getClassName().equals(DownloadService.class.getName())) {
                    bRet = true;
                    break;
                }
            }
            return bRet;
        }
    }

}
