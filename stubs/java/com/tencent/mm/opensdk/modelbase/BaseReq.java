/*
 * Stand-in for the WeChat OpenSDK (a sign-in and share service): a request to the WeChat app.
 */
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
    public String transaction;

    public abstract int getType();

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{transaction=" + transaction + "}";
    }
}
