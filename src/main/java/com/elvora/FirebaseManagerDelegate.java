/*
 * Callbacks that report remote config fetches, sign-in results, auth-state changes and completed
 * work; FirebaseManager hands one implementation to its modules.
 */
package com.elvora;

import java.util.Map;

import org.json.JSONObject;

public interface FirebaseManagerDelegate {


    void fetchedRemoteConfig(Boolean success, Map config);

    void didAuthenticated(boolean success, JSONObject userProperties, String message);

    void didAuthStateChanged(boolean success, JSONObject userProperties, String message);

    void completed(boolean success, Object data, String fileUrl);
}
