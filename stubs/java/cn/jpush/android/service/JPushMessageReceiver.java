/*
 * Stand-in for the JPush SDK's receiver: turns a push broadcast (ACTION, with an "event" extra and
 * the event's fields) into the callback for that event. The base callbacks do nothing.
 */
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;

public abstract class JPushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION = "cn.jpush.android.intent.EVENT";

    @Override
    public final void onReceive(Context context, Intent intent) {
        String event = String.valueOf(intent.getStringExtra("event"));
        switch (event) {
            case "message": {
                CustomMessage message = new CustomMessage();
                message.messageId = intent.getStringExtra("msg_id");
                message.title = intent.getStringExtra("title");
                message.message = intent.getStringExtra("content");
                message.extra = intent.getStringExtra("extras");
                onMessage(context, message);
                break;
            }
            case "notification_arrived":
                onNotifyMessageArrived(context, notification(intent));
                break;
            case "notification_opened":
                onNotifyMessageOpened(context, notification(intent));
                break;
            case "notification_dismissed":
                onNotifyMessageDismiss(context, notification(intent));
                break;
            case "multi_action_clicked":
                onMultiActionClicked(context, intent);
                break;
            case "register":
                onRegister(context, intent.getStringExtra("registration_id"));
                break;
            case "connected":
                onConnected(context, intent.getBooleanExtra("connected", false));
                break;
            case "command": {
                CmdMessage message = new CmdMessage();
                message.cmd = intent.getIntExtra("cmd", 0);
                message.errorCode = intent.getIntExtra("error_code", 0);
                message.msg = intent.getStringExtra("msg");
                onCommandResult(context, message);
                break;
            }
            case "tag_operator":
                onTagOperatorResult(context, operation(intent));
                break;
            case "check_tag_operator":
                onCheckTagOperatorResult(context, operation(intent));
                break;
            case "alias_operator":
                onAliasOperatorResult(context, operation(intent));
                break;
            case "mobile_number_operator":
                onMobileNumberOperatorResult(context, operation(intent));
                break;
            case "notification_settings":
                onNotificationSettingsCheck(context, intent.getBooleanExtra("is_on", false), intent.getIntExtra("source", 0));
                break;
            default:
                break;
        }
    }

    private static NotificationMessage notification(Intent intent) {
        NotificationMessage message = new NotificationMessage();
        message.msgId = intent.getStringExtra("msg_id");
        message.notificationId = intent.getIntExtra("notification_id", 0);
        message.notificationTitle = intent.getStringExtra("title");
        message.notificationContent = intent.getStringExtra("content");
        message.notificationExtras = intent.getStringExtra("extras");
        return message;
    }

    private static JPushMessage operation(Intent intent) {
        JPushMessage message = new JPushMessage();
        message.sequence = intent.getIntExtra("sequence", 0);
        message.errorCode = intent.getIntExtra("error_code", 0);
        message.alias = intent.getStringExtra("alias");
        message.mobileNumber = intent.getStringExtra("mobile_number");
        return message;
    }

    public void onMessage(Context context, CustomMessage message) {
    }

    public void onNotifyMessageArrived(Context context, NotificationMessage message) {
    }

    public void onNotifyMessageOpened(Context context, NotificationMessage message) {
    }

    public void onNotifyMessageDismiss(Context context, NotificationMessage message) {
    }

    public void onMultiActionClicked(Context context, Intent intent) {
    }

    public void onRegister(Context context, String registrationId) {
    }

    public void onConnected(Context context, boolean isConnected) {
    }

    public void onCommandResult(Context context, CmdMessage message) {
    }

    public void onTagOperatorResult(Context context, JPushMessage message) {
    }

    public void onCheckTagOperatorResult(Context context, JPushMessage message) {
    }

    public void onAliasOperatorResult(Context context, JPushMessage message) {
    }

    public void onMobileNumberOperatorResult(Context context, JPushMessage message) {
    }

    public void onNotificationSettingsCheck(Context context, boolean isOn, int source) {
    }
}
