/*
 * Stand-in for the Facebook SDK's CallbackManager: it routes an activity result to the callback
 * registered for its request code, and returns false for codes that nothing registered.
 */
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public final class CallbackManager {

    /** Handles the activity result for one request code. */
    public interface Callback {
        void onActivityResult(int resultCode, Intent data);
    }

    public static final class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    private CallbackManager() {
    }

    public void registerCallback(int requestCode, Callback callback) {
        m_callbacks.put(requestCode, callback);
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback callback = m_callbacks.get(requestCode);
        if (callback == null) {
            return false;
        }

        callback.onActivityResult(resultCode, data);
        return true;
    }

    private final Map<Integer, Callback> m_callbacks = new HashMap<Integer, Callback>();
}
