/*
 * Links a signed-in account to third-party login providers, unlinks it, and lists the providers
 * the server offers, reporting each outcome to a listener the caller supplies. A single shared
 * instance builds a Retrofit service on the passport server and subscribes to PassportAPI's bind,
 * unbind and app-list action results. bind asks the chosen provider's handler to authorize and
 * passes the resulting data to PassportAPI.accountBind. The server's answer arrives later through
 * the action listener, which decodes it and calls the stored caller listener. Each request kind
 * keeps one pending listener, so a newer call replaces the older one.
 */
package com.meltavex.passport;

import android.app.Activity;
import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brirotix.api.IPassportSDK;
import com.brirotix.proto.AccountBindData;
import com.brirotix.proto.AccountFacebookData;
import com.brirotix.proto.AccountHuaweiData;
import com.brirotix.proto.AccountTwitterData;
import com.brirotix.proto.AccountWechatData;
import com.brirotix.proto.AccountWeiboData;
import com.brirotix.proto.PassportRsp;
import com.brirotix.proto.ResultList;
import com.brirotix.proto.ThirdpartyApp;
import com.meltavex.passport.third.OnAuthorizeListener;
import com.meltavex.passport.third.PassportFacebookHandler;
import com.meltavex.passport.third.PassportHuaweiHandler;
import com.meltavex.passport.third.PassportTwitterHandler;
import com.meltavex.passport.third.PassportWXHandler;
import com.meltavex.passport.third.PassportWeiboHandler;


