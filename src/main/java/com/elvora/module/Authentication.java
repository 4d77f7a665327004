/*
 * Manages one app-wide sign-in session with Firebase Authentication, by Google account or
 * anonymously, and reports each outcome to a FirebaseManagerDelegate. init must run first to set
 * the context, delegate and FirebaseAuth handle. Google sign-in also needs initGoogleSignIn, then
 * the intent from signIn, whose result goes to processResultIntent and on to
 * firebaseAuthWithGoogle. Sign-ins finished by firebaseAuthWithGoogle or authenticateAnonymously
 * go to didAuthenticated and are saved in the MyAuthFile preferences.
 * registerAuthStateChangeListener reads those preferences to report the last session at once, and
 * later changes arrive through onAuthStateChanged as didAuthStateChanged calls. Most failures are
 * caught and logged, reaching the delegate as a false result with a message.
 */
package com.elvora.module;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.auth.UserInfo;
import com.elvora.FirebaseManagerDelegate;
import com.elvora.firebasemanager.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Authentication implements FirebaseAuth.AuthStateListener
{
    /**
     * Sign-in type codes, stored under USER_SIGNIN_TYPE both in the JSON given to the delegate and
     * in MyAuthFile. getAuthPrefValue returns -1 when nothing is saved, which matches neither
     * code.
     */
    public final class Constants{
        public final static int GOOGLE_SIGNIN = 1;
        public final static int ANONYMOUS_SIGNIN = 5;

    }

    /**
     * Labels assigned to AuthType; within this class only Google and Anonymous are ever assigned.
     */
    public final class FIRAuthType{
        public final static String Google = "google";
        public final static String Anonymous = "anonymous";
        public final static String Facebook = "facebook";
        public final static String Twitter = "twitter";
        public final static String Github = "github";
        public final static String EmailPassword = "emailPassword";
    }

    private static String TAG = "uei.fb.authentication";
    /**
     * Created eagerly; shutdown sets this to null, so the next getInstance builds a fresh instance
     * with no context or delegate, and init must run again.
     */
    private static Authentication ourInstance = new Authentication();

    public final static String MY_PREFS_NAME = "MyAuthFile";
    /**
     * Last ID token that onAuthStateChanged acted on; a callback carrying the same token is
     * ignored. It is reset when the user becomes null.
     */
    private String currentToken;


    /**
     * Static, so it outlives shutdown. updateUserID loads it from default shared preferences under
     * USER_ID and replaces it with the identifier that Analytics returns.
     */
    public static String FB_User_ID = "";
    /**
     * These keys are used both in the JSON objects sent to the delegate and as preference keys in
     * MyAuthFile, so one name serves both.
     */
    public final static String USER_SIGNIN_TYPE = "signin";

    public final static String USER_GOOGLE_NAME = "name";
    public final static String USER_GOOGLE_PHOTOURL = "photoUrl";

    public final static String USER_FB_USERID = "userId";
    public final static String USER_FB_EMAIL = "email";
    /**
     * Kept in the default shared preferences rather than in MyAuthFile, so the clear in signOut
     * leaves it in place.
     */
    private final String USER_ID = "USER_ID";

    private String AuthType;
    private Context context;
    private FirebaseManagerDelegate delegate;
    private GoogleApiClient googleApiClient;
    private FirebaseAuth mAuth;
    private FirebaseAuth.AuthStateListener mAuthListener;
    private List<String> allowedDomains;


    private Authentication() {
        allowedDomains = new ArrayList<>();
	}

    /**
     * Returns the shared instance, building a new one only after shutdown has cleared it.
     */
    public static Authentication getInstance() {

        if(ourInstance == null){
            ourInstance = new Authentication();
        }

        return ourInstance;

    }


    /**
     * The instance reference is dropped first, then context, delegate and mAuth. If
     * initGoogleSignIn never ran, the disconnect call throws on the null client; the exception is
     * logged and the earlier fields stay cleared.
     */
    public void shutdown() {
        ourInstance = null;
        try {
            this.context = null;
            this.delegate = null;

            this.mAuth = null;
            this.googleApiClient.disconnect();
            this.googleApiClient = null;
        } catch (Exception e) {
            Log.e(TAG, "Authentication.shutdown: " + e.toString());
        }
        Log.d(TAG, "Authentication.shutdown.");
    }

    /**
     * Must precede every other call: the callbacks dereference context and delegate, and
     * authenticateAnonymously and firebaseAuthWithGoogle use mAuth. Registering this object as a
     * state listener is left to registerAuthStateChangeListener.
     */
    public void init(Context context, FirebaseManagerDelegate delegate) {

        this.context = context;
        this.delegate = delegate;

        mAuth = FirebaseAuth.getInstance();

        Log.d(TAG, "Firebase Authentication Manager instantiated.");
    }

    /**
     * Needs init first for the context. The options request an ID token for the app's web client
     * ID, which firebaseAuthWithGoogle later turns into a Firebase credential. If building fails,
     * the error is only logged and googleApiClient keeps its previous value.
     */
    public void initGoogleSignIn() {
        try {
            Log.d(TAG, "initGoogleSignIn called");

            String clientID = getDefaultClientId(context);


            // Configure sign-in to request the user's ID, email address, and basic
            // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(clientID)
                    .requestEmail()
                    .requestProfile()
                    .build();


            // signIn, signOut, onStart, onStop and shutdown all use this client, so it has to
            // exist before any of them.
            googleApiClient = new GoogleApiClient.Builder(context)
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                    .build();
            googleApiClient.connect();
        } catch (Exception e) {
            Log.e(TAG, "initGoogleSignIn: " + e.toString());
        }

    }

    /**
     * Finds the string resource default_web_client_id by name at runtime. If the resource is
     * absent, getIdentifier yields 0, getString throws, and the fallback value is returned after
     * logging.
     */
    private String getDefaultClientId(Context context) {
        try {
            Log.d(TAG, "getDefaultClientId called");
            String packageName = context.getPackageName();
            return context.getString(context.getResources().getIdentifier("default_web_client_id", "string", packageName));
        } catch (Exception e) {
            Log.e(TAG, "getDefaultClientId: " + e.toString());
        }
        return "";
    }

    /**
     * Returns before the result is known; the outcome arrives later through
     * delegate.didAuthenticated. On success the anonymous user's uid is saved with type 5.
     */
    public void authenticateAnonymously() {
        try {
            this.AuthType = FIRAuthType.Anonymous;
            Log.d(TAG, "authenticateAnonymously called");
            mAuth.signInAnonymously()
                    .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(Task<AuthResult> task) {
                            try {
                                Log.d(TAG, "signInAnonymously:onComplete:" + task.isSuccessful());

                                if (task.isSuccessful()) {
                                    Log.w(TAG, "signInAnonymously Authentication Success.");
                                    updateUserID();

                                    JSONObject obj = new JSONObject();

                                    try {
                                        updateUserID();

                                        // Saving type 5 and the uid lets
                                        // registerAuthStateChangeListener report this anonymous
                                        // session the next time it runs.
                                        obj.put(USER_SIGNIN_TYPE, Constants.ANONYMOUS_SIGNIN);
                                        obj.put(USER_FB_USERID, FirebaseAuth.getInstance().getCurrentUser().getUid());


                                        setAuthPrefValue(obj);
                                        // Any exception in this block, including one thrown by the
                                        // delegate, lands in the catch below, which reports
                                        // failure with the exception's message.
                                        delegate.didAuthenticated(true, obj, "signinsuccess");
                                    } catch (Exception ex) {
                                        Log.e(TAG, "authenticateAnonymously: " + ex.toString());
                                        if (delegate != null) {
                                            try {
                                                delegate.didAuthenticated(false, null, ex.getMessage());
                                            }catch (Exception exception)
                                            {
                                                Log.e(TAG, "authenticateAnonymously: " + exception.toString());
                                            }
                                        }
                                    }
                                } else {
                                    Log.w(TAG, "signInAnonymously Authentication failed.");
                                    // If the delegate is null, the resulting exception is caught
                                    // by the outer catch and only logged.
                                    delegate.didAuthenticated(false, null, "Authentication failed.");
                                }
                            } catch (Exception e) {
                                Log.e(TAG, "onComplete: " + e.toString());
                            }
                        }
                    });

        } catch (Exception e) {
            Log.e(TAG, "authenticateAnonymously: " + e.toString());
        }
    }

    /**
     * Reads the stored ID, falling back to the current static value, and passes it with the
     * Firebase uid to Analytics.setUserId. The returned identifier becomes the Crashlytics user
     * identifier and is saved when it changed. With no current user, getUid throws and the whole
     * update is only logged.
     */
    private void updateUserID() {
        Log.d(TAG, "updateUserID called");
        try {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
            FB_User_ID = settings.getString(USER_ID, FB_User_ID);

            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
            String uniqueID = Analytics.getInstance().setUserId(user.getUid(), FB_User_ID);

            com.crashlytics.android.Crashlytics.setUserIdentifier(uniqueID);

            SharedPreferences.Editor editor = settings.edit();

            // Writes only on change. For example, a stored "u1" and a returned "u2" saves "u2" and
            // updates FB_User_ID; a returned "u1" leaves the preferences as they were.
            if (uniqueID.compareTo(FB_User_ID) != 0) {
                editor.putString(USER_ID, uniqueID);
                FB_User_ID = uniqueID;

            }

            editor.apply();
        } catch (Exception e) {
            Log.e(TAG, "Exception : " + e.getStackTrace());
        }

    }


    @Override
    public void onAuthStateChanged(FirebaseAuth firebaseAuth) {
        final FirebaseUser user = firebaseAuth.getCurrentUser();

        if (user != null) {

             try {
                user.getIdToken(false).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                    public void onComplete(Task<GetTokenResult> task) {
                        try {
                            JSONObject obj = new JSONObject();

                            // getResult throws if the token task failed; the outer catch then
                            // reports failure to the delegate.
                            String idToken = task.getResult().getToken();

                            // A null token, or the same token as before, ends the callback
                            // silently, so repeated callbacks within one session produce one
                            // notification.
                            if (idToken != null && !idToken.equals(currentToken)   )
                            {

                                currentToken = idToken;
                            }
                            else
                                return;

                            try {
                                UserInfo profile = null;

                                // Takes the first google.com provider entry, and only for a
                                // non-anonymous user, so an anonymous user never matches here.
                                for (UserInfo userProfile : user.getProviderData()) {
                                    // use the Google provider profile of a non-anonymous user
                                    if ("google.com".equals(userProfile.getProviderId()) && (!user.isAnonymous())) {
                                        profile = userProfile;
                                        break;

                                    }
                                }
                                // Three outcomes. A Google user is saved and reported as type 1.
                                // An anonymous user is reported as type 5 but not saved here. Any
                                // other signed-in user, for example one with no Google provider
                                // entry, is reported as not signed in.
                                if (profile != null) {

                                    obj.put(USER_SIGNIN_TYPE, Constants.GOOGLE_SIGNIN);
                                    obj.put(USER_GOOGLE_NAME, profile.getDisplayName());
                                    obj.put(USER_FB_EMAIL, user.getEmail());
                                    obj.put(USER_FB_USERID, user.getUid());

                                    if (profile.getPhotoUrl() != null) {
                                        // The photo URL goes in as an object; setAuthPrefValue
                                        // reads it back in string form.
                                        obj.put(USER_GOOGLE_PHOTOURL, profile.getPhotoUrl());
                                    }
                                    setAuthPrefValue(obj);
                                    delegate.didAuthStateChanged(true, obj, "AuthStateChangesigninsuccess");
                                    return;
                                } else if (user.isAnonymous()) {

                                    obj.put(USER_SIGNIN_TYPE, Constants.ANONYMOUS_SIGNIN);
                                    obj.put(USER_FB_USERID, user.getUid());
                                    delegate.didAuthStateChanged(true, obj, "AuthStateChange Anonymous signin success");
                                    return;
                                } else {
                                    delegate.didAuthStateChanged(false, null, "Google Sign in required");
                                    return;
                                }

                            } catch (JSONException ex) {
                                Log.e(TAG, "AuthStateChangeException: " + ex.toString());
                                delegate.didAuthStateChanged(false, null, "AuthStateChangeException" + ex.getMessage());
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "AuthStateChangeException: " + e.toString());
                            if (delegate != null) {
                                try {
                                    delegate.didAuthStateChanged(false, null, "AuthStateChangeException" + e.getMessage());
                                } catch (Exception ex) {
                                    Log.e(TAG, "AuthStateChangeException: " + ex.toString());
                                }
                            }
                        }
                    }
                });

            } catch (Exception e) {
                Log.e(TAG, "getIdToken: " + e.toString());
            }

        } else {
             // Clearing the token means the next sign-in is reported even if it carries the same
             // token as before.
             if (currentToken != null) {

                 currentToken = null;
             }
            if (delegate != null) {
            try {
                delegate.didAuthStateChanged(false, null, "AuthStateChange User is null");
            } catch (Exception ex) {
                Log.e(TAG, "AuthStateChangeException: " + ex.toString());
            }
        }
                // User is signed out
        }
    }

    /**
     * Always returns true; failures are only logged. The Firebase sign-out triggers
     * onAuthStateChanged with a null user if the listener is registered. The MyAuthFile
     * preferences are cleared, so registerAuthStateChangeListener reports no old sign-in.
     */
    public boolean signOut() {
        Log.d(TAG, "signOut called");
        try {

            Auth.GoogleSignInApi.signOut(googleApiClient);
            FirebaseAuth.getInstance().signOut();
            // Only MyAuthFile is cleared; the USER_ID entry in default preferences and the static
            // FB_User_ID stay after sign-out.
            context.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE).edit().clear().apply();

        } catch (Exception e) {
            Log.e(TAG, "signOut: " + e.toString());
        }
        return true;
    }

    /**
     * The caller launches the returned intent and hands its result data to processResultIntent.
     * Requires initGoogleSignIn; if building the intent throws, null is returned.
     */
    public Intent signIn() {
        Log.d(TAG, "signIn called");

        try {
            this.AuthType = FIRAuthType.Google;
            return Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
        } catch (Exception e) {
            Log.e(TAG, "signIn: " + e.toString());
        }
        return null;
    }

    /**
     * Exchanges the Google ID token for a Firebase credential, with no access token. The outcome
     * reaches the delegate asynchronously through didAuthenticated, and a success is saved as type
     * 1.
     */
    public void firebaseAuthWithGoogle(final GoogleSignInAccount acct) {
        Log.d(TAG, "firebaseAuthWithGoogle called");
        try {
            final JSONObject obj = new JSONObject();

            AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);

            FirebaseAuth.getInstance().getCurrentUser();
            mAuth.signInWithCredential(credential)
                    .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(Task<AuthResult> task) {
                            try {
                                if (task.isSuccessful()) {
                                    Log.d(TAG, "signInWithCredential:success");
                                    updateUserID();

                                    FirebaseUser user = mAuth.getCurrentUser();
                                    Log.d(TAG, "signInWithCredential:success user:" + user);

                                    // If either the Firebase user or the account is null, the
                                    // delegate gets failure with the message "User is null".
                                    if (user != null & acct != null) {
                                        try {

                                            obj.put(USER_SIGNIN_TYPE, Constants.GOOGLE_SIGNIN);
                                            obj.put(USER_GOOGLE_NAME, acct.getDisplayName());
                                            obj.put(USER_FB_EMAIL, user.getEmail());
                                            obj.put(USER_FB_USERID, user.getUid());

                                            if (acct.getPhotoUrl() != null) {
                                                obj.put(USER_GOOGLE_PHOTOURL, acct.getPhotoUrl());
                                            }

                                            // Saved before the delegate is notified, so a
                                            // registerAuthStateChangeListener call made from the
                                            // delegate already sees the new values.
                                            setAuthPrefValue(obj);
                                            delegate.didAuthenticated(true, obj, "signinsuccess");
                                        } catch (Exception ex) {
                                            Log.e(TAG, "firebaseAuthWithGoogle 1: " +  ex.toString());
                                            delegate.didAuthenticated(false, null, "Exception:1 "+ex.getMessage());
                                        }
                                    }
                                    else
                                    {
                                       delegate.didAuthenticated(false, null, "User is null");
                                    }
                                } else {
                                    Log.w(TAG, "signInWithCredential:failure:" + task.getException());
                                    // The failure message carries the task exception's string
                                    // form, or "null" if there is none.
                                    delegate.didAuthenticated(false, null, "Task Exception:2 "+task.getException());
                                }
                            } catch (Exception e) {
                                Log.e(TAG, "firebaseAuthWithGoogle 3: " + e.toString());
                                if (delegate != null) {
                                    try {
                                        delegate.didAuthenticated(false, null, "Exception:3 " + e.getMessage());
                                    } catch (Exception ex) {
                                        Log.e(TAG, "firebaseAuthWithGoogle: " + ex.toString());
                                    }
                                }
                            }
                        }
                    });
        } catch (Exception e) {
            Log.e(TAG, "firebaseAuthWithGoogle: " + e.toString());
        }
    }

    /**
     * Writes the type first, then the fields for that type; a type other than 1 or 5 stores only
     * the type. For type 1, a missing name, email or uid makes getString throw, and since apply is
     * never reached, nothing at all is saved. Keys this write doesn't touch, such as an earlier
     * Google name, stay in the file.
     */
    private void setAuthPrefValue(JSONObject json) {

        try {
            SharedPreferences preferences = context.getSharedPreferences(MY_PREFS_NAME, context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();


            editor.putInt(USER_SIGNIN_TYPE, json.getInt(USER_SIGNIN_TYPE));

            if (json.getInt(USER_SIGNIN_TYPE) == Constants.GOOGLE_SIGNIN) {

                editor.putString(USER_GOOGLE_NAME, json.getString(USER_GOOGLE_NAME));
                editor.putString(USER_FB_EMAIL, json.getString(USER_FB_EMAIL));
                editor.putString(USER_FB_USERID, json.getString(USER_FB_USERID));

                if (json.has(USER_GOOGLE_PHOTOURL))
                    editor.putString(USER_GOOGLE_PHOTOURL, json.getString(USER_GOOGLE_PHOTOURL));

            } else if (json.getInt(USER_SIGNIN_TYPE) == Constants.ANONYMOUS_SIGNIN) {
                editor.putString(USER_FB_USERID, json.getString(USER_FB_USERID));
            }

            editor.apply();
        } catch (Exception e) {
            Log.e(TAG, "setAuthPrefValue: " + e.toString());
        }

    }


    /**
     * The sign-in type key, matched case-insensitively, is read as an int with default -1; every
     * other key is read as a String with default null. Callers cast the result to the matching
     * type.
     */
    private Object getAuthPrefValue(String key) {
        SharedPreferences prefs = context.getSharedPreferences(MY_PREFS_NAME, context.MODE_PRIVATE);

        if (key.equalsIgnoreCase(USER_SIGNIN_TYPE)) {

            return prefs.getInt(key, -1);
        } else
            return prefs.getString(key, null);


    }

    /**
     * Meant to pair with onStop: it reconnects the client only when it is neither connected nor
     * connecting, and does nothing if initGoogleSignIn never ran.
     */
    public void onStart() {
        Log.d(TAG, "onStart called");
        try {
            if (googleApiClient != null) {
                if (googleApiClient.isConnected() || googleApiClient.isConnecting()) {

                } else
                    googleApiClient.connect();
            }
        } catch (Exception e) {
            Log.e(TAG, "onStart: " + e.toString());
        }

    }

    /**
     * Disconnects only a client that is connected or connecting; onStart reconnects it.
     */
    public void onStop() {
        Log.d(TAG, "onStop called");
        try {
            if (googleApiClient != null) {
                if (googleApiClient.isConnected() || googleApiClient.isConnecting()) {
                    googleApiClient.disconnect();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "onStop: " + e.toString());
        }

    }

    /**
     * data is the result of the intent from signIn. On failure, the delegate gets the status code
     * and message as the error object, or no error object when no result can be read from data.
     */
    public void processResultIntent(Intent data) {
        try {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            Log.d(TAG, "processResultIntent called result.isSuccess: " + result.isSuccess());
            // On success the account goes to firebaseAuthWithGoogle, so the final didAuthenticated
            // call comes later, from that method's callback.
            if (result.isSuccess()) {
                firebaseAuthWithGoogle(result.getSignInAccount());
            } else {
                JSONObject error = new JSONObject();
                try {
                    // If the status message is null, JSONObject.put drops the "message" key,
                    // leaving only "code".
                    error.put("code", result.getStatus().getStatusCode());
                    error.put("message", result.getStatus().getStatusMessage());
                } catch (JSONException e) {
                    Log.e(TAG, "processResultIntent: " + e.toString());
                }

                if (delegate != null) {
                    try {
                        delegate.didAuthenticated(false, error, "signinfailure");
                    } catch (Exception e) {
                        Log.e(TAG, "processResultIntent: " + e.toString());
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "processResultIntent: " + e.toString());
            // This delegate call is not wrapped, so an exception thrown by the delegate here
            // reaches the caller.
            if (delegate != null)
                delegate.didAuthenticated(false, null, "signinfailure");
        }
    }

    /**
     * Registers this object for live changes, then reports the last session saved in MyAuthFile
     * without waiting for Firebase. Because Firebase also calls onAuthStateChanged on
     * registration, the delegate can hear both the saved state and the live one.
     */
    public void registerAuthStateChangeListener() {
        try {

            FirebaseAuth.getInstance().addAuthStateListener(this);
            JSONObject obj;

            // After signOut clears the file, the type reads as -1, so neither branch matches and
            // the delegate is told "sign in required".
            if ((int) getAuthPrefValue(USER_SIGNIN_TYPE) == Constants.GOOGLE_SIGNIN) {
                try {
                    obj = new JSONObject();
                    obj.put(USER_SIGNIN_TYPE, Constants.GOOGLE_SIGNIN);
                    obj.put(USER_GOOGLE_NAME, getAuthPrefValue(USER_GOOGLE_NAME));
                    obj.put(USER_FB_EMAIL, getAuthPrefValue(USER_FB_EMAIL));
                    obj.put(USER_FB_USERID, getAuthPrefValue(USER_FB_USERID));

                    if (getAuthPrefValue(USER_GOOGLE_PHOTOURL) != null)
                        obj.put(USER_GOOGLE_PHOTOURL, getAuthPrefValue(USER_GOOGLE_PHOTOURL));

                    delegate.didAuthStateChanged(true, obj, "signinsuccess");
                } catch (Exception ex) {
                    Log.e(TAG, "registerAuthStateChangeListener Exception:1 : " + ex.toString());
                    if (delegate != null) {
                        try {
                            delegate.didAuthStateChanged(false, null, "Exception:1 " + ex.getMessage());
                        } catch (Exception e) {
                            Log.e(TAG, "registerAuthStateChangeListener: " + e.toString());
                        }
                    }
                }
            } else if ((int) getAuthPrefValue(USER_SIGNIN_TYPE) == Constants.ANONYMOUS_SIGNIN) {
                try {
                    obj = new JSONObject();
                    obj.put(USER_SIGNIN_TYPE, Constants.ANONYMOUS_SIGNIN);
                    // If no uid was saved, getAuthPrefValue returns null, put drops the key, and
                    // the JSON carries only the type.
                    obj.put(USER_FB_USERID, getAuthPrefValue(USER_FB_USERID));
                    delegate.didAuthStateChanged(true, obj, "Anonymous signin success");
                } catch (Exception ex) {
                    Log.e(TAG, "registerAuthStateChangeListener Exception:2 : " + ex.toString());
                    if (delegate != null) {
                        try {
                            delegate.didAuthStateChanged(false, null, "Exception:2 " + ex.getMessage());
                        } catch (Exception e) {
                            Log.e(TAG, "registerAuthStateChangeListener: " + e.toString());
                        }
                    }
                }
            } else {
                if (delegate != null) {
                    try {
                        delegate.didAuthStateChanged(false, null, "sign in required");
                    } catch (Exception e) {
                        Log.e(TAG, "registerAuthStateChangeListener: " + e.toString());
                    }
                }
            }

        } catch (Exception e) {
            Log.e(TAG, "registerAuthStateChangeListener: " + e.toString());
        }
    }


    /**
     * After this call, onAuthStateChanged no longer runs for sign-in or sign-out changes.
     */
    public void unregisterAuthStateChangeListener() {
        try {

            FirebaseAuth.getInstance().removeAuthStateListener(this);

        } catch (Exception e) {
            Log.e(TAG, "unregisterAuthStateChangeListener:failure" + e.getMessage());
        }
    }
}
