/*
 * Signs a user in with a Huawei ID on EMUI devices and turns the result into an AccountHuaweiData
 * for the caller's listener. authorize stores the listener and service, then launches the sign-in
 * activity with request code 8888. The host Activity must forward its result to onActivityResult,
 * which on success starts AuthorizeAsyncTask. That task trades the authorization code for tokens
 * through the service, looks up user info to add a normalized phone number, and sends the
 * PassportRsp to the stored listener. cancelAuthorization revokes the authorization through the
 * SDK on its own, outside that flow.
 */
package com.meltavex.passport.third;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.hmf.tasks.OnCompleteListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.hwid.HuaweiIdAuthManager;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParams;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParamsHelper;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;
import com.huawei.hms.support.hwid.service.HuaweiIdAuthService;
import com.brirotix.proto.AccountHuaweiData;
import com.brirotix.proto.HuaweiAccessToken;
import com.brirotix.proto.HuaweiUserinfo;
import com.brirotix.proto.IddData;
import com.brirotix.proto.PassportRsp;
import com.brirotix.proto.ResultList;
import com.meltavex.passport.PassportAPI;
import com.meltavex.passport.PassportAPIService;
import com.meltavex.passport.PassportConfig;
import com.meltavex.passport.PassportThirdApp;
import com.meltavex.passport.PassportUtils;
import com.meltavex.passport.R;
import com.meltavex.utilities.ExecutorTask;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Response;

public class PassportHuaweiHandler {

    /**
     * Single shared instance, so each authorize call replaces the listener and service left by the
     * previous one.
     */
    private static PassportHuaweiHandler sInstance = null;

    /**
     * Read once in the constructor and sent as client_id in the token exchange.
     */
    private String appid;

    /**
     * Read once in the constructor and sent as client_secret in the token exchange.
     */
    private String appSecret;

    /**
     * Set by each authorize call and used later from the background task by getAccessToken and
     * getUserinfo.
     */
    private PassportAPIService mService;

    /**
     * Gets authorize and sign-in errors through onError and the final exchange result through
     * onResponse.
     */
    private PassportAPI.OnResultListener<AccountHuaweiData> mAuthListener;

    /**
     * Double-checked creation: only the context of the first call is used to read the
     * configuration, and later contexts are ignored.
     */
    public static PassportHuaweiHandler getInstance(Context context) {
        if (sInstance == null) {
            synchronized (PassportHuaweiHandler.class) {
                if (sInstance == null) {
                    sInstance = new PassportHuaweiHandler(context);
                }
            }
        }
        return sInstance;
    }

    private PassportHuaweiHandler(Context context) {
        this.appid = PassportConfig.get_instance().get_huawei_appid(context);
        this.appSecret = PassportConfig.get_instance().get_huawei_appsecret(context);
    }

    /**
     * On EMUI the context is cast to Activity to start the sign-in screen, so it must be one. On
     * other devices it reports -1 with a localized message and launches nothing, and a null
     * listener is tolerated there.
     */
    public void authorize(Context context, PassportAPIService service,
                          PassportAPI.OnResultListener<AccountHuaweiData> listener) {
        this.mAuthListener = listener;
        this.mService = service;
        if (!PassportUtils.isHuaweiEmui()) {
            if (mAuthListener != null) {
                mAuthListener.onError(-1,
                        context.getString(R.string.error_not_huawei));
            }
        } else {
            // Adds the mobile-number and authorization-code options to the default parameters; the
            // authorization code is what getAccessToken later exchanges.
            HuaweiIdAuthParamsHelper authParamsHelper = new
                    HuaweiIdAuthParamsHelper(HuaweiIdAuthParams.DEFAULT_AUTH_REQUEST_PARAM)
                    .setMobileNumber().setAuthorizationCode();
            HuaweiIdAuthService authService = HuaweiIdAuthManager.getService(context, authParamsHelper.createParams());
            ((Activity) context).startActivityForResult(authService.getSignInIntent(), 8888);
        }
    }

