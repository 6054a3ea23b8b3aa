/*
 * Stand-in for Twitter Kit: the kit's configuration.
 */
package com.twitter.sdk.android.core;

import android.content.Context;

/**
 * Holds only a context and an auth config.
 */
public class TwitterConfig {
    final Context context;
    final TwitterAuthConfig authConfig;

    private TwitterConfig(Builder builder) {
        context = builder.mContext;
        authConfig = builder.mAuthConfig;
    }

    public static class Builder {
        private final Context mContext;
        private TwitterAuthConfig mAuthConfig;

        public Builder(Context context) {
            mContext = context.getApplicationContext();
        }

        public Builder twitterAuthConfig(TwitterAuthConfig authConfig) {
            mAuthConfig = authConfig;
            return this;
        }

        public TwitterConfig build() {
            return new TwitterConfig(this);
        }
    }
}
