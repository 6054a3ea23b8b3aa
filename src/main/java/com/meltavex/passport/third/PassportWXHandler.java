/*
 * Drives WeChat login and webpage sharing through the WeChat SDK from one lazily created,
 * process-wide handler. authorize and shareTo each record in mScope which flow is in progress
 * before sending a request to the WeChat app. WeChat later delivers the result to
 * WXCallbackActivity, which hands it to onResp, and onResp uses mScope to route it. For login, a
 * random state value is sent and checked on return; a background task then exchanges the returned
 * code for an access token and the user profile over HTTP and reports the merged AccountWechatData
 * to the listener given to authorize. Share outcomes go to the listener registered with
 * setOnShareListener.
 */
package com.meltavex.passport.third;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.brirotix.api.ShareType;
import com.brirotix.proto.AccountWechatData;
import com.brirotix.proto.PassportRsp;
import com.brirotix.proto.WechatAccessToken;
import com.brirotix.proto.WechatUserinfo;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.meltavex.passport.PassportAPI;
import com.meltavex.passport.PassportAPIService;
import com.meltavex.passport.PassportConfig;
import com.meltavex.passport.PassportUtils;
import com.meltavex.passport.R;
import com.meltavex.utilities.ExecutorTask;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.security.SecureRandom;

import retrofit2.Response;

public class PassportWXHandler implements IWXAPIEventHandler {

    /**
     * Created by the first getInstance call and kept for the life of the process; the context
     * passed to later calls is ignored.
     */
    private static PassportWXHandler sInstance;

    private String appid, appSecret;
    private IWXAPI wxApi;
    /**
     * Set when a request is sent; onResp reads it to tell a login reply from a share reply. It is
     * never cleared, so it always names the last flow started.
     */
    private String mScope;// 登录 or 分享
    private final static String SCOPE_AUTHORIZE = "scope_authorize";
    private final static String SCOPE_SHARE = "scope_share";
    /**
     * One shared random source for the state tokens built by newAuthState.
     */
    private final static SecureRandom STATE_RANDOM = new SecureRandom();
    /**
     * State token sent with the latest login request; onResp clears it on a successful reply, so
     * one token can match at most one reply.
     */
    private String mAuthState;

    /**
     * Unlike the share listener, this is held strongly. Each authorize call replaces it, and both
     * the login reply and the background token task report to it.
     */
    private PassportAPI.OnResultListener<AccountWechatData> mAuthListener;
    private ShareType mShareType;
    /**
     * Held weakly, so a listener with no other reference can be collected, after which share
     * callbacks are skipped.
     */
    private WeakReference<OnShareListener> mShareListener;
    private WeakReference<OnAuthorizeListener> mAuthorizeListener;

    /**
     * Supplied by authorize and used later by the background task for both the token request and
     * the profile request.
     */
    private PassportAPIService mService;

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both saw null from each building one.
     */
    public static PassportWXHandler getInstance(Context context) {
        if (sInstance == null) {
            synchronized (PassportWXHandler.class) {
                if (sInstance == null)
                    sInstance = new PassportWXHandler(context);
            }
        }
        return sInstance;
    }

    private PassportWXHandler(Context context) {
        this.appid = PassportConfig.get_instance().get_wechat_appid(context);
        this.appSecret = PassportConfig.get_instance().get_wechat_appsecret(context);
        // The SDK object is built on the application context, so the singleton keeps no reference
        // to the caller's activity; the app id is registered before any request is sent.
        this.wxApi = WXAPIFactory.createWXAPI(context.getApplicationContext(), null);
        this.wxApi.registerApp(appid);
    }

    /**
     * Set share return result listener.
     *
     * @param shareListener listener.
     */
    public void setOnShareListener(OnShareListener shareListener) {
        mShareListener = new WeakReference<>(shareListener);
    }

    /**
     * Set login or authorize result listener.
     *
     * @param authorizeListener listener.
     */
    public void setAuthorizeListener(OnAuthorizeListener authorizeListener) {
        mAuthorizeListener = new WeakReference<>(authorizeListener);
    }

