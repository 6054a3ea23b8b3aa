/*
 * Callback for an authorization attempt: typed success data, cancellation, or error.
 */
package com.meltavex.passport.third;

public interface OnAuthorizeListener<T> {
    void onSuccess(T data);

    void onCancel();

    void onError(int code, String message);
}
