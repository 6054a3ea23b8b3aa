/*
 * Declares the contract for a third-party login and share handler. Callers register listeners,
 * forward their Activity's onActivityResult, then call authorize or shareTo; the two shareTo
 * overloads differ only in taking an image URL or a Bitmap thumbnail.
 */
package com.meltavex.passport.third;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.brirotix.api.ShareType;

public interface IHandlerInterface {
    public void setOnAuthoListener(OnAuthorizeListener listener);

    public void setOnShareListener(OnShareListener listener);

    public void onActivityResult(int requestCode, int resultCode, Intent data);

    public void authorize(Activity activity);

    public void shareTo(Activity activity, String pageUrl, String title, String description, String imageUrl, ShareType shareType);

    public void shareTo(Activity activity, String pageUrl, String title, String description, Bitmap thumb, ShareType shareType);
}
