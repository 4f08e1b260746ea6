// Stand-in for Firebase (sign-in service): the default app, which holds the application context.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

    private static FirebaseApp sDefault;
    private final Context mContext;

    private FirebaseApp(Context context) {
        mContext = context;
    }

    /** Creates the default app for this application (once) and returns it. */
    public static synchronized FirebaseApp initializeApp(Context context) {
        Context app = context.getApplicationContext();
        if (sDefault == null || sDefault.mContext != app) {
            sDefault = new FirebaseApp(app);
        }
        return sDefault;
    }

    /** Used by FirebaseInstanceId; throws IllegalStateException before initializeApp. */
    public static synchronized FirebaseApp getInstance() {
        if (sDefault == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized");
        }
        return sDefault;
    }

    public Context getApplicationContext() {
        return mContext;
    }
}
