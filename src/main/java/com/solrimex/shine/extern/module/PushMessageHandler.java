/*
 * Static callbacks for push events, each given a Context and the event the push SDK delivered. An
 * opened notification becomes an explicit intent for MainActivity, so MainActivity can tell the
 * cases apart only by the intent's action, data and category. Each of the other callbacks writes a
 * single debug line under the class tag.
 */
package com.solrimex.shine.extern.module;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.meltavex.utilities.JsonUtil;
import com.solrimex.shine.MainActivity;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;

/**
 * What the app does with push events. An opened notification brings the app to the front through
 * MainActivity, with the link in its extras ("url") when it carries one, else as the launcher
 * does; the others are logged.
 */
public class PushMessageHandler {
    private static final String TAG = "PushMessageHandler";

    public static void onNotifyMessageOpened(Context context, NotificationMessage message) {
        // NEW_TASK is needed to start an activity from a context that may not be an activity.
        Intent intent = new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        JSONObject extras = JsonUtil.parse(message.notificationExtras);
        String url = extras == null ? null : extras.getString("url");
        // A null parse result, a missing url or an empty one all take the launcher path, so
        // MainActivity starts as if it were opened from the home screen.
        if (url == null || url.isEmpty()) {
            intent.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        } else {
            intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE);
        }
        context.startActivity(intent);
    }

    public static void onMessage(Context context, CustomMessage message) {
        // Logs the custom message's id and body; nothing is shown to the user.
        Log.d(TAG, "message " + message.messageId + ": " + message.message);
    }

    public static void onMultiActionClicked(Context context, Intent intent) {
        Log.d(TAG, "notification action " + intent.getExtras());
    }

    public static void onNotifyMessageArrived(Context context, NotificationMessage message) {
        Log.d(TAG, "notification arrived " + message.msgId + ": " + message.notificationTitle);
    }

    public static void onNotifyMessageDismiss(Context context, NotificationMessage message) {
        Log.d(TAG, "notification dismissed " + message.msgId);
    }

    public static void onRegister(Context context, String registrationId) {
        Log.d(TAG, "registered as " + registrationId);
    }

    public static void onConnected(Context context, boolean isConnected) {
        Log.d(TAG, "connected " + isConnected);
    }

    public static void onCommandResult(Context context, CmdMessage message) {
        Log.d(TAG, "command " + message.cmd + ": " + message.errorCode + " " + message.msg);
    }

    /**
     * The JPushMessage results here and below are logged through their own toString.
     */
    public static void onTagOperatorResult(Context context, JPushMessage message) {
        Log.d(TAG, "tags " + message);
    }

    public static void onCheckTagOperatorResult(Context context, JPushMessage message) {
        Log.d(TAG, "tag check " + message);
    }

    public static void onAliasOperatorResult(Context context, JPushMessage message) {
        Log.d(TAG, "alias " + message);
    }

    public static void onMobileNumberOperatorResult(Context context, JPushMessage message) {
        Log.d(TAG, "mobile number " + message);
    }

    public static void onNotificationSettingsCheck(Context context, boolean isOn, int source) {
        Log.d(TAG, "notifications " + (isOn ? "on" : "off") + " (" + source + ")");
    }
}
