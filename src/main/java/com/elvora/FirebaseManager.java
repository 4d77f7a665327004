/*
 * Keeps one shared set of Firebase modules (analytics, crash reporting, authentication, remote
 * config), all built from one Context and FirebaseManagerDelegate. getInstance builds the set on
 * its first call and returns that same object afterwards. shutdown shuts each module down and
 * clears the shared instance, so the next getInstance call builds a fresh set.
 */
package com.elvora;

import android.content.Context;

import com.elvora.firebasemanager.Log;
import com.elvora.module.Analytics;
import com.elvora.module.Authentication;
import com.elvora.module.Crashlytics;
import com.elvora.module.RemoteConfig;

public class FirebaseManager {

    private static String TAG = "uei.fb.manager";
     // Singleton instance
    private static FirebaseManager mFirebaseManager = null;

    private Context context;
    private FirebaseManagerDelegate delegate;


    private Analytics mAnalytics;
    private Crashlytics mCrashlytics;
    private Authentication mAuthentication;
    private RemoteConfig mRemoteConfig;

    /**
     * Singleton instance
     * @return FirebaseManager
     */
    public static FirebaseManager getInstance(Context context, FirebaseManagerDelegate delegate){
        // The arguments are used only when no instance exists; a later call with another context
        // or delegate still gets the first manager.
        if (mFirebaseManager == null) {
            mFirebaseManager = new FirebaseManager(context, delegate);
        }
        return mFirebaseManager;
    }

    public void shutdown() {
        // This is cleared before the try, so even if a module shutdown below throws, the next
        // getInstance call still creates a new manager.
        mFirebaseManager = null;
        try {
            context = null;
            delegate = null;
            mAnalytics.shutdown();
            mCrashlytics.shutdown();
            mAuthentication.shutdown();
            mRemoteConfig.shutdown();

            mAnalytics = null;
            mCrashlytics = null;
            mAuthentication = null;
            mRemoteConfig = null;
        } catch(Exception e) {
            // If a module's shutdown throws, the steps after it are skipped and the exception is
            // only logged.
            Log.e(TAG, "FirebaseManager.shutdown: " + e.toString());
        }
        Log.d(TAG, "FirebaseManager.shutdown  ");
    }

    private FirebaseManager(Context context, FirebaseManagerDelegate delegate) {
        this.context = context;
        this.delegate = delegate;
        // Analytics and Authentication come from their own singletons and must be init'd with the
        // context and delegate, while Crashlytics and RemoteConfig are constructed here.
        mAnalytics = Analytics.getInstance();
        mAnalytics.init(context, delegate);
        mCrashlytics = new Crashlytics(context);
        mAuthentication = Authentication.getInstance();
        mAuthentication.init(context, delegate);
        mRemoteConfig = new RemoteConfig(context, delegate);
        Log.d(TAG, "Firebase Manager instantiated.");
    }

    /**
     * The getters return null after shutdown.
     */
    public Analytics getAnalytics()
    {
        return this.mAnalytics;
    }

    public Crashlytics getCrashlytics()
    {
        return this.mCrashlytics;
    }

    public Authentication getAuthentication() {  return this.mAuthentication; }

    public RemoteConfig getRemoteConfig() { return this.mRemoteConfig; }
}
