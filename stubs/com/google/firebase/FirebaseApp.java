// Stand-in for Firebase's FirebaseApp (a service that can't be had here): initializeApp only.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp instance;

    /**
     * Ignores the context, while Firebase reads the app's options from it.
     */
    public static FirebaseApp initializeApp(Context context) {
        if (instance == null) {
            instance = new FirebaseApp();
        }
        return instance;
    }
}
