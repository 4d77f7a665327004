// Stand-in for Firebase Authentication's FirebaseAuthUserCollisionException (see FirebaseAuth):
// a credential that already belongs to another user.
package com.google.firebase.auth;

public class FirebaseAuthUserCollisionException extends Exception {
    FirebaseAuthUserCollisionException(String message) {
        super(message);
    }
}
