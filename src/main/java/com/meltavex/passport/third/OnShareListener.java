package com.meltavex.passport.third;

import com.brirotix.proto.PassportRsp;

/**
 * resp_type tells the source apart. The Facebook handler always passes SHARE_TYPE_FACEBOOK.
 */
public interface OnShareListener {
    public void onSuccess(int resp_type, PassportRsp rsp);

    public void onCancel(int resp_type);

    public void onError(int resp_type, int code, String message);
}
