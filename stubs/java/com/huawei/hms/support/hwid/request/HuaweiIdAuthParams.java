/*
 * Stand-in for Huawei account sign-in: what a sign-in asks for.
 */
package com.huawei.hms.support.hwid.request;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Holds only an ordered copy of the scope names.
 */
public class HuaweiIdAuthParams {
    public static final HuaweiIdAuthParams DEFAULT_AUTH_REQUEST_PARAM = new HuaweiIdAuthParams(Collections.singleton("profile"));

    final Set<String> scopes;

    HuaweiIdAuthParams(Set<String> scopes) {
        this.scopes = new LinkedHashSet<>(scopes);
    }

    public Set<String> getScopes() {
        return scopes;
    }
}
