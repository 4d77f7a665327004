package com.elvora.module;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.elvora.FirebaseManagerDelegate;
import com.elvora.fbexception.FBFeedbackException;
import com.elvora.firebasemanager.Log;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Singleton that hands events, user properties and the user id on to Firebase Analytics, and
 * keeps uploaded text as files whose url it reports through the delegate's completed.
 */
public class Analytics {

    private static String TAG = "uei.fb.analytics";
    private static Analytics ourInstance;
    private final static String FB_RATE_EVENT = "rate_our_app_feedback";

    private Context context;
    private FirebaseManagerDelegate delegate;
    private FirebaseAnalytics mFirebaseAnalytics;

    public static Analytics getInstance() {
        if (ourInstance == null) {
            ourInstance = new Analytics();
        }
        return ourInstance;
    }

    public void init(Context context, FirebaseManagerDelegate delegate) {
        this.context = context;
        this.delegate = delegate;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Log.d(TAG, "Firebase Analytics Manager instantiated.");
    }

    public void shutdown() {
        ourInstance = null;
        this.context = null;
        this.delegate = null;
        this.mFirebaseAnalytics = null;
        Log.d(TAG, "Analytics.shutdown.");
    }

    public void logEvent(String eventName, Bundle params) {
        mFirebaseAnalytics.logEvent(eventName, params);
    }

    public void setUserProperty(String key, String value) {
        mFirebaseAnalytics.setUserProperty(key, value);
    }

    /**
     * The id already stored (storedId) stays; with none stored, the Firebase uid becomes the id.
     * Returns the id now in use, which the caller stores.
     */
    public String setUserId(String firebaseUid, String storedId) {
        String id = storedId != null && !storedId.isEmpty() ? storedId : (firebaseUid != null ? firebaseUid : "");
        mFirebaseAnalytics.setUserId(id);
        return id;
    }

    /**
     * Writes the text to a new file under the app's files/uploads on its own thread, then answers
     * completed(true, file name, file url), or completed(false, error, null).
     */
    public void uploadData(final String localOperator, final String text) {
        final Context context = this.context;
        final FirebaseManagerDelegate delegate = this.delegate;
        new Thread(() -> {
            try {
                File dir = new File(context.getFilesDir(), "uploads");
                dir.mkdirs();
                File file = new File(dir, localOperator + "_" + System.currentTimeMillis() + ".txt");
                try (OutputStream out = new FileOutputStream(file)) {
                    out.write(text.getBytes(StandardCharsets.UTF_8));
                }
                Log.d(TAG, "uploadData: " + file);
                delegate.completed(true, file.getName(), Uri.fromFile(file).toString());
            } catch (Exception e) {
                Log.e(TAG, "uploadData: " + e.toString());
                delegate.completed(false, e.toString(), null);
            }
        }).start();
    }

    /**
     * Logs the feedback text as an analytics event. Empty feedback is refused.
     */
    public void sendRateOurAppFeedback(String text) throws FBFeedbackException {
        if (text == null || text.isEmpty()) {
            throw new FBFeedbackException("Feedback text is empty");
        }
        Bundle params = new Bundle();
        params.putString("feedback", text);
        mFirebaseAnalytics.logEvent(FB_RATE_EVENT, params);
    }
}
