/*
 * Stand-in for Twitter Kit: the kit, initialized once with the app's configuration.
 */
package com.twitter.sdk.android.core;

public class Twitter {
    private static TwitterConfig sConfig;

    public static synchronized void initialize(TwitterConfig config) {
        sConfig = config;
    }
}
