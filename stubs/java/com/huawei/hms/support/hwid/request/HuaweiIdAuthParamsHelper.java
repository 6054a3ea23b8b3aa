/*
 * Stand-in for Huawei account sign-in: builds sign-in parameters.
 */
package com.huawei.hms.support.hwid.request;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The setters only add scope names to an ordered copy.
 */
public class HuaweiIdAuthParamsHelper {
    private final Set<String> mScopes;

    public HuaweiIdAuthParamsHelper(HuaweiIdAuthParams params) {
        mScopes = new LinkedHashSet<>(params.scopes);
    }

    public HuaweiIdAuthParamsHelper setMobileNumber() {
        mScopes.add("mobile");
        return this;
    }

    public HuaweiIdAuthParamsHelper setAuthorizationCode() {
        mScopes.add("code");
        return this;
    }

    public HuaweiIdAuthParams createParams() {
        return new HuaweiIdAuthParams(mScopes);
    }
}
