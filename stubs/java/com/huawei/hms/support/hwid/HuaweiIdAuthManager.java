/*
 * Stand-in for Huawei account sign-in: the service and the reading of the sign-in screen's result.
 */
package com.huawei.hms.support.hwid;

import android.content.Context;
import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParams;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;
import com.huawei.hms.support.hwid.service.HuaweiIdAuthService;

/**
 * A null intent fails with 2012, a huawei.status extra fails with its code, and anything else
 * succeeds.
 */
public class HuaweiIdAuthManager {
    public static HuaweiIdAuthService getService(Context context, HuaweiIdAuthParams params) {
        return new HuaweiIdAuthService(context, params);
    }

    /** 2012: the user cancelled; 2005: sign-in failed. */
    public static Task<AuthHuaweiId> parseAuthResultFromIntent(Intent data) {
        if (data == null) {
            return Task.failed(new ApiException(2012, "sign in cancelled"));
        }
        if (data.hasExtra("huawei.status")) {
            return Task.failed(new ApiException(data.getIntExtra("huawei.status", 2005), "sign in failed"));
        }
        return Task.succeeded(new AuthHuaweiId(data));
    }
}
