/*
 * Empty subclass that takes all its behaviour from WXCallbackActivity and only gives it a class in
 * this package.
 */
package com.meltavex.weex.passport.wxapi;

import com.meltavex.passport.third.WXCallbackActivity;

public class PassportWXEntryActivity extends WXCallbackActivity {
}
