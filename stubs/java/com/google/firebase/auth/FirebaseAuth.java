// Stand-in for Firebase Authentication's FirebaseAuth (the real client needs the product's Firebase
// project and Google's servers): a local sign-in. An anonymous sign-in makes a user with a fresh
// uid; a Google credential makes (or finds again) the user of that Google account from the
// account's values in its ID token; auth state listeners hear each sign-in and sign-out on the
// main thread, and once when they are added.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseAuth {
    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth firebaseAuth);
    }

    private static FirebaseAuth instance;
    private final List<AuthStateListener> listeners = new CopyOnWriteArrayList<>();
    private final Map<String, FirebaseUser> googleUsers = new HashMap<>();
    private FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInAnonymously() {
        return signIn(new FirebaseUser(UUID.randomUUID().toString(), null, true));
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        try {
            JSONObject account = claims(credential);
            FirebaseUser user;
            synchronized (this) {
                user = googleUsers.get(account.getString("sub"));
                if (user == null) {
                    user = new FirebaseUser(UUID.randomUUID().toString(), account.optString("email", null), false);
                    user.addProvider(credential.getProvider(), account);
                    googleUsers.put(account.getString("sub"), user);
                }
            }
            return signIn(user);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    synchronized Task<AuthResult> link(FirebaseUser user, AuthCredential credential) {
        try {
            JSONObject account = claims(credential);
            FirebaseUser owner = googleUsers.get(account.getString("sub"));
            if (owner != null && owner != user) {
                return Tasks.forException(new FirebaseAuthUserCollisionException("This credential is already associated with a different user account."));
            }
            user.addProvider(credential.getProvider(), account);
            googleUsers.put(account.getString("sub"), user);
            return Tasks.forResult(new AuthResult() {});
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    /** The account's values (sub, email, name, picture) that the ID token's middle part carries. */
    private static JSONObject claims(AuthCredential credential) throws Exception {
        String[] parts = credential.getIdToken().split("\\.");
        return new JSONObject(new String(Base64.decode(parts[1], Base64.URL_SAFE), "UTF-8"));
    }

    private Task<AuthResult> signIn(FirebaseUser user) {
        synchronized (this) {
            currentUser = user;
        }
        notifyListeners();
        return Tasks.forResult(new AuthResult() {});
    }

    public void signOut() {
        synchronized (this) {
            currentUser = null;
        }
        notifyListeners();
    }

    public void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
        post(listener);
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    private void notifyListeners() {
        for (AuthStateListener listener : listeners) {
            post(listener);
        }
    }

    private void post(AuthStateListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listeners.contains(listener)) {
                listener.onAuthStateChanged(this);
            }
        });
    }
}
