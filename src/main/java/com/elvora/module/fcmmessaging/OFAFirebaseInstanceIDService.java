/*
 * Logs the Firebase instance ID token at debug level each time onTokenRefresh is called; the token
 * string is only logged, not stored or sent anywhere.
 */
package com.elvora.module.fcmmessaging;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class OFAFirebaseInstanceIDService extends FirebaseInstanceIdService
{
    @Override
    public void onTokenRefresh ()
    {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance ().getToken ();
        Log.d ( "uei.OFAFBInsIDService", "Refreshed token: " + refreshedToken );
    }
}