import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class PassportThirdApp {
    private static PassportThirdApp sInstance;
    /**
     * Pending callers. bind and unbind share mBindListener, so when both are in flight, the first
     * action result to arrive goes to whichever listener was set last and then clears it.
     */
    private OnPassportThirdAppListener mBindListener;
    private OnPassportThirdAppListener mGTPListener;
    private PassportAPIService mService;
    /**
     * Locally raised error codes: USER_CANCEL_CODE reports a cancelled Weibo authorization, and
     * RSP_EMPTY_CODE reports a server reply that decoded to null.
     */
    private static int USER_CANCEL_CODE = 1000;
    private static int RSP_EMPTY_CODE = 1001;

    public interface OnPassportThirdAppListener {
        void onSuccess(String prompt);
        void onError(int errorCode, String errorMsg);
    }

    public static PassportThirdApp get_instance(){
        if(sInstance == null){
            synchronized (PassportThirdApp.class) {
                if(sInstance == null){
                    sInstance = new PassportThirdApp();
                }
            }
        }
        return sInstance;
    }

    public PassportThirdApp(){
        // The server URL is read once here, so the service keeps using that base even if
        // PassportAPI later reports a different URL.
        mService = new Retrofit.Builder()
                .baseUrl(PassportAPI.getServerUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(PassportAPIService.class);

        // Bind and unbind results both go to bindlistListener. These registrations route
        // PassportAPI's asynchronous answers back into this class.
        PassportAPI.getInstance().registerActionListerner("action_bind", bindlistListener);
        PassportAPI.getInstance().registerActionListerner("action_unbind", bindlistListener);
        PassportAPI.getInstance().registerActionListerner("action_get_thirdparty_apps", getTPListener);
    }

    private PassportAPIService getPassportAPIService(){
        return mService;
    }

    public void unbind(String platform, OnPassportThirdAppListener listener) {
        mBindListener = listener;

        PassportAPI.getInstance().accountUnbind(platform);
    }

    public void bind(Context context, String platform, OnPassportThirdAppListener listener) {
        mBindListener = listener;

        // A platform not listed here stores the listener but starts nothing, so this call produces
        // no result for that listener.
        switch (platform){
            case "wechat":
                bindWechat(context);
                return;
            case "weibo":
                bindWeibo(context);
                return;
            case "facebook":
                bindFacebook(context);
                return;
            case "twitter":
                bindTwitter(context);
                return;
            case "huawei":
                bindHuawei(context);
                return;
        }
    }

    public void get_third_party_apps(OnPassportThirdAppListener listener) {
        mGTPListener = listener;

        PassportAPI.getInstance().getThirdpartyApps();
    }

    private IPassportSDK.IActionListener bindlistListener = new IPassportSDK.IActionListener() {
        @Override
        public void onActionResult(String json) {
            // With no pending caller, the result is dropped.
            if(mBindListener != null ){

                PassportRsp rsp = PassportAPI.fromJson(json,
                        PassportRsp.class, AccountBindData.class);

                // A reply that decodes to null is reported with RSP_EMPTY_CODE. A non-zero code
                // passes the server's code and prompt through unchanged.
                if (rsp == null) {
                    processError(mBindListener, RSP_EMPTY_CODE, "no rsp data");
                } else if (rsp.getCode() != 0) {
                    processError(mBindListener, rsp.getCode(), rsp.getPrompt());
                } else {
                    // Success carries no data: the caller receives the empty object text "{}".
                    JSONObject ret_json = new JSONObject();
                    processSuccess(mBindListener, ret_json.toJSONString());
                }

                // Cleared after any outcome, so one reply reaches a caller at most once.
                mBindListener = null;
            }
        }
    };

    private  IPassportSDK.IActionListener getTPListener = new  IPassportSDK.IActionListener() {
        @Override
        public void onActionResult(String json){
            if(mGTPListener != null ){

                ResultList<ThirdpartyApp> rsp = PassportAPI.fromJson(json,
                        ResultList.class, ThirdpartyApp.class);

                if (rsp == null) {
                    processError(mGTPListener, RSP_EMPTY_CODE, "no rsp data");
                } else if (rsp.getCode() != 0) {
                    processError(mGTPListener, rsp.getCode(), rsp.getPrompt());
                } else {
                    // Only the app names are kept. For example, apps named wechat and weibo yield
                    // the text ["wechat","weibo"].
                    JSONArray ts = new JSONArray();
                    for (ThirdpartyApp third_party_app : rsp.getData()) {
                        ts.add(third_party_app.getName());
                    }

                    processSuccess(mGTPListener, ts.toJSONString());
                }

                mGTPListener = null;
            }
        }
    };

    public void bindWechat(Context context) {

        // Provider authorization happens first, and only its success triggers accountBind. The
        // server's reply to that call comes back through bindlistListener, not through this
        // callback.
        PassportWXHandler.getInstance(context).authorize(context, getPassportAPIService(), new PassportAPI.OnResultListener<AccountWechatData>(AccountWechatData.class){
            @Override
            public void onSuccess(AccountWechatData data) {
                PassportAPI.getInstance().accountBind(data);
            }

            @Override
            public void onError(int responseCode, String errorMsg) {
                // Authorization failures go straight to the caller with the provider's code and
                // message.
                processError(mBindListener, responseCode, errorMsg);
            }
        });
    }


    public void bindHuawei(Context context) {

        PassportHuaweiHandler.getInstance(context).authorize(context, getPassportAPIService(), new PassportAPI.OnResultListener<AccountHuaweiData> (AccountHuaweiData.class){
            @Override
            public void onSuccess(AccountHuaweiData data) {
                PassportAPI.getInstance().accountBind(data);
            }

            @Override
            public void onError(int responseCode, String errorMsg) {
                processError(mBindListener, responseCode, errorMsg);
            }
        });
    }

    public void bindFacebook(Context context){
        // The context must be an Activity; otherwise the cast throws ClassCastException before
        // authorization starts.
        PassportFacebookHandler.getInstance().authorize((Activity)context, new PassportAPI.OnResultListener<AccountFacebookData>(AccountFacebookData.class){
            @Override
            public void onSuccess(AccountFacebookData data) {
                PassportAPI.getInstance().accountBind(data);
            }

            @Override
            public void onError(int responseCode, String errorMsg) {
                processError(mBindListener, responseCode, errorMsg);
            }
        });
    }

    public void bindTwitter(Context context){
        // Like Facebook, Twitter needs an Activity context for this cast.
        PassportTwitterHandler.getInstance(context).authorize((Activity) context, new PassportAPI.OnResultListener<AccountTwitterData>(AccountTwitterData.class) {
            @Override
            public void onSuccess(AccountTwitterData data) {
                PassportAPI.getInstance().accountBind(data);
            }

            @Override
            public void onError(int responseCode, String errorMsg) {
                processError(mBindListener, responseCode, errorMsg);
            }
        });
    }

    public void bindWeibo(Context context){
        // Weibo reports through a listener set on the handler rather than a callback argument, so
        // the listener has to be installed before authorize is called.
        PassportWeiboHandler.getInstance(context).setOnAuthoListener(new OnAuthorizeListener<AccountWeiboData>() {
            @Override
            public void onSuccess(AccountWeiboData data) {
                PassportAPI.getInstance().accountBind(data);
            }

            @Override
            public void onCancel() {
                // A cancelled authorization becomes USER_CANCEL_CODE with a fixed message.
                processError(mBindListener, USER_CANCEL_CODE, "Bind Cancel");
            }

            @Override
            public void onError(int responseCode, String errorMsg) {
                processError(mBindListener, responseCode, errorMsg);
            }
        });

        PassportWeiboHandler.getInstance(context).authorize((Activity) context);
    }


    /**
     * Both helpers ignore a null listener, which occurs when a callback fires after the pending
     * caller has already been cleared.
     */
    private void processError(OnPassportThirdAppListener listener, int code, String errorMsg){
        if(listener != null){
            listener.onError(code, errorMsg);
        }
    }

    private void processSuccess(OnPassportThirdAppListener listener, String prompt){
        if(listener != null){
            listener.onSuccess(prompt);
        }
    }
}