    /**
     * Results with any request code other than 8888 are ignored. A failed sign-in logs the SDK
     * status code and reports -1051 to the listener.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 8888) {
            Task<AuthHuaweiId> authHuaweiIdTask = HuaweiIdAuthManager.parseAuthResultFromIntent(data);

            if (authHuaweiIdTask.isSuccessful()) {
                AuthHuaweiId huaweiAccount = authHuaweiIdTask.getResult();
                Log.i("huawei oauth", "Authorization code received");
                // The token exchange and user-info calls run synchronously, so they are kept in
                // the background task.
                AuthorizeAsyncTask task = new AuthorizeAsyncTask(huaweiAccount);
                task.execute();
            } else {
                Exception exception = authHuaweiIdTask.getException();
                Log.e("huawei oauth", "sign in failed : " + ((ApiException) exception).getStatusCode());
                mAuthListener.onError(-1051, "authorize error");
            }
        }
    }

    /**
     * The listener is called exactly once: onSuccess with an empty string, or onError with the
     * ApiException status code, or -1000 when the failure is any other exception.
     */
    public void cancelAuthorization(Context context, final PassportThirdApp.OnPassportThirdAppListener listener) {
        if (!PassportUtils.isHuaweiEmui()) {
            listener.onError(-1, context.getString(R.string.error_not_huawei));
        } else {
            HuaweiIdAuthService authService;
            HuaweiIdAuthParams authParam;
            HuaweiIdAuthParamsHelper authParamHelper
                    = new HuaweiIdAuthParamsHelper(HuaweiIdAuthParams.DEFAULT_AUTH_REQUEST_PARAM);
            authParam = authParamHelper.setAuthorizationCode().createParams();
            authService = HuaweiIdAuthManager.getService(context, authParam);
            // Revocation is asynchronous, and its result arrives in the completion listener.
            Task task = authService.cancelAuthorization();
            task.addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    if (task.isSuccessful()) {
                        listener.onSuccess("");
                    } else {
                        int errCode = -1000;
                        Exception e = task.getException();
                        if (e instanceof ApiException) {
                            ApiException apiException = (ApiException) e;
                            errCode = apiException.getStatusCode();
                        }
                        listener.onError(errCode, "cancel authorization failed");
                    }
                }
            });
        }
    }

    /**
     * Runs a blocking authorization_code grant with the configured app id and secret and returns
     * the response body. It returns null when there is no response, and IOException passes up to
     * the caller.
     */
    private HuaweiAccessToken getAccessToken(String code) throws IOException {
        Map<String, String> param = new HashMap<String, String>();
        param.put("grant_type", "authorization_code");
        param.put("code", code);
        param.put("client_id", this.appid);
        param.put("client_secret", this.appSecret);
        param.put("redirect_uri", "https://account.example");

        // The endpoint is the configured OAuth base followed by the token path.
        Response<HuaweiAccessToken> executor = mService.huawei_access_token(PassportConfig.get_instance().get_huawei_oauth_base() + "/oauth2/v3/token", param).execute();

        HuaweiAccessToken result = executor == null ? null : executor.body();
        return result;
    }

    private HuaweiUserinfo getUserinfo(String token) throws IOException {
        Map<String, String> params = new HashMap<>();
        params.put("getNickName", "1");
        // The token is URL-encoded before it goes into the parameter map.
        params.put("access_token", URLEncoder.encode(token, "UTF-8"));
        Response<HuaweiUserinfo> executor = mService.huawei_userinfo(PassportConfig.get_instance().get_huawei_account_base() + "/rest.php?nsp_svc=GOpen.User.getInfo", params).execute();
        HuaweiUserinfo result = executor == null ? null : executor.body();
        return result;
    }

    /**
     * Needs a zero error code and non-empty access and refresh tokens. A response without a
     * refresh token therefore counts as a failure.
     */
    private boolean isAccessTokenValid(HuaweiAccessToken token) {
        return token != null
                && token.getError() == 0
                && !TextUtils.isEmpty(token.getAccess_token())
                && !TextUtils.isEmpty(token.getRefresh_token());
    }

    /**
     * Here the error is a string: user info is valid when it has no error text and has a non-empty
     * openID.
     */
    private boolean isUserinfoValid(HuaweiUserinfo userinfo) {
        return userinfo != null
                && TextUtils.isEmpty(userinfo.getError())
                && !TextUtils.isEmpty(userinfo.getOpenID());
    }

    /**
     * Returns the number in "00"-prefixed international form; mobileNumber must be non-null. If
     * the IDD list can't be parsed or its code is not 0, matching is skipped and the default rule
     * below applies.
     */
    private String getPhoneNumber(final String mobileNumber) {
        ResultList<IddData> rst = PassportAPI.fromJson(PassportAPI.getInstance().getIddList(), ResultList.class, IddData.class);
        if (rst != null && rst.getCode() == 0) {
            List<IddData> idds = rst.getAll_idds();
            if (idds != null) {
                for (IddData idd : idds) {
                    // Each code's "+" becomes "00", so "+86" is compared as "0086". A number such
                    // as "008612345" matches and comes back unchanged.
                    if (mobileNumber.startsWith(idd.getIddcode().replace("+", "00"))) {
                        return mobileNumber;
                    }
                }
            }
        }
        // Numbers with no matching code get "0086" added unless they already start with "00". For
        // example, "12345" becomes "008612345", while "0099..." stays as it is.
        return !mobileNumber.startsWith("00") ? "0086" + mobileNumber : mobileNumber;
    }

    /**
     * doInBackground builds mResult, and onPostExecute then hands it to the listener.
     */
    private class AuthorizeAsyncTask extends ExecutorTask {

        private PassportRsp<AccountHuaweiData> mResult;
        private AuthHuaweiId huaweiAccount;

        public AuthorizeAsyncTask(AuthHuaweiId account) {
            this.huaweiAccount = account;
        }

        @Override
        protected void doInBackground() {
            PassportRsp<AccountHuaweiData> result = new PassportRsp<AccountHuaweiData>();
            try {

                HuaweiAccessToken token = getAccessToken(huaweiAccount.getAuthorizationCode());
                if (isAccessTokenValid(token)) {
                    // Profile fields come from the sign-in account, and the token fields come from
                    // the exchange response.
                    AccountHuaweiData data = new AccountHuaweiData();
                    data.setAccess_token(token.getAccess_token());
                    data.setAccess_token_expiration(token.getExpires_in());
                    data.setRefresh_token(token.getRefresh_token());
                    data.setScope(token.getScope());
                    data.setOpenid(huaweiAccount.getOpenId());
                    data.setUnionid(huaweiAccount.getUnionId());
                    data.setDisplay_name(huaweiAccount.getDisplayName());
                    data.setGender(huaweiAccount.getGender());
                    data.setCountry_code(huaweiAccount.getCountryCode());
                    data.setHeadimgurl(huaweiAccount.getAvatarUriString());

                    HuaweiUserinfo userinfo = getUserinfo(token.getAccess_token());
                    // The phone number is optional: if user info is invalid, it stays unset and
                    // the rest of the data is still delivered.
                    if (isUserinfoValid(userinfo)) {
                        data.setPhone_number(getPhoneNumber(userinfo.getMobileNumber()));
                    }

                    result.setData(data);
                } else {
                    // An exchange that returned an error passes the server's code and description
                    // through; a null response reports -1053.
                    if (token != null) {
                        result.setCode(token.getError());
                        result.setPrompt(token.getError_description());
                    } else {
                        result.setCode(-1053);
                        result.setPrompt("huawei oauth failed");
                    }
                }
            } catch (IOException exp) {
                exp.printStackTrace();
                // An IOException from either call reports -1053. setData has not run at that
                // point, so no partial data is delivered.
                result.setCode(-1053);
                result.setPrompt("unknow error");
            }
            mResult = result;
        }

        @Override
        protected void onPostExecute() {
            // Called for success and failure alike, with failures carried in the response's code
            // and prompt rather than through onError.
            mAuthListener.onResponse(mResult);
        }
    }

}
