/*
 * Wraps the Crashlytics SDK. The constructor starts Fabric with the Crashlytics kit in debuggable
 * mode, and the methods forward custom keys, user details, exceptions and log lines to the SDK's
 * static calls. A null key is replaced by TAG, and null user details are ignored.
 */
package com.elvora.module;

import android.content.Context;

import io.fabric.sdk.android.Fabric;

public class Crashlytics {

    private static String TAG = "UEI.FB.CRASHLYTICS";
    private Context context;

    /**
     * Initializes Fabric on each construction; the static Crashlytics calls made by the other
     * methods depend on this having run.
     */
    public Crashlytics(Context context) {

        this.context = context;
        Fabric.with(new Fabric.Builder(context)
                .kits(new com.crashlytics.android.Crashlytics())
                .debuggable(true)// Enables Crashlytics debugger
                .build());
        com.elvora.firebasemanager.Log.d(TAG, "Crashlytics Manager instantiated.");
    }

    public void shutdown() {
        this.context = null;
        com.elvora.firebasemanager.Log.d(TAG, "Crashlytics.shutdown.");
    }



    /**
     * Writes only to the module's local log; nothing is sent to Crashlytics.
     */
    public void logcat(int priority, String tag, String message) {
        com.elvora.firebasemanager.Log.d(TAG, Integer.toString(priority) + " " + tag + " " + message);
    }


    /**
     * This nested enum shadows the name Log inside the class, which is why the module logger is
     * written out in full everywhere in this file.
     */
    public enum Log {
        DEBUG(android.util.Log.DEBUG),
        ERROR(android.util.Log.ERROR),
        INFO(android.util.Log.INFO);

        int priority;

        Log(int priority) {
            this.priority = priority;
        }

        int getPriority() {
            return priority;
        }
    }

    /**
     * Stores the message under the single key TAG, so each call overwrites the value left by the
     * previous one.
     */
    public void log(String msg) {
        com.elvora.firebasemanager.Log.d(TAG, msg);
        com.crashlytics.android.Crashlytics.setString(TAG, msg);
    }

    /**
     * A null key stores the value under TAG instead.
     */
    public void log(String key, boolean value) {

        if (key != null )
            com.crashlytics.android.Crashlytics.setBool(key, value);
        else
            com.crashlytics.android.Crashlytics.setBool(TAG, value);

    }

    public void log(String key, String value) {

        if (key != null )
            com.crashlytics.android.Crashlytics.setString(key, value);
        else
            com.crashlytics.android.Crashlytics.setString(TAG, value);

    }

    public void log(String key, int value) {

        if (key != null )
            com.crashlytics.android.Crashlytics.setInt(key, value);
        else
            com.crashlytics.android.Crashlytics.setInt(TAG, value);

    }

    public void log(String key, Double value) {

        if (key != null )
            com.crashlytics.android.Crashlytics.setDouble(key, value);
        else
            com.crashlytics.android.Crashlytics.setDouble(TAG, value);

    }

    /**
     * Null values are skipped, leaving any earlier user name in place; the identifier and email
     * setters below work the same way.
     */
    public void setUserName(String userName)
    {
        if (userName != null )
            com.crashlytics.android.Crashlytics.setUserName(userName);


    }

    public void setUserIdentifier(String userIdentifier)
    {
        if (userIdentifier != null )
            com.crashlytics.android.Crashlytics.setUserIdentifier(userIdentifier);


    }

    public void setUserEmail(String userEmail)
    {
        if (userEmail != null )
            com.crashlytics.android.Crashlytics.setUserEmail(userEmail);


    }

    public void logException(Throwable throwable){
        com.crashlytics.android.Crashlytics.logException(throwable);
    }

    /**
     * Passes the enum's Android priority, such as android.util.Log.ERROR for ERROR, with the tag
     * and message to the Crashlytics log.
     */
    public void log(Log logLevel, String tag, String msg) {
        com.crashlytics.android.Crashlytics.log(logLevel.getPriority(), tag, msg);
    }
}
