/*
 * Drives Weibo login and webpage sharing through the Weibo SDK from one lazily created,
 * process-wide handler. authorize and shareTo record the activity of the flow in progress. The
 * host must forward its onActivityResult here, and that method uses those fields to hand the
 * result to the SDK's login callback or share result handler. Each listener is called at most once
 * per flow and then cleared, so it has to be set again before the next flow reports anything.
 */
package com.meltavex.passport.third;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.brirotix.api.ShareType;
import com.brirotix.proto.AccountWeiboData;
import com.brirotix.proto.PassportRsp;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.openapi.IWBAPI;
import com.sina.weibo.sdk.openapi.WBAPIFactory;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.meltavex.passport.PassportConfig;
import com.meltavex.passport.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.UUID;

public class PassportWeiboHandler implements IHandlerInterface {

    private static PassportWeiboHandler sInstance;
    private AuthInfo mAuthInfo;
    private IWBAPI mWBAPI;
    /**
     * Set when a flow starts and cleared in its callbacks. onActivityResult checks auth_activity
     * first, so a pending login takes the result even if a share was also started.
     */
    private Activity auth_activity, share_activity;
    private OnAuthorizeListener mAuthListener;
    private OnShareListener mShareListener;

    public static PassportWeiboHandler getInstance(Context context) {
        if (sInstance == null) {
            synchronized (PassportWeiboHandler.class) {
                if (sInstance == null)
                    sInstance = new PassportWeiboHandler(context);
            }
        }
        return sInstance;
    }

    /**
     * The AuthInfo carries the configured app id, redirect URL and scope, and it is registered
     * with the SDK once, when the singleton is built.
     */
    private PassportWeiboHandler(Context context) {
        mAuthInfo = new AuthInfo(context, PassportConfig.get_instance().get_weibo_appid(context), PassportConfig.get_instance().get_weibo_redirect_url(context), PassportConfig.get_instance().get_weibo_scope(context));
        mWBAPI = WBAPIFactory.createWBAPI(context);
        mWBAPI.registerApp(context, mAuthInfo);
    }

    @Override
    public void authorize(Activity activity) {
        auth_activity = activity;
        // Each callback clears auth_activity, then calls the listener and drops it, so later
        // activity results are not routed to login again.
        mWBAPI.authorize(activity, new WbAuthListener() {

            /**
             * 认证成功时调用
             */
            @Override
            public void onComplete(Oauth2AccessToken token) {
                auth_activity = null;
                if (mAuthListener != null) {
                    mAuthListener.onSuccess(new AccountWeiboData(token));
                    mAuthListener = null;
                }
            }

            /**
             * 取消了授权时调用
             */
            @Override
            public void onCancel() {
                auth_activity = null;
                if (mAuthListener != null) {
                    mAuthListener.onCancel();
                    mAuthListener = null;
                }
            }

            /**
             * 认证出错时调用
             */
            @Override
            public void onError(UiError e) {
                auth_activity = null;
                if (mAuthListener != null) {
                    mAuthListener.onError(e.errorCode, e.errorMessage);
                    mAuthListener = null;
                }
            }
        });
    }

    @Override
    public void shareTo(final Activity activity, final String pageUrl, final String title, final String description, String imageUrl, final ShareType shareType) {
        if (!TextUtils.isEmpty(imageUrl)) {
            // Unlike the WeChat handler, no target size is given. On load failure only a toast
            // appears, and no share listener is called.
            Glide.with(activity).load(imageUrl).asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    shareTo(activity, pageUrl, title, description, resource, shareType);
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    super.onLoadFailed(e, errorDrawable);
                    Toast.makeText(activity, "load picture failed", Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            // With no image URL, the app launcher icon becomes the thumbnail.
            Bitmap thumb = BitmapFactory.decodeResource(activity.getResources(), R.mipmap.ic_launcher);
            shareTo(activity, pageUrl, title, description, thumb, shareType);
        }
    }

    @Override
    public void shareTo(Activity activity, String pageUrl, String title, String description, Bitmap bitmap, ShareType shareType) {
        // Recorded so that onActivityResult sends the next result to the share handler.
        this.share_activity = activity;
        WebpageObject mediaObject = new WebpageObject();
        // Each shared media object gets a random UUID as its identify value.
        mediaObject.identify = UUID.randomUUID().toString();
        mediaObject.title = title;
        mediaObject.description = description;

        ByteArrayOutputStream baos = null;
        try {
            baos = new ByteArrayOutputStream();
            // The thumbnail is JPEG at quality 85. Any exception during compression is logged and
            // leaves thumbData unset, and the stream is closed in finally either way.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, baos);
            mediaObject.thumbData = baos.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null)
                    baos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        mediaObject.actionUrl = pageUrl;
        mediaObject.defaultText = "";

        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        weiboMessage.mediaObject = mediaObject;
        // The text object repeats the title, description and link alongside the webpage object.
        weiboMessage.textObject = getTextObj(title, description, pageUrl);
        // The full bitmap is attached as an image only when the Weibo app is installed.
        if (mWBAPI.isWBAppInstalled()) weiboMessage.imageObject = getImageObj(bitmap);
        mWBAPI.shareMessage(activity, weiboMessage, false);
    }

    @Override
    public void setOnShareListener(OnShareListener listener) {
        // Stored strongly and cleared after the first share result it receives.
        mShareListener = listener;
    }

    @Override
    public void setOnAuthoListener(OnAuthorizeListener listener) {
        mAuthListener = listener;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result that arrives when neither flow is pending is ignored.
        if (auth_activity != null) {
            mWBAPI.authorizeCallback(auth_activity, requestCode, resultCode, data);
        } else if (share_activity != null) {
            mWBAPI.doResultIntent(data, new WbShareCallback() {
                @Override
                public void onComplete() {
                    share_activity = null;
                    if (mShareListener != null) {
                        // The share type reported is always Weibo, not taken from the shareType
                        // argument.
                        mShareListener.onSuccess(ShareType.SHARE_TYPE_WEIBO, new PassportRsp<>());
                        mShareListener = null;
                    }
                }

                @Override
                public void onCancel() {
                    share_activity = null;
                    if (mShareListener != null) {
                        mShareListener.onCancel(ShareType.SHARE_TYPE_WEIBO);
                        mShareListener = null;
                    }
                }

                @Override
                public void onError(UiError e) {
                    share_activity = null;
                    if (mShareListener != null) {
                        // The SDK's UiError is not passed on; every share error is reported as
                        // -2070 with a fixed message.
                        mShareListener.onError(ShareType.SHARE_TYPE_WEIBO, -2070, "Weibo share failed.");
                        mShareListener = null;
                    }
                }
            });
        }
    }

    /**
     * The description becomes the post text, with the title and page link attached.
     */
    private TextObject getTextObj(String title, String description, String pageUrl) {
        TextObject textObject = new TextObject();
        textObject.text = description;
        textObject.title = title;
        textObject.actionUrl = pageUrl;
        return textObject;
    }

    private ImageObject getImageObj(Bitmap bitmap) {
        ImageObject imageObject = new ImageObject();
        imageObject.setImageData(bitmap);
        return imageObject;
    }
}
