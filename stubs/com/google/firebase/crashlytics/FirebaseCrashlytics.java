// Stand-in for Firebase Crashlytics (a crash-reporting service that can't be had here): it keeps
// the user id and logs what it is handed, under the tag FirebaseCrashlytics.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
    private static final String TAG = "FirebaseCrashlytics";
    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();
    private String userId;

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    public void setUserId(String id) {
        userId = id;
        Log.i(TAG, "setUserId: " + id);
    }

    /**
     * Only logs the throwable, while Crashlytics records it as a non-fatal report.
     */
    public void recordException(Throwable throwable) {
        Log.w(TAG, "recordException (user " + userId + ")", throwable);
    }
}
