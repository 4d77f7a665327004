// Stand-in for Google Play services' GoogleSignInAccount (the Google sign-in client is not
// served): the account the sign-in screen returned, with its ID token (see GoogleSignInApi).
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

import org.json.JSONObject;

public class GoogleSignInAccount {
    private final JSONObject values;
    private final String idToken;

    GoogleSignInAccount(JSONObject values, String idToken) {
        this.values = values;
        this.idToken = idToken;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getEmail() {
        return values.optString("email", null);
    }

    public String getDisplayName() {
        return values.optString("name", null);
    }

    public Uri getPhotoUrl() {
        return values.has("picture") ? Uri.parse(values.optString("picture")) : null;
    }
}
