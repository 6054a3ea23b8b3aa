/*
 * Stand-in for the WeChat OpenSDK. The WeChat app is played by this stand-in: a request is answered
 * at once as the user chooses (ProviderUser: agree, cancel or fail) and the answer comes back the
 * way WeChat sends it, by starting the app's <package>.wxapi.WXEntryActivity, whose handleIntent
 * hands it to the handler. A sign-in answer carries a code that ProviderServer redeems.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import stub.providers.ProviderAccounts;
import stub.providers.ProviderUser;

/**
 * sendReq plays the WeChat app. Unless no app id is set or com.tencent.mm is missing, it starts
 * this app's WXEntryActivity at once with the answer in extras, and handleIntent turns those
 * extras back into a response.
 */
public class WXAPIFactory {
    private static final String WECHAT_PACKAGE = "com.tencent.mm";

    public static IWXAPI createWXAPI(final Context context, String appId) {
        return new IWXAPI() {
            private String mAppId = appId;

            @Override
            public boolean registerApp(String appId) {
                mAppId = appId;
                return appId != null;
            }

            @Override
            public boolean isWXAppInstalled() {
                try {
                    context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (mAppId == null || !isWXAppInstalled()) {
                    return false;
                }
                Intent answer = new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXEntryActivity")
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra("wechat.type", req.getType())
                        .putExtra("wechat.transaction", req.transaction);
                switch (ProviderUser.choice) {
                    case AGREE:
                        answer.putExtra("wechat.errcode", BaseResp.ErrCode.ERR_OK);
                        answer.putExtra("wechat.openid", ProviderUser.id("wechat"));
                        // Only a sign-in answer carries a code and echoes the request's state; a
                        // share answer gets just the error code and open id.
                        if (req instanceof SendAuth.Req) {
                            answer.putExtra("wechat.code", ProviderAccounts.issue_code("wechat"));
                            answer.putExtra("wechat.state", ((SendAuth.Req) req).state);
                        }
                        break;
                    case CANCEL:
                        answer.putExtra("wechat.errcode", BaseResp.ErrCode.ERR_USER_CANCEL);
                        break;
                    default:
                        answer.putExtra("wechat.errcode", BaseResp.ErrCode.ERR_COMM);
                        answer.putExtra("wechat.errstr", "WeChat could not complete the request");
                }
                context.startActivity(answer);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                int type = intent.getIntExtra("wechat.type", 0);
                BaseResp resp;
                if (type == SendAuth.TYPE) {
                    SendAuth.Resp auth = new SendAuth.Resp();
                    auth.code = intent.getStringExtra("wechat.code");
                    auth.state = intent.getStringExtra("wechat.state");
                    resp = auth;
                } else if (type == SendMessageToWX.TYPE) {
                    resp = new SendMessageToWX.Resp();
                } else {
                    return false;
                }
                resp.errCode = intent.getIntExtra("wechat.errcode", BaseResp.ErrCode.ERR_COMM);
                resp.errStr = intent.getStringExtra("wechat.errstr");
                resp.transaction = intent.getStringExtra("wechat.transaction");
                resp.openId = intent.getStringExtra("wechat.openid");
                handler.onResp(resp);
                return true;
            }
        };
    }
}
