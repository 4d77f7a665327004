// Stand-in for Apache Cordova's web view and its bridge (the framework is not served by the
// registry): shows the page in an android WebView, hands the page's exec calls to the plugins by
// service name, and keeps (and logs) every result sent back, per callback id, for a caller to read.
package org.apache.cordova;

import android.content.Context;
import android.util.Log;
import android.webkit.WebView;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CordovaWebView {
    private static final String TAG = "CordovaWebView";
    private final WebView view;
    private final Map<String, CordovaPlugin> plugins = new LinkedHashMap<>();
    private final Map<String, List<PluginResult>> results = new LinkedHashMap<>();

    public CordovaWebView(Context context) {
        view = new WebView(context);
    }

    public WebView getView() {
        return view;
    }

    public void loadUrl(String url) {
        Log.i(TAG, "loadUrl " + url);
        view.loadUrl(url);
    }

    public String getUrl() {
        return view.getUrl();
    }

    void addPlugin(String service, CordovaPlugin plugin) {
        plugins.put(service, plugin);
    }

    public Map<String, CordovaPlugin> getPlugins() {
        return plugins;
    }

    /** The bridge's call from the page: cordova.exec(success, error, service, action, args). */
    public void exec(String service, String action, String callbackId, String arguments) {
        CallbackContext callbackContext = new CallbackContext(callbackId, this);
        CordovaPlugin plugin = plugins.get(service);
        if (plugin == null) {
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.CLASS_NOT_FOUND_EXCEPTION));
            return;
        }
        try {
            if (!plugin.execute(action, new JSONArray(arguments), callbackContext)) {
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.INVALID_ACTION));
            }
        } catch (Exception e) {
            Log.e(TAG, "Uncaught exception from plugin", e);
            callbackContext.error(e.getMessage());
        }
    }

    public void sendPluginResult(PluginResult result, String callbackId) {
        Log.i(TAG, callbackId + " <- " + result);
        synchronized (results) {
            results.computeIfAbsent(callbackId, k -> new ArrayList<>()).add(result);
            results.notifyAll();
        }
    }

    /** Every result sent back so far for the call with this callback id. */
    public List<PluginResult> getResults(String callbackId) {
        synchronized (results) {
            return new ArrayList<>(results.getOrDefault(callbackId, new ArrayList<>()));
        }
    }

    /** Waits up to timeoutMs for the count-th result of a call and returns it, or null. */
    public PluginResult awaitResult(String callbackId, int count, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (results) {
            List<PluginResult> list;
            while ((list = results.get(callbackId)) == null || list.size() < count) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return null;
                }
                results.wait(left);
            }
            return list.get(count - 1);
        }
    }
}
