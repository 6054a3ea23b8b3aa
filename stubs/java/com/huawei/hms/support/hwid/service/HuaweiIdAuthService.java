/*
 * Stand-in for Huawei account sign-in: the sign-in screen (SignInActivity) and revoking the app's
 * authorization.
 */
package com.huawei.hms.support.hwid.service;

import android.content.Context;
import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.hwid.SignInActivity;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParams;

import java.util.ArrayList;

import stub.providers.ProviderUser;

/**
 * cancelAuthorization fails with 2005 only when ProviderUser.choice is FAIL, and otherwise
 * succeeds at once without revoking anything.
 */
public class HuaweiIdAuthService {
    private final Context mContext;
    private final HuaweiIdAuthParams mParams;

    public HuaweiIdAuthService(Context context, HuaweiIdAuthParams params) {
        mContext = context;
        mParams = params;
    }

    public Intent getSignInIntent() {
        return new Intent(mContext, SignInActivity.class)
                .putStringArrayListExtra("huawei.scopes", new ArrayList<>(mParams.getScopes()));
    }

    public Task<Void> cancelAuthorization() {
        if (ProviderUser.choice == ProviderUser.Choice.FAIL) {
            return Task.failed(new ApiException(2005, "network error"));
        }
        return Task.succeeded(null);
    }
}
