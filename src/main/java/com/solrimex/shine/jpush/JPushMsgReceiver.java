/*
 * Receives JPush SDK callbacks and forwards each one unchanged to the matching static method of
 * PushMessageHandler, so all push handling lives there. The custom message, notification,
 * registration and connection callbacks call only the handler. The tag check, alias, mobile number
 * and notification settings callbacks run the superclass method first and then the handler.
 */
package com.solrimex.shine.jpush;

import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.solrimex.shine.extern.module.PushMessageHandler;

/**
 * Name: JPushMsgReceiver
 * Description:极光push主要消息active
 */
public class JPushMsgReceiver extends JPushMessageReceiver {
    private static final String TAG = "PushMessageReceiver";

    @Override
    public void onMessage(Context context, CustomMessage customMessage) {
        // Custom messages are passed to the handler as they arrive, with no filtering here.
        PushMessageHandler.onMessage(context, customMessage);
    }

    @Override
    public void onNotifyMessageOpened(Context context, NotificationMessage notificationMessage) {
        PushMessageHandler.onNotifyMessageOpened(context, notificationMessage);
    }

    @Override
    public void onMultiActionClicked(Context context, Intent intent) {
          // The raw intent of the clicked notification action is passed through without being
          // read.
          PushMessageHandler.onMultiActionClicked(context, intent);
    }

    @Override
    public void onNotifyMessageArrived(Context context, NotificationMessage notificationMessage) {
       PushMessageHandler.onNotifyMessageArrived(context, notificationMessage);
    }

    @Override
    public void onNotifyMessageDismiss(Context context, NotificationMessage notificationMessage) {
        PushMessageHandler.onNotifyMessageDismiss(context, notificationMessage);
    }

    @Override
    public void onRegister(Context context, String registrationId) {
        // The registration id string is passed through as given, with no null or empty check.
        PushMessageHandler.onRegister(context, registrationId);
    }

    @Override
    public void onConnected(Context context, boolean isConnected) {
        PushMessageHandler.onConnected(context, isConnected);
    }

    /**cmd action**/

    @Override
    public void onCommandResult(Context context, CmdMessage cmdMessage) {
        PushMessageHandler.onCommandResult(context, cmdMessage);
    }

    @Override
    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
        PushMessageHandler.onTagOperatorResult(context, jPushMessage);
    }

    @Override
    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
        // The superclass runs first, so its handling of the result is complete before
        // PushMessageHandler sees it.
        super.onCheckTagOperatorResult(context, jPushMessage);

        PushMessageHandler.onCheckTagOperatorResult(context, jPushMessage);
    }

    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onAliasOperatorResult(context, jPushMessage);

        PushMessageHandler.onAliasOperatorResult(context, jPushMessage);
    }

    @Override
    public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onMobileNumberOperatorResult(context, jPushMessage);

        PushMessageHandler.onMobileNumberOperatorResult(context, jPushMessage);
    }

    @Override
    public void onNotificationSettingsCheck(Context context, boolean isOn, int source) {
        super.onNotificationSettingsCheck(context, isOn, source);
        // Both the on/off flag and the source code reach the handler unchanged, after the
        // superclass has seen them.
        PushMessageHandler.onNotificationSettingsCheck(context, isOn, source);

    }


}
