/* Stand-in for Firebase (com.google.firebase.FirebaseApp), not the real library: holds the application
 * Context the other Firebase stand-ins need. The stand-in services and FirebaseAnalytics.getInstance(Context)
 * initialise it, so it is set whenever Firebase code of the app runs. */
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

    private static FirebaseApp instance;

    private final Context applicationContext;

    private FirebaseApp(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        Context app = context.getApplicationContext();
        if (app == null) app = context;
        // A new Application (a new process, or a new test run in the same JVM) replaces the old one.
        if (instance == null || instance.applicationContext != app) {
            instance = new FirebaseApp(app);
        }
        return instance;
    }

    public static synchronized FirebaseApp getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process");
        }
        return instance;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }
}
