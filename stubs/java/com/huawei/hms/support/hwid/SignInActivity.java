/*
 * Stand-in for the Huawei account sign-in screen: it answers at once as the user chooses
 * (ProviderUser: agree, cancel or fail) and returns the answer as its activity result; an agreed
 * sign-in carries a code that ProviderServer redeems.
 */
package com.huawei.hms.support.hwid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import stub.providers.ProviderAccounts;
import stub.providers.ProviderUser;

public class SignInActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        switch (ProviderUser.choice) {
            case AGREE:
                String user = ProviderUser.id("huawei");
                setResult(RESULT_OK, new Intent()
                        .putExtra("huawei.code", ProviderAccounts.issue_code("huawei"))
                        .putExtra("huawei.openid", user)
                        .putExtra("huawei.unionid", "union-" + user)
                        .putExtra("huawei.display_name", ProviderUser.name)
                        .putExtra("huawei.gender", 0)
                        .putExtra("huawei.country_code", "CN")
                        .putExtra("huawei.avatar", ""));
                break;
            case CANCEL:
                setResult(RESULT_CANCELED, new Intent().putExtra("huawei.status", 2012));
                break;
            default:
                setResult(RESULT_OK, new Intent().putExtra("huawei.status", 2005));
        }
        finish();
    }
}
