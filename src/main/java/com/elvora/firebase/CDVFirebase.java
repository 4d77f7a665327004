/*
 * Connects Cordova JavaScript actions to a FirebaseManager's authentication, analytics,
 * Crashlytics and remote config modules. execute sends each action name to a private handler. Most
 * handlers answer their callback right away. authenticate, fetchConfig, uploadData and
 * registerAuthChangedStatus instead store the callback in a field, and a later
 * FirebaseManagerDelegate method (didAuthenticated, didAuthStateChanged, fetchedRemoteConfig,
 * completed) answers it. initialize must run before any action because it creates firebaseManager,
 * which every handler uses. Each kind of pending callback has one field, so a second call before
 * the first is answered replaces the earlier callback.
 */
package com.elvora.firebase;

import android.content.Intent;
import android.os.Bundle;

import com.elvora.FirebaseManager;
import com.elvora.FirebaseManagerDelegate;
import com.elvora.firebasemanager.Log;
import com.elvora.module.Authentication;
import com.elvora.module.Crashlytics;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cordova Firebase plugin class.
 */
public class CDVFirebase extends CordovaPlugin implements FirebaseManagerDelegate {

    /**
     * Created in initialize and set back to null in onDestroy; every handler and lifecycle method
     * reaches Firebase through it.
     */
    private FirebaseManager firebaseManager = null;
    private CallbackContext callbackContext = null;
    /**
     * Holds fetchConfig's callback until fetchedRemoteConfig answers it once, with success or
     * error, and then clears it.
     */
    private CallbackContext callbackContextRemoteConfig = null;
    /**
     * Holds uploadData's callback; completed answers it once and clears it.
     */
    private CallbackContext  callbackContextUploadFile = null;
    /**
     * Set by each authenticate call and never cleared except in onDestroy, because
     * didAuthenticated keeps it open and may send it more than one result.
     */
    private CallbackContext callbackAuthenticate = null;
    /**
     * Non-null means JavaScript is listening for auth state changes; unregisterAuthChangedStatus
     * uses it as the registered flag.
     */
    private CallbackContext _registerAuthChangedStatusCallback = null;
    private CordovaInterface cordova = null;
    private final String TAG = "uei.CDVFirebase";
    /**
     * Request code passed to startActivityForResult and matched in onActivityResult, so only the
     * Google sign-in activity's result goes to the authentication module.
     */
    private static final int GOOGLE_SIGN_IN = 9001;
    /**
     * Crashlytics tag shared by uploadData and sendRateOurAppFeedback.
     */
    final String FB_RATEMYTAG = "RATE.MY.APP";

    /**
     * Shuts down the Firebase manager and releases all callbacks.
     */
    @Override
    public void onDestroy() {
        // The manager is shut down before its reference is dropped. Pending callbacks are then
        // discarded without an answer, so JavaScript still waiting on them gets no reply.
        firebaseManager.shutdown();
        firebaseManager = null;
        callbackContext = null;
        callbackContextRemoteConfig = null;
        callbackContextUploadFile = null;
        callbackAuthenticate = null;
        _registerAuthChangedStatusCallback = null;
        Log.d(TAG, "Cordova Firebase plugin is closing...");
    }

