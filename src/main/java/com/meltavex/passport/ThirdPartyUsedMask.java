/*
 * Lists five third-party providers as constants; declaration order fixes each constant's ordinal.
 */
package com.meltavex.passport;

public enum ThirdPartyUsedMask {
    THIRD_PARTY_USED_MASK_BIT_WECHAT,
    THIRD_PARTY_USED_MASK_BIT_FACEBOOK,
    THIRD_PARTY_USED_MASK_BIT_TWITTER,
    THIRD_PARTY_USED_MASK_BIT_WEIBO,
    THIRD_PARTY_USED_MASK_BIT_HUAWEI,
}
