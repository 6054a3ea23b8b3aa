/*
 * Stand-in for the Weibo app's sign-in and share screens: it answers at once as the user chooses
 * (ProviderUser: agree, cancel or fail) and returns the answer as its activity result.
 */
package com.sina.weibo.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import stub.providers.ProviderAccounts;
import stub.providers.ProviderUser;

public class WeiboActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        switch (ProviderUser.choice) {
            case AGREE:
                String user = ProviderUser.id("weibo");
                setResult(RESULT_OK, new Intent()
                        .putExtra("weibo.uid", user)
                        .putExtra("weibo.access_token", ProviderAccounts.issue_token(user))
                        .putExtra("weibo.refresh_token", ProviderAccounts.issue_token(user))
                        .putExtra("weibo.expires_time", System.currentTimeMillis() + 30L * 24 * 3600 * 1000));
                break;
            case CANCEL:
                setResult(RESULT_CANCELED);
                break;
            default:
                setResult(RESULT_OK, new Intent().putExtra("weibo.error", "Weibo could not complete the request")
                        .putExtra("weibo.error_code", -1));
        }
        finish();
    }
}
