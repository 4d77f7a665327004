// Stand-in for Apache Cordova's PermissionHelper (the framework is not served by the registry).
package org.apache.cordova;

public class PermissionHelper {
    public static void requestPermissions(CordovaPlugin plugin, int requestCode, String[] permissions) {
        plugin.cordova.requestPermissions(plugin, requestCode, permissions);
    }
}
