/*
 * Inherits all its behavior from WXCallbackActivity and adds no members.
 */
package com.meltavex.passport.wxapi;

import com.meltavex.passport.third.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
