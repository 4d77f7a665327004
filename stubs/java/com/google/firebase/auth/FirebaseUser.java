// Stand-in for Firebase Authentication's FirebaseUser (see FirebaseAuth): a locally signed-in user
// with its uid, email, provider profiles and an ID token that stays until a forced refresh.
package com.google.firebase.auth;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseUser {
    private final String uid;
    private String email;
    private boolean anonymous;
    private String idToken;
    private final List<UserInfo> providerData = new CopyOnWriteArrayList<>();

    FirebaseUser(String uid, String email, boolean anonymous) {
        this.uid = uid;
        this.email = email;
        this.anonymous = anonymous;
    }

    /** Adds the profile of a provider account (its ID token's values) and makes the user a named one. */
    void addProvider(String providerId, JSONObject account) {
        String name = account.optString("name", null);
        String picture = account.optString("picture", null);
        providerData.add(new UserInfo() {
            public String getProviderId() {
                return providerId;
            }

            public String getDisplayName() {
                return name;
            }

            public Uri getPhotoUrl() {
                return picture == null ? null : Uri.parse(picture);
            }
        });
        if (email == null) {
            email = account.optString("email", null);
        }
        anonymous = false;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    public boolean isAnonymous() {
        return anonymous;
    }

    public List<? extends UserInfo> getProviderData() {
        return providerData;
    }

    public synchronized Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        if (idToken == null || forceRefresh) {
            idToken = UUID.randomUUID().toString();
        }
        return Tasks.forResult(new GetTokenResult(idToken));
    }

    public Task<AuthResult> linkWithCredential(AuthCredential credential) {
        return FirebaseAuth.getInstance().link(this, credential);
    }
}
