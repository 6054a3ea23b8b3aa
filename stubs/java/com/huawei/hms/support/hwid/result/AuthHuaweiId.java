/*
 * Stand-in for Huawei account sign-in: the signed-in account.
 */
package com.huawei.hms.support.hwid.result;

import android.content.Intent;

/**
 * Every getter reads an extra of the answer intent; a missing gender gives -1.
 */
public class AuthHuaweiId {
    private final Intent mAnswer;

    public AuthHuaweiId(Intent answer) {
        mAnswer = answer;
    }

    public String getAuthorizationCode() {
        return mAnswer.getStringExtra("huawei.code");
    }

    public String getOpenId() {
        return mAnswer.getStringExtra("huawei.openid");
    }

    public String getUnionId() {
        return mAnswer.getStringExtra("huawei.unionid");
    }

    public String getDisplayName() {
        return mAnswer.getStringExtra("huawei.display_name");
    }

    public int getGender() {
        return mAnswer.getIntExtra("huawei.gender", -1);
    }

    public String getCountryCode() {
        return mAnswer.getStringExtra("huawei.country_code");
    }

    public String getAvatarUriString() {
        return mAnswer.getStringExtra("huawei.avatar");
    }
}
