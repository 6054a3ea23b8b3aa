/*
 * Sends the user to post a tweet made of optional text and an optional URL. If the Twitter app is
 * installed, it gets a send intent, with the image attached when one was set; otherwise the
 * browser opens the web tweet intent. The Builder collects the parts, and show chooses the route
 * and starts the activity.
 */
package com.meltavex.passport.third;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.net.URL;

/**
 * Opens a tweet for the user to send: in the Twitter app when it is installed, else on the web.
 */
public class PassportTwitterComposer {
    private static final String TWITTER_PACKAGE = "com.twitter.android";

    public static class Builder {
        private final Context mContext;
        private URL mUrl;
        private String mText;
        private Uri mImage;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder url(URL url) {
            mUrl = url;
            return this;
        }

        public Builder text(String text) {
            mText = text;
            return this;
        }

        public Builder image(Uri image) {
            mImage = image;
            return this;
        }

        public void show() {
            // Joins the text and the URL with a space, and either may be absent. Text "Hi" with
            // URL u gives "Hi u"; a URL alone gets a leading space, which trim removes later.
            String text = (mText == null ? "" : mText) + (mUrl == null ? "" : " " + mUrl);
            Intent intent;
            if (isTwitterInstalled()) {
                intent = new Intent(Intent.ACTION_SEND).setPackage(TWITTER_PACKAGE)
                        .setType(mImage == null ? "text/plain" : "image/*")
                        .putExtra(Intent.EXTRA_TEXT, text.trim());
                if (mImage != null) {
                    intent.putExtra(Intent.EXTRA_STREAM, mImage);
                }
            } else {
                // The web route carries only the text and URL, so an image set on the builder is
                // not sent.
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/intent/tweet?text=" + Uri.encode(text.trim())));
            }
            // Starting an activity from a context that is not an Activity needs
            // FLAG_ACTIVITY_NEW_TASK; otherwise startActivity throws.
            if (!(mContext instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            mContext.startActivity(intent);
        }

        private boolean isTwitterInstalled() {
            try {
                mContext.getPackageManager().getPackageInfo(TWITTER_PACKAGE, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }
    }
}
