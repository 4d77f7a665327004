/*
 * Wraps the Firebase Remote Config singleton for a delegate. After an optional setDefaults,
 * fetchConfigs asks the server for values, activates them and reads each requested key as a
 * boolean. It passes that map to the delegate's fetchedRemoteConfig, or false and null on failure.
 * The result arrives later on the fetch task's completion listener, which reads the fields at that
 * moment. After shutdown clears the fields, setDefaults does nothing and fetchConfigs only logs
 * the failure from its outer catch.
 */
package com.elvora.module;

import android.content.Context;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.elvora.FirebaseManagerDelegate;
import com.elvora.firebasemanager.Log;

import java.util.HashMap;
import java.util.Map;

public class RemoteConfig {
    private static String TAG = "uei.fb.config";

    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    private Context context;
    private FirebaseManagerDelegate delegate;

    public RemoteConfig(Context context, FirebaseManagerDelegate delegate) {
        this.context = context;
        this.delegate = delegate;
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        Log.d(TAG, "Remote Config Manager instantiated.");
    }

    public void shutdown() {
        this.context = null;
        this.delegate = null;
        this.mFirebaseRemoteConfig = null;
        Log.d(TAG, "RemoteConfig.shutdown.");
    }

    public void setDefaults(Map<String, Object> defaults) {

        if (this.mFirebaseRemoteConfig != null ) {
            try {
                // Defaults are what getValue returns for a key until a fetched value has been
                // activated.
                this.mFirebaseRemoteConfig.setDefaults(defaults);
            } catch (Exception e) {
                Log.e(TAG, "setDefaults:" + e.getMessage());
            }
        }
    }

    public void fetchConfigs(String[] configKeys) {

        Log.d(TAG, "Fetch From Server key: " + configKeys.toString());
        try {
            long cacheExpiration = 1;
            // Developer mode gives a cache age of 0 seconds, so every call goes to the server;
            // otherwise fetch reuses values fetched within the last 600 seconds.
            Boolean developerMode = mFirebaseRemoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled();
            if( developerMode == true) {
                cacheExpiration = 0;
            } else {
                cacheExpiration = 600;
            }
            // The fetch runs asynchronously: this method returns at once and the delegate is told
            // later from onComplete.
            mFirebaseRemoteConfig.fetch(cacheExpiration)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            if (task.isSuccessful()) {
                                Log.d(TAG, "Fetch Succeeded");
                                boolean told = false;
                                try {
                                    // Activation makes the fetched values the ones getValue reads;
                                    // without it the loop below would see the old active values or
                                    // the defaults.
                                    mFirebaseRemoteConfig.activateFetched();
                                    Map<String, Object> qsFlags = new HashMap<>();

                                    // Each key maps to its value read as a boolean; a repeated key
                                    // is read once, so keys a, a, b give a two-entry map.
                                    for (String key : configKeys) {
                                        if (!qsFlags.containsKey(key))
                                            qsFlags.put(key, mFirebaseRemoteConfig.getValue(key).asBoolean());
                                    }
                                    // Exceptions from activation or from reading a value are
                                    // logged, and the delegate then hears false; one thrown by the
                                    // delegate itself is only logged.
                                    told = true;
                                    delegate.fetchedRemoteConfig(true, qsFlags);
                                    
                                } catch (Exception e) {
                                    Log.e(TAG, "Fetch error:"+ e.getMessage()); 
                                    if (!told) try {
                                        delegate.fetchedRemoteConfig(false, null);
                                    } catch (Exception ex) {
                                        Log.e(TAG, "Fetch error:"+ ex.getMessage());
                                    }
                                }                                
                            } else {
                                Log.d(TAG, "Fetch failed");
                                try {
                                    delegate.fetchedRemoteConfig(false, null);
                                } catch (Exception e) {
                                    Log.e(TAG, "Fetch failed:"+ e.getMessage());    
                                }
                            }
                        }
                    });
        } catch (Exception e) {
            // Only failures before the listener is attached land here, such as reading the config
            // settings; the delegate is not told.
            Log.e(TAG, "fetchConfigs:"+ e.getMessage());    
        }
    }
}
