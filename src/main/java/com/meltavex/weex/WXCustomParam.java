/*
 * Bridges two Weex JavaScript calls to native code: shareMsg hands share data to the passport
 * API's share call, and edit opens the full-screen WXInputActivity editor and reports its outcome
 * back to the script through the JSCallback.
 */
package com.meltavex.weex;

import android.content.Context;
import android.text.TextUtils;

import com.meltavex.weex.passport.PassportWrapper;

import java.util.HashMap;
import java.util.Map;

import org.apache.weex.annotation.JSMethod;
import org.apache.weex.bridge.JSCallback;

@SuppressWarnings("unused")
public class WXCustomParam extends A_ProjectPlatformModule {
    @Override
    @JSMethod(uiThread = false)
    public void shareMsg(String title, String content, String imgUrl, String landUrl, String platform) {
        // 调用sdk分享
        Context ct = mWXSDKInstance.getContext();
        // An empty or null landing URL is replaced with a fixed default, so the share call always
        // gets a non-empty link.
        if (TextUtils.isEmpty(landUrl)) {
            landUrl = "https://www.landing.example";
        }
        // A null or empty platform is passed on as "", never as null.
        PassportWrapper.get_passport_api_instance().share(ct, TextUtils.isEmpty(platform)? "": platform, title, content, landUrl, imgUrl);
    }

    @Override
    @JSMethod(uiThread = true)
    public void edit(final JSCallback cb, String hint, String text, int min, int max) {
        Context ct = mWXSDKInstance.getContext();
        try {
            // newIntent stores the listener before the activity starts; each report reaches
            // JavaScript as a map such as {"action": "send", "text": "hi"}.
            ct.startActivity(WXInputActivity.newIntent(ct, hint, text, min, max, new WXInputActivity.OnInputListener() {

                @Override
                public void onSend(String text) {
                    Map<String, Object> ret = new HashMap<>();
                    ret.put("action", "send");
                    ret.put("text", text);
                    cb.invoke(ret);
                }

                @Override
                public void onSave(String text) {
                    Map<String, Object> ret = new HashMap<>();
                    ret.put("action", "save");
                    ret.put("text", text);
                    cb.invoke(ret);
                }
            }));
        } catch (Exception e) {
            // If starting the activity throws, the error is only printed and cb is never invoked.
            e.printStackTrace();
        }
    }
}