    /**
     * 微信登录授权认证
     *
     * @param context  context
     * @param listener AccountWechatData
     */
    public void authorize(Context context, PassportAPIService service, PassportAPI.OnResultListener<AccountWechatData> listener) {
        mAuthListener = listener;
        this.mService = service;
        // If the WeChat app is not installed, no request is sent and the listener receives error
        // -1 with a localized message.
        if (wxApi.isWXAppInstalled()) {
            SendAuth.Req req = new SendAuth.Req();

            req.scope = "snsapi_userinfo,snsapi_friend,snsapi_message";
            // A fresh 32-character hex token is made for each attempt; onResp accepts the reply
            // only if it echoes this exact value.
            mAuthState = newAuthState();
            req.state = mAuthState;
            boolean sendReq = wxApi.sendReq(req);
            Log.d(getClass().getSimpleName(), "authorize " + sendReq);
            // The scope is set even when sendReq returns false, because that result is only
            // logged.
            mScope = SCOPE_AUTHORIZE;
        } else {
            if (mAuthListener != null) mAuthListener.onError(-1, context.getString(R.string.error_wechat_uninstalled));
        }
    }

    /**
     * shareTo, only support share webpage.
     */
    public void shareTo(final Context context, final String pageUrl, final String title, final String description, String imageUrl, final ShareType shareType) {
        // The install check comes before the image load, so no download starts when sharing cannot
        // happen.
        if (!wxApi.isWXAppInstalled()) {
            if (mShareListener.get() != null)
                mShareListener.get().onError(shareType.getShareType(), -1, context.getString(R.string.error_wechat_uninstalled));
            return;
        }
        if (!TextUtils.isEmpty(imageUrl)) {
            // Glide loads the image asynchronously at a 100 by 100 target size, and
            // onResourceReady continues with the Bitmap overload. On failure only a toast is
            // shown, so the share listener hears nothing.
            Glide.with(context).load(imageUrl).asBitmap().into(new SimpleTarget<Bitmap>(100, 100) {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    shareTo(context, pageUrl, title, description, resource, shareType);
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    super.onLoadFailed(e, errorDrawable);
                    Toast.makeText(context, "load picture failed", Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            // With no image URL, the app launcher icon becomes the thumbnail.
            Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
            shareTo(context, pageUrl, title, description, thumb, shareType);
        }
    }

    /**
     * shareTo, only support share webpage.
     */
    public void shareTo(Context context, String pageUrl, String title, String description, Bitmap bitmap, ShareType shareType) {
        // The install check is repeated because this overload can also be called directly, not
        // only after an image load.
        if (!wxApi.isWXAppInstalled()) {
            if (mShareListener.get() != null)
                mShareListener.get().onError(shareType.getShareType(), -1, context.getString(R.string.error_wechat_uninstalled));
            return;
        }
        // The scope and share type are saved before sendReq so that onResp can report the result
        // under the right share type.
        mScope = SCOPE_SHARE;
        mShareType = shareType;
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = pageUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;
        if (bitmap != null)
            msg.thumbData = PassportUtils.bmpToByteArray(bitmap, 30 * 1024);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction id is "webpage" followed by the current milliseconds, for example
        // webpage12345.
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = ShareType.getWechatType(shareType);
        wxApi.sendReq(req);
    }

    /**
     * {@link com.tencent.mm.opensdk.openapi.IWXAPI#handleIntent(Intent, IWXAPIEventHandler)}
     */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        // Package-private entry used by WXCallbackActivity; the SDK parses the incoming intent and
        // calls onReq or onResp on the given handler.
        return wxApi.handleIntent(intent, handler);
    }

    /**
     * {@link com.tencent.mm.opensdk.openapi.IWXAPIEventHandler#onReq(BaseReq)}
     */
    @Override
    public void onReq(BaseReq baseReq) {
        // Requests that start in WeChat are only logged.
        Log.d(getClass().getSimpleName(), baseReq.toString());
    }

    /**
     * {@link com.tencent.mm.opensdk.openapi.IWXAPIEventHandler#onResp(BaseResp)}
     */
    @Override
    public void onResp(BaseResp baseResp) {
        Log.d(getClass().getSimpleName(), baseResp.toString());
        // The reply is routed by the flow last started, not by the type of the response itself.
        if (SCOPE_AUTHORIZE.equals(mScope)) {
            switch (baseResp.errCode) {
                case BaseResp.ErrCode.ERR_OK: {
                    SendAuth.Resp authResp = (SendAuth.Resp) baseResp;
                    String expectedState = mAuthState;
                    // The expected state is cleared before the comparison, so a second reply
                    // carrying the same state fails with -1051.
                    mAuthState = null;
                    if (expectedState != null && expectedState.equals(authResp.state)) {
                        // The network calls run in the task's background step, and the result
                        // reaches mAuthListener in onPostExecute.
                        new AuthorizeAsyncTask(authResp).execute();
                    } else {
                        mAuthListener.onError(-1051, "authorize error");
                    }
                    break;
                }
                // A cancel maps to -1050 and any other non-OK code maps to -1051; the WeChat
                // errStr is not passed on.
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    mAuthListener.onError(-1050, "user cancel");
                    break;
                default:
                    mAuthListener.onError(-1051, "authorize error");
            }
        } else if (SCOPE_SHARE.equals(mScope)) {
            switch (baseResp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    // On success the result holds the WeChat errCode (0 here) as its code, errStr
                    // as its prompt, and an AccountWechatData that carries only the reply's
                    // openId.
                    if (mShareListener.get() != null) {
                        PassportRsp<AccountWechatData> rsp = new PassportRsp<>();
                        rsp.setCode(baseResp.errCode);
                        rsp.setPrompt(baseResp.errStr);
                        AccountWechatData accountWechatData = new AccountWechatData();
                        accountWechatData.setOpenid(baseResp.openId);
                        rsp.setData(accountWechatData);
                        mShareListener.get().onSuccess(mShareType.getShareType(), rsp);
                    }
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    if (mShareListener.get() != null)
                        mShareListener.get().onCancel(mShareType.getShareType());
                    break;
                default:
                    if (mShareListener.get() != null)
                        mShareListener.get().onError(mShareType.getShareType(), baseResp.errCode, baseResp.errStr);
            }
        }
    }

    /**
     * Runs the token and profile calls away from the caller's thread. doInBackground stores the
     * outcome in mResult, and onPostExecute reads it from there.
     */
    private class AuthorizeAsyncTask extends ExecutorTask {

        private SendAuth.Resp sendResp;
        private PassportRsp<AccountWechatData> mResult;


        public AuthorizeAsyncTask(SendAuth.Resp sendResp) {
            this.sendResp = sendResp;
        }

        @Override
        protected void doInBackground() {
            PassportRsp<AccountWechatData> rsp = new PassportRsp<>();
            try {
                // An IOException from the token call reaches the outer catch and becomes -1053
                // with "unknow error".
                WechatAccessToken wechatAccessToken = getAccessToken(sendResp.code);
                // There are three outcomes: a valid token fills data; a token body carrying an
                // error passes its errcode and errmsg through; a null body becomes -1053.
                if (isAccessTokenValid(wechatAccessToken)) {
                    AccountWechatData data = new AccountWechatData();
                    data.setAccess_token(wechatAccessToken.getAccess_token());
                    data.setAccess_token_expiration(wechatAccessToken.getExpires_in());
                    data.setRefresh_token(wechatAccessToken.getRefresh_token());
                    data.setOpenid(wechatAccessToken.getOpenid());
                    data.setScope(wechatAccessToken.getScope());
                    data.setUnionid(wechatAccessToken.getUnionid());

                    WechatUserinfo wechatUserinfo = null;
                    // A failed profile call is only logged, so login still succeeds with the token
                    // fields alone.
                    try {
                        wechatUserinfo = getUserinfo(wechatAccessToken.getAccess_token(), wechatAccessToken.getOpenid());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (isUserinfoValid(wechatUserinfo)) {
                        data.setNickname(wechatUserinfo.getNickname());
                        data.setCity(wechatUserinfo.getCity());
                        data.setCountry(wechatUserinfo.getCountry());
                        data.setHeadimgurl(wechatUserinfo.getHeadimgurl());
                        data.setSex(wechatUserinfo.getSex());
                        data.setProvince(wechatUserinfo.getProvince());
                        // The openid and unionid from the profile overwrite the values taken from
                        // the token response.
                        data.setOpenid(wechatUserinfo.getOpenid());
                        data.setUnionid(wechatUserinfo.getUnionid());
                    }
                    rsp.setData(data);
                } else if (wechatAccessToken != null) {
                    rsp.setCode(wechatAccessToken.getErrcode());
                    rsp.setPrompt(wechatAccessToken.getErrmsg());
                } else {
                    // no response body, e.g. on an HTTP error status
                    rsp.setCode(-1053);
                    rsp.setPrompt("unknow error");
                }
            } catch (IOException e) {
                e.printStackTrace();
                rsp.setCode(-1053);
                rsp.setPrompt("unknow error");
            }
            mResult = rsp;
        }

        @Override
        protected void onPostExecute() {
            // mAuthListener is read at delivery time, so if authorize is called again before this
            // point, the result goes to the newer listener.
            mAuthListener.onResponse(mResult);
        }
    }

    /**
     * 通过code获取access_token
     * https://api.weixin.qq.com/sns/oauth2/access_token?appid=APPID&secret=SECRET&code=CODE&grant_type=authorization_code
     */
    private WechatAccessToken getAccessToken(String code) throws IOException {
        // The token URL is built by string concatenation from the configured API base, the app id,
        // the secret and the code.
        String uri = PassportConfig.get_instance().get_wechat_api_base() + "/sns/oauth2/access_token?" +
                "appid=" + appid +
                "&secret=" + appSecret +
                "&code=" + code +
                "&grant_type=authorization_code";
        // execute() is Retrofit's synchronous call, which is why this runs inside
        // AuthorizeAsyncTask; body() is null for a non-2xx status.
        Response<WechatAccessToken> response = mService.wechat_access_token(uri).execute();
        return response == null ? null : response.body();
    }

    /**
     * 通过access_token调用接口获取用户个人信息（UnionID机制）
     * https://api.weixin.qq.com/sns/userinfo?access_token=ACCESS_TOKEN&openid=OPENID
     */
    private WechatUserinfo getUserinfo(String access_token, String openid) throws IOException {
        // The profile URL is built the same way, from the token and openid returned by the token
        // call.
        String uri = PassportConfig.get_instance().get_wechat_api_base() + "/sns/userinfo?access_token=" + access_token + "&openid=" + openid;
        Response<WechatUserinfo> userinfo = mService.wechat_userinfo(uri).execute();
        return userinfo == null ? null : userinfo.body();
    }

    /**
     * build transaction
     */
    private String buildTransaction(final String type) {
        // With a null type, the id is the milliseconds alone.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    private static String newAuthState() {
        byte[] bytes = new byte[16];
        STATE_RANDOM.nextBytes(bytes);
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Each byte is masked to 0..255 and written as two lowercase hex digits, so byte -1
            // gives ff and 16 bytes give 32 characters.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private boolean isAccessTokenValid(WechatAccessToken accessToken) {
        // A token counts as valid only when there is a body with errcode 0 and both access_token
        // and openid are non-empty.
        return (accessToken != null && accessToken.getErrcode() == 0 && !TextUtils.isEmpty(accessToken.getAccess_token())
                && !TextUtils.isEmpty(accessToken.getOpenid()));
    }

    private boolean isUserinfoValid(WechatUserinfo userinfo) {
        // The profile is merged only when errcode is 0 and openid is non-empty.
        return (userinfo != null && userinfo.getErrcode() == 0 && !TextUtils.isEmpty(userinfo.getOpenid()));
    }
}
