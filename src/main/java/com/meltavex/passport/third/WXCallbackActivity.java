/*
 * Receives WeChat callback intents and passes each request or reply to the PassportWXHandler
 * singleton, closing itself after each one. A fresh launch and a reused instance both route their
 * intent through handleIntent, with this activity as the handler the SDK calls back.
 */
package com.meltavex.passport.third;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXCallbackActivity extends AppCompatActivity implements IWXAPIEventHandler {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PassportWXHandler.getInstance(getApplicationContext()).handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new intent rather than the one that first started
        // the activity.
        setIntent(intent);
        PassportWXHandler.getInstance(getApplicationContext()).handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        PassportWXHandler.getInstance(getApplicationContext()).onReq(baseReq);
        // The activity closes as soon as the callback has been forwarded.
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        PassportWXHandler.getInstance(getApplicationContext()).onResp(baseResp);
        finish();
    }
}
