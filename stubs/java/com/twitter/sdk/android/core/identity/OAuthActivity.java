/*
 * Stand-in for Twitter's sign-in screen: it answers at once as the user chooses (ProviderUser:
 * agree, cancel or fail) and returns the answer as its activity result.
 */
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import stub.providers.ProviderAccounts;
import stub.providers.ProviderUser;

public class OAuthActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        switch (ProviderUser.choice) {
            case AGREE:
                String user = ProviderUser.id("twitter");
                setResult(RESULT_OK, new Intent()
                        .putExtra("twitter.token", ProviderAccounts.issue_token(user))
                        .putExtra("twitter.secret", ProviderAccounts.issue_token(user))
                        .putExtra("twitter.user_id", (long) (user.hashCode() & 0x7fffffff) + 1)
                        .putExtra("twitter.screen_name", ProviderUser.name));
                break;
            case CANCEL:
                setResult(RESULT_CANCELED);
                break;
            default:
                setResult(RESULT_OK, new Intent().putExtra("twitter.error", "Twitter could not sign in"));
        }
        finish();
    }
}
