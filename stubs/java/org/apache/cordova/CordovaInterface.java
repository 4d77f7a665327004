// Stand-in for Apache Cordova's CordovaInterface (the framework is not served by the registry):
// what the host gives its plugins.
package org.apache.cordova;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.concurrent.ExecutorService;

public interface CordovaInterface {
    Activity getActivity();

    Context getContext();

    ExecutorService getThreadPool();

    boolean hasPermission(String permission);

    void requestPermissions(CordovaPlugin plugin, int requestCode, String[] permissions);

    void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode);
}
