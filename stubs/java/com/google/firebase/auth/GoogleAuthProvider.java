// Stand-in for Firebase Authentication's GoogleAuthProvider (see FirebaseAuth): makes a credential
// from a Google account's ID token.
package com.google.firebase.auth;

public class GoogleAuthProvider {
    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential("google.com", idToken);
    }
}
