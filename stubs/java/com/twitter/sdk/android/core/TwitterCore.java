/*
 * Stand-in for Twitter Kit: keeps the active session.
 */
package com.twitter.sdk.android.core;

/**
 * Sessions stay in memory only; the kit itself persists them across restarts.
 */
public class TwitterCore {
    private static final TwitterCore sInstance = new TwitterCore();
    private final SessionManager mSessionManager = new SessionManager();

    public static TwitterCore getInstance() {
        return sInstance;
    }

    public SessionManager getSessionManager() {
        return mSessionManager;
    }

    public static class SessionManager {
        private TwitterSession mActive;

        public synchronized TwitterSession getActiveSession() {
            return mActive;
        }

        public synchronized void setActiveSession(TwitterSession session) {
            mActive = session;
        }

        public synchronized void clearActiveSession() {
            mActive = null;
        }
    }
}
