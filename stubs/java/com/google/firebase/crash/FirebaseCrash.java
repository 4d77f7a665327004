// Stand-in for Firebase Crash Reporting's FirebaseCrash (the real client needs the product's
// Firebase project and Google's servers): its log lines go to the device log.
package com.google.firebase.crash;

import android.util.Log;

public class FirebaseCrash {
    public static void log(String message) {
        Log.i("FirebaseCrash", message);
    }
}
