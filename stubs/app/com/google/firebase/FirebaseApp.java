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
        Context applicationContext = context.getApplicationContext();
        if (applicationContext == null) applicationContext = context;
        // A new Application (a new process, or a new test run in the same JVM) replaces the old one.
        if (instance == null || instance.applicationContext != applicationContext) {
            instance = new FirebaseApp(applicationContext);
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
