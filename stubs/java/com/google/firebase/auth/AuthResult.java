// Stand-in for Firebase Authentication's AuthResult (see FirebaseAuth): the result of a sign-in
// task; its callers read only whether the task succeeded.
package com.google.firebase.auth;

public interface AuthResult {
}
