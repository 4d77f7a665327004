package com.elvora;

import java.util.Map;

import org.json.JSONObject;

/**
 * Receives callbacks from the modules: a success flag plus data or error text.
 */
public interface FirebaseManagerDelegate {


    void fetchedRemoteConfig(Boolean success, Map config);

    void didAuthenticated(boolean success, JSONObject userProperties, String error);

    void didAuthStateChanged(boolean success, JSONObject userProperties, String error);

    void completed(boolean success, Object data, String error);
}
