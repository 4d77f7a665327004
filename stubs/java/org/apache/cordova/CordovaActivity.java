// Stand-in for Apache Cordova's CordovaActivity (the framework is not served by the registry):
// the host. It reads res/xml/config.xml (the start page and each plugin's service name and
// class), shows the web view, creates and initialises the plugins, and forwards the lifecycle,
// activity results and permission results to them.
package org.apache.cordova;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CordovaActivity extends Activity {
    private static final String TAG = "CordovaActivity";

    protected String launchUrl;
    protected CordovaWebView appView;

    private final Map<String, String> pluginClasses = new LinkedHashMap<>();
    private final ExecutorService threadPool = Executors.newCachedThreadPool();
    private final Map<Integer, Object[]> pending = new HashMap<>();
    private int nextRequestCode = 1000;

    private final CordovaInterface cordovaInterface = new CordovaInterface() {
        public Activity getActivity() {
            return CordovaActivity.this;
        }

        public Context getContext() {
            return CordovaActivity.this;
        }

        public ExecutorService getThreadPool() {
            return threadPool;
        }

        public boolean hasPermission(String permission) {
            return checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        }

        public void requestPermissions(CordovaPlugin plugin, int requestCode, String[] permissions) {
            CordovaActivity.this.requestPermissions(permissions, register(plugin, requestCode));
        }

        public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {
            // Swaps in a fresh code from register, whereas Cordova hands the plugin's own request
            // code to the activity.
            CordovaActivity.this.startActivityForResult(intent, register(command, requestCode));
        }
    };

    private synchronized int register(CordovaPlugin plugin, int requestCode) {
        int code = nextRequestCode++;
        pending.put(code, new Object[]{plugin, requestCode});
        return code;
    }

    private synchronized Object[] take(int code) {
        return pending.remove(code);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadConfig();
    }

    private void loadConfig() {
        int id = getResources().getIdentifier("config", "xml", getPackageName());
        try (XmlResourceParser xml = getResources().getXml(id)) {
            String service = null;
            for (int e = xml.getEventType(); e != XmlPullParser.END_DOCUMENT; e = xml.next()) {
                if (e != XmlPullParser.START_TAG) {
                    continue;
                }
                if (xml.getName().equals("content")) {
                    // Always puts the asset folder in front of src, whereas Cordova's config
                    // parser keeps a src that is already a full URL.
                    launchUrl = "file:///android_asset/www/" + xml.getAttributeValue(null, "src");
                } else if (xml.getName().equals("feature")) {
                    service = xml.getAttributeValue(null, "name");
                } else if (xml.getName().equals("param") && "android-package".equals(xml.getAttributeValue(null, "name"))) {
                    pluginClasses.put(service, xml.getAttributeValue(null, "value"));
                }
            }
        } catch (Exception e) {
            throw new RuntimeException("Cannot read res/xml/config.xml", e);
        }
    }

    public void loadUrl(String url) {
        if (appView == null) {
            appView = new CordovaWebView(this);
            setContentView(appView.getView());
            // Creates every plugin named in config.xml when the first page loads; Cordova creates
            // most plugins lazily on their first call, and at startup only those marked onload.
            for (Map.Entry<String, String> entry : pluginClasses.entrySet()) {
                try {
                    CordovaPlugin plugin = (CordovaPlugin) Class.forName(entry.getValue()).getDeclaredConstructor().newInstance();
                    appView.addPlugin(entry.getKey(), plugin);
                    plugin.initialize(cordovaInterface, appView);
                    Log.i(TAG, "plugin " + entry.getKey() + " created: " + entry.getValue());
                } catch (ReflectiveOperationException e) {
                    Log.e(TAG, "Cannot create plugin " + entry.getValue(), e);
                }
            }
        }
        appView.loadUrl(url);
    }

    public CordovaWebView getAppView() {
        return appView;
    }

    @Override
    protected void onStart() {
        super.onStart();
        for (CordovaPlugin plugin : plugins()) plugin.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Always passes false, unlike Cordova, which passes its KeepRunning setting (true by
        // default).
        for (CordovaPlugin plugin : plugins()) plugin.onResume(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Fixed false here too, where Cordova passes KeepRunning.
        for (CordovaPlugin plugin : plugins()) plugin.onPause(false);
    }

    @Override
    protected void onStop() {
        super.onStop();
        for (CordovaPlugin plugin : plugins()) plugin.onStop();
    }

    @Override
    public void onDestroy() {
        for (CordovaPlugin plugin : plugins()) plugin.onDestroy();
        threadPool.shutdown();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Object[] callback = take(requestCode);
        if (callback != null) {
            ((CordovaPlugin) callback[0]).onActivityResult((Integer) callback[1], resultCode, intent);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Object[] callback = take(requestCode);
        if (callback != null) {
            ((CordovaPlugin) callback[0]).onRequestPermissionResult((Integer) callback[1], permissions, grantResults);
        }
    }

    private Iterable<CordovaPlugin> plugins() {
        return appView == null ? new java.util.ArrayList<>() : appView.getPlugins().values();
    }
}