    /**
     * Initialize the Firebase manager and Google sign-in.
     */
    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        this.cordova = cordova;
        // The plugin passes itself as the delegate, so the manager's asynchronous results come
        // back through the FirebaseManagerDelegate methods below.
        firebaseManager = FirebaseManager.getInstance(cordova.getActivity(), this);
        // Google sign-in is prepared once here, so a later authenticate call of the Google type
        // can get its sign-in intent immediately.
        firebaseManager.getAuthentication().initGoogleSignIn();
        Log.setDEBUG(false);
        Log.d(TAG, "Cordova Firebase plugin initialized...");
    }

    /**
     * Dispatches a JavaScript action to its handler.
     *
     * @return boolean true if the action is supported
     */
    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {

        Log.d(TAG, "execute: "+action);

        // A matched action returns true even when its handler reports an error through the
        // callback. false, which Cordova treats as an unknown action, comes back for unmatched
        // names or when a handler lets an exception escape to this catch.
        try {

            if (action.equals("authenticate")) {
                authenticate(args, callbackContext);
                return true;
            }
            if (action.equals("logEvent")) {
                logEvent(args, callbackContext);
                return true;
            }
            if (action.equals("setUserProperty")) {
                setUserProperty(args, callbackContext);
                return true;
            }
            if (action.equals("setDefaults")) {
                setDefaults(args, callbackContext);
                return true;
            }
            if (action.equals("fetchConfig")) {
                fetchConfig(args, callbackContext);
                return true;
            }
            if (action.equals("uploadData")) {
                uploadData(args, callbackContext);
                return true;
            }
            if (action.equals("sendRateOurAppFeedback")) {
                sendRateOurAppFeedback(args, callbackContext);
                return true;
            }
            if (action.equals("registerAuthChangedStatus")) {
                registerAuthChangedStatus(args, callbackContext);
                return true;
            }
            if (action.equals("unregisterAuthChangedStatus")) {
                unregisterAuthChangedStatus(args, callbackContext);
                return true;
            }

        } catch (Exception e) {
            Log.e(TAG, "execute: "+e.getMessage());
        }
        return false;
    }

    private boolean registerAuthChangedStatus(JSONArray args, CallbackContext callbackContext) throws JSONException {
        Log.d(TAG, "Firebase Command: registerAuthChangedStatus");
        // The callback is stored before the listener is registered, so a state change reported
        // immediately still finds it. Because results are kept open, this one callback receives
        // every change until it is unregistered.
        _registerAuthChangedStatusCallback = callbackContext;
        firebaseManager.getAuthentication().registerAuthStateChangeListener();
        return true;
    }

    private boolean unregisterAuthChangedStatus(JSONArray args, CallbackContext callbackContext) throws JSONException {
        Log.d(TAG, "Firebase Command: unregisterAuthChangedStatus");

        // A second unregister without a register in between does nothing. The field is cleared
        // before the listener is removed, so even if removal throws, no more changes reach
        // JavaScript.
        if(_registerAuthChangedStatusCallback!=null){
            _registerAuthChangedStatusCallback = null;
            try {
                            firebaseManager.getAuthentication().unregisterAuthStateChangeListener();
            }catch(Exception e){
                e.printStackTrace();
                Log.d(TAG, "Firebase Command: unregisterAuthChangedStatus - "+e.toString());
            }
        }

        return true;
    }

    private void authenticate(JSONArray args, CallbackContext callbackContext) {
        Log.d(TAG, "Firebase Command: authenticate");
        try {
            // Only a one-element argument list is handled; any other length returns without
            // answering the callback.
            if (args.length() == 1) {

                // Stored before the type is checked, so didAuthenticated can answer it for both
                // supported types. The unsupported branch answers it directly with an error
                // instead.
                callbackAuthenticate = callbackContext;
                int type = args.getInt(0);
                // 1: Google sign-in, 5: anonymous
                if(type == Authentication.Constants.GOOGLE_SIGNIN){

                    Intent signInIntent = firebaseManager.getAuthentication().signIn();
                    // The Google path is asynchronous. The activity result comes back to
                    // onActivityResult under GOOGLE_SIGN_IN, the intent is handed to the
                    // authentication module, and the outcome then arrives through
                    // didAuthenticated.
                    cordova.startActivityForResult(this, signInIntent, GOOGLE_SIGN_IN);

                }else if(type == Authentication.Constants.ANONYMOUS_SIGNIN){

                    firebaseManager.getAuthentication().authenticateAnonymously();

                }else{
                    callbackContext.error("Not supported Authentication type");
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            callbackContext.error(e.toString());
        }
    }

    private void logEvent(JSONArray args, CallbackContext callbackContext) {
        Log.d(TAG, "Firebase Command: logEvent");
        try {
            String eventName = args.getString(0);
            // getJSONObject throws when the second argument is missing or is not an object, so
            // JavaScript must pass a parameter object, even an empty one, or it gets the error
            // callback.
            JSONObject jsonObjectParams = args.getJSONObject(1);
            // Every parameter value becomes a string in the bundle; for example {"count":3} is
            // logged to analytics as count = "3".
            Bundle bundleParameters = JSONObject2Bundle(jsonObjectParams);

            Log.d(TAG, "Event Name: " + eventName + ", Parameters: " + bundleParameters.toString());

            firebaseManager.getAnalytics().logEvent(eventName, bundleParameters);
            // Crashlytics gets the event name with the raw JSON text of the parameters, not the
            // converted bundle.
            firebaseManager.getCrashlytics().log(eventName, jsonObjectParams.toString());
            JSONObject result = new JSONObject();
            result.put("result", true);

            callbackContext.success(result);

        } catch (Exception e) {
            Log.e(TAG, e.toString());
            callbackContext.error(e.toString());
        }

    }

    private void setUserProperty(JSONArray args, CallbackContext callbackContext) {
        Log.d(TAG, "Firebase Command: setUserProperty");
        try {
            if (args.length() == 2) {
                String key = args.getString(0);
                String value = args.getString(1);
                Log.d(TAG, "Key Name: " + key + ", Value: " + value);
                firebaseManager.getCrashlytics().log(Crashlytics.Log.INFO, key, value);
                // Calls the String overload. If the key or value is empty, it only logs and skips
                // analytics, but the next line still reports success to JavaScript.
                setUserProperty(key, value);
                callbackContext.success();
            } else {
                Log.d(TAG, "Firebase Command: setUserProperty length less than 2");
                callbackContext.error("length less than 2");
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            callbackContext.error(e.toString());
        }
    }

    private void setUserProperty(String key, String value){

        try {
            // An empty key or value skips the analytics call, but the Crashlytics log written by
            // the caller has already happened.
            if (!key.isEmpty() && !value.isEmpty() ) {
                firebaseManager.getAnalytics().setUserProperty(key, value);
            } else {
                Log.d(TAG, "error setUserProperty for :event: " + key + " params :" + value );
            }
        } catch(Exception e) {
            Log.e(TAG, e.toString());
        }
    }


    private void setDefaults(JSONArray args, CallbackContext callbackContext) {
        Log.d(TAG, "Firebase Command: setDefaults");
        try {
            JSONObject jsonObject = args.getJSONObject(0);
            // Unlike JSONObject2Bundle, values keep their JSON types (numbers, booleans, strings,
            // nested objects) when passed as remote config defaults.
            Map map = JSONObject2Map(jsonObject);
            Log.d(TAG, map.toString());
            firebaseManager.getRemoteConfig().setDefaults(map);
            callbackContext.success();
        } catch (Exception e) {
            Log.e("CDVFirebase plugin", e.toString());
            callbackContext.error(e.toString());
        }
    }

    private void fetchConfig(JSONArray args, CallbackContext callbackContext) {
        Log.d(TAG, "Firebase Command: fetchConfig");
        try {
            JSONArray jsonArrayKeys = args.getJSONArray(0);
            // A failure while reading elements is only logged, so the array comes back with null
            // in every slot it did not reach and is still passed to the fetch.
            String[] keys = JSONArray2StringArray(jsonArrayKeys);
            // If reading the key array throws first, this assignment is skipped and the error goes
            // straight to the call's own callback.
            callbackContextRemoteConfig = callbackContext;
            Log.d(TAG, Arrays.toString(keys));
            // The fetched values arrive later through fetchedRemoteConfig, which answers and
            // clears the stored callback.
            firebaseManager.getRemoteConfig().fetchConfigs(keys);

        } catch (Exception e) {
            Log.e(TAG, e.toString());
            callbackContext.error(e.toString());
        }
    }

    private void uploadData(JSONArray args, CallbackContext callbackContext) {
        Log.d(TAG, "Firebase Command: uploadData");
        try {
            // Needs exactly two arguments; any other length returns without answering the
            // callback.
            if (args.length() == 2) {

                String localOperator = args.getString(0);
                String writtenText = args.getString(1);

                // Stored before the upload starts, so completed can find it however soon the
                // result comes back.
                callbackContextUploadFile = callbackContext;
                firebaseManager.getAnalytics().uploadData(localOperator, writtenText);
                //log to crashlytics
                firebaseManager.getCrashlytics().log(FB_RATEMYTAG, localOperator);
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            callbackContextUploadFile.error(e.toString());
        }
    }

    private void sendRateOurAppFeedback(JSONArray args, CallbackContext callbackContext) {
        Log.d(TAG, "Firebase Command: uploadData");
        try {
            if (args.length() == 1) {

                String writtenText = args.getString(0);
                // Unlike uploadData, this answers JavaScript as soon as the analytics call
                // returns; no delegate callback is waited for.
                firebaseManager.getAnalytics().sendRateOurAppFeedback(writtenText);
                //log to crashlytics
                firebaseManager.getCrashlytics().log(FB_RATEMYTAG, writtenText);
                callbackContext.success();
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            callbackContext.error(e.toString());
        }
    }

    /**
     Convert JSONArray to String Array
     @return String Array
     */
    private String[] JSONArray2StringArray(JSONArray jsonArray) {
        Log.d(TAG, "JSONArray2StringArray: " + jsonArray.toString());
        // The array is sized from the input length first, so any element not read because of an
        // exception stays null.
        String[] stringArray = new String[jsonArray.length()];

        try {

            for (int i = 0; i < jsonArray.length(); i++) {
                stringArray[i] = jsonArray.getString(i);
            }
            Log.d(TAG, Arrays.toString(stringArray));
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        return stringArray;
    }

    /**Convert JSONObject to Bundle
     @return Bundle
     */
    private Bundle JSONObject2Bundle(JSONObject jsonObject) {
        Bundle bundle = new Bundle();
        try {

            for (Iterator<String> iter = jsonObject.keys(); iter.hasNext();) {
                String key = iter.next();

                if(key!=null){
                    // getString turns non-string values into text, so true becomes "true". If one
                    // key throws, the loop stops and the bundle keeps only the keys copied before
                    // it.
                    String value = jsonObject.getString(key);
                    Log.d("JSONObject2Bundle", key + " : " + value);
                    bundle.putString(key, value);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }

        return bundle;
    }

    /**
     Convert JSONObject to Map
     @return Map
     */
    private Map JSONObject2Map(JSONObject jsonObject) {
        Map map = new HashMap();
        try {

            for (Iterator<String> iter = jsonObject.keys(); iter.hasNext();) {
                String key = iter.next();
                if(key!=null){
                    // Values are stored as returned by get, with no string conversion, so remote
                    // config sees the original JSON types.
                    map.put(key, jsonObject.get(key));
                }

            }

        } catch (Exception e) {
            android.util.Log.e("CDVFirebase plugin", e.toString());
        }

        return map;
    }

    //FirebaseManagerDelegate-----------------------------------------------------------------
    @Override
    public void didAuthenticated(boolean success, JSONObject user, String message) {

        Log.d(TAG, "didAuthenticated message :"+message);
        JSONObject result = new JSONObject();
        // A user object is reused as the result, so the "result" flag is written into that same
        // object. Without a user, failure yields just {"result":false}.
        if (user != null) {
            result = user;
        }
        try {
            if (success){
                result.put("result", true);
                Log.d(TAG, "didAuthenticated r :"+result.toString());
            } else {
                result.put("result", false);
                Log.d(TAG, "didAuthenticated failed message :"+message);
            }

            if (callbackAuthenticate != null) {
                // Success and failure are both sent with OK status, so JavaScript must read
                // "result" to tell them apart. keepCallback lets the same callback receive later
                // results.
                PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, result);
                pluginResult.setKeepCallback(true);
                callbackAuthenticate.sendPluginResult(pluginResult);
            }
        }catch(Exception e){
            Log.d(TAG, "didAuthenticated Exception :"+e.getMessage());
        }
    }

    @Override
    public void didAuthStateChanged(boolean success, JSONObject user, String message) {

        Log.d(TAG, "didAuthStateChanged message :"+message);
        // Builds the result the same way as didAuthenticated: the user object, if any, plus a
        // "result" flag.
        JSONObject result = new JSONObject();
        if (user != null) {
            result = user;
        }
        try {
                if (success){
                    result.put("result", true);
                    Log.d(TAG, "didAuthStateChanged r :"+result.toString());
                } else {
                    result.put("result", false);
                    Log.d(TAG, "didAuthStateChanged failed message :"+message + " _registerAuthChangedStatusCallback : "+_registerAuthChangedStatusCallback);
                }

                // With no registered listener, the change is logged and dropped.
                if (_registerAuthChangedStatusCallback != null) {
                    PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, result);
                    pluginResult.setKeepCallback(true);
                    _registerAuthChangedStatusCallback.sendPluginResult(pluginResult);
                }
        }catch(Exception e){
            Log.d(TAG, "didAuthStateChanged Exception :"+e.getMessage());
        }
    }

    @Override
    public void fetchedRemoteConfig(Boolean success, Map config) {

        if (config!=null)
            Log.d(TAG, "fetchedRemoteConfig :" + config.toString());

        try {

            // If success is true but config is null, entrySet throws inside the inner try and the
            // stored callback gets the exception text as an error.
            if (success) {
                JSONObject object = new JSONObject();
                    try {
                        Iterator entries = config.entrySet().iterator();
                        while (entries.hasNext()) {
                            Map.Entry entry = (Map.Entry) entries.next();

                            Object key = entry.getKey();
                            Object value = entry.getValue();

                            if(key!=null){
                                // Keys are cast to String. A non-String key throws, and the inner
                                // catch reports an error instead of sending the partly built
                                // object.
                                object.put((String) key, value);
                            }
                        }
                        Log.d(TAG, object.toString());
                        if (callbackContextRemoteConfig != null) {
                            callbackContextRemoteConfig.success(object);
                            // Cleared after answering, so a later fetchedRemoteConfig without a
                            // new fetchConfig does not reach an already answered callback.
                            callbackContextRemoteConfig = null;
                        }

                        } catch (Exception e) {
                            Log.e(TAG, e.toString());
                        if (callbackContextRemoteConfig != null) {
                            callbackContextRemoteConfig.error(e.toString());
                            callbackContextRemoteConfig = null;
                        }
                    }
            } else {
                android.util.Log.e(TAG, "Something went wrong and cannot read RemoteConfig...");
                if (callbackContextRemoteConfig != null) {
                    callbackContextRemoteConfig.error("Something went wrong...");
                    callbackContextRemoteConfig = null;
                }
            }

        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    @Override
    public void completed(boolean success, Object data, String fileUrl) {

        try {
            JSONObject result = new JSONObject();

            // Success is decided by a non-null fileUrl; the success flag is only logged.
            if (fileUrl != null) {
                result.put("result", true);
                result.put("fileurl", fileUrl);
                Log.d(TAG, "success:" + success + " data: " + data+" dataFile:"+fileUrl);
            } else {
                result.put("result", false);
                // Error text is added only when data is present; a null fileUrl with null data
                // sends just {"result":false}.
                if(data!=null)
                result.put("error", data.toString());
                Log.d(TAG, "success error :" + data);
            }

            if (callbackContextUploadFile != null) {
                Log.d(TAG, "result :"+result);
                // Failures are also delivered through success, so JavaScript decides the outcome
                // from "result" and "fileurl". The field is then cleared so only one answer is
                // sent.
                callbackContextUploadFile.success(result);
                callbackContextUploadFile = null;
            }
        }catch(Exception e){
            Log.e(TAG, e.toString());
        }
    }

    @Override
    public void onActivityResult (int requestCode, int resultCode, Intent data){

        // Other request codes are ignored. resultCode is not checked here, so a cancelled sign-in
        // also reaches processResultIntent, which decides the outcome.
        if (requestCode == GOOGLE_SIGN_IN) {
            try {
                firebaseManager.getAuthentication().processResultIntent(data);
            } catch (Exception e) {
                Log.e(TAG, "onActivityResult: "+e.getMessage());
            }
        }
    }

    @Override
    public void onStart(){
        try {
            // Forwards the activity start to the authentication module and only logs exceptions,
            // so a failure there does not escape from the lifecycle call.
            firebaseManager.getAuthentication().onStart();
        } catch (Exception e) {
            Log.e(TAG, "onStart: "+e.getMessage());
        }
    }

    @Override
    public void onStop(){
        try {
            // Forwards the activity stop to the authentication module in the same way, logging any
            // exception instead of rethrowing it.
            firebaseManager.getAuthentication().onStop();
        } catch (Exception e) {
            Log.e(TAG, "onStop: "+e.getMessage());
        }
    }

}
