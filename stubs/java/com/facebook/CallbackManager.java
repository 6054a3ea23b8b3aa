/*
 * Stand-in for the Facebook SDK: hands the Facebook screen's activity result to the callback
 * registered for its request code.
 */
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    /** Registration of the login and share callbacks (the SDK's own use). */
    interface ResultCallback {
        void onResult(int resultCode, Intent data);
    }

    void registerCallback(int requestCode, ResultCallback callback);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                private final Map<Integer, ResultCallback> mCallbacks = new HashMap<>();

                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    ResultCallback callback = mCallbacks.get(requestCode);
                    if (callback == null) {
                        return false;
                    }
                    callback.onResult(resultCode, data);
                    return true;
                }

                @Override
                public void registerCallback(int requestCode, ResultCallback callback) {
                    mCallbacks.put(requestCode, callback);
                }
            };
        }
    }
}
