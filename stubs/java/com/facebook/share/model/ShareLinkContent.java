/*
 * Stand-in for the Facebook SDK: a link to share, with a quote.
 */
package com.facebook.share.model;

import android.net.Uri;

/**
 * Carries only a URL and a quote, unlike the SDK's, which also takes a hashtag.
 */
public final class ShareLinkContent extends ShareContent {
    private final String mQuote;

    private ShareLinkContent(Builder builder) {
        super(builder.mContentUrl);
        mQuote = builder.mQuote;
    }

    public String getQuote() {
        return mQuote;
    }

    public static final class Builder {
        private Uri mContentUrl;
        private String mQuote;

        public Builder setContentUrl(Uri contentUrl) {
            mContentUrl = contentUrl;
            return this;
        }

        public Builder setQuote(String quote) {
            mQuote = quote;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(this);
        }
    }
}
