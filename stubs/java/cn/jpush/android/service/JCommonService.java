/*
 * Stand-in for the JPush SDK's service: the push connection in the app's process. Each event that
 * reaches it (a start with an "event" extra) goes to the app's JPushMessageReceiver as a broadcast.
 */
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JCommonService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.hasExtra("event")) {
            sendBroadcast(new Intent(JPushMessageReceiver.ACTION).setPackage(getPackageName()).putExtras(intent));
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
