// Stand-in for Google Play services' GoogleSignInApi (the Google sign-in client is not served).
// The sign-in screen is Google's: getSignInIntent asks for it with the client's options, and
// getSignInResultFromIntent reads the chosen account from the result intent that screen returns
// (extras "id", "email", "displayName", "photoUrl"); no account there means the sign-in was
// cancelled. The account's ID token carries its values, as Google's does.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.util.Base64;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

import org.json.JSONObject;

public class GoogleSignInApi {
    private static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    private static final int SIGN_IN_CANCELLED = 12501;

    public Intent getSignInIntent(GoogleApiClient client) {
        GoogleSignInOptions options = client.getOptions(Auth.GOOGLE_SIGN_IN_API);
        return new Intent(ACTION_SIGN_IN)
                .putExtra("serverClientId", options.serverClientId)
                .putExtra("requestEmail", options.email)
                .putExtra("requestProfile", options.profile);
    }

    public void signOut(GoogleApiClient client) {
        android.util.Log.d("GoogleSignInApi", "signed out");
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null || data.getStringExtra("id") == null) {
            return new GoogleSignInResult(null, new Status(SIGN_IN_CANCELLED, "Sign-in cancelled"));
        }
        try {
            JSONObject claims = new JSONObject().put("sub", data.getStringExtra("id"))
                    .put("email", data.getStringExtra("email"))
                    .put("name", data.getStringExtra("displayName"))
                    .put("picture", data.getStringExtra("photoUrl"));
            String idToken = "e30." + Base64.encodeToString(claims.toString().getBytes("UTF-8"),
                    Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING) + ".";
            return new GoogleSignInResult(new GoogleSignInAccount(claims, idToken), Status.RESULT_SUCCESS);
        } catch (Exception e) {
            return new GoogleSignInResult(null, new Status(Status.RESULT_INTERNAL_ERROR.getStatusCode(), e.toString()));
        }
    }
}
