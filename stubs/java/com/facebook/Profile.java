/*
 * Stand-in for the Facebook SDK: the signed-in user's public profile.
 */
package com.facebook;

public final class Profile {
    private static Profile sCurrent;
    private final String mName;

    public Profile(String name) {
        mName = name;
    }

    public static synchronized Profile getCurrentProfile() {
        return sCurrent;
    }

    public static synchronized void setCurrentProfile(Profile profile) {
        sCurrent = profile;
    }

    public String getName() {
        return mName;
    }
}
