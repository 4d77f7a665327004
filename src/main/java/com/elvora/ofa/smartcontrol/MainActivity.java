/*
 * Cordova host activity: after Cordova's own onCreate setup, it loads the configured launchUrl
 * into the web view.
 */
package com.elvora.ofa.smartcontrol;

import android.os.Bundle;

import org.apache.cordova.CordovaActivity;

public class MainActivity extends CordovaActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        loadUrl(launchUrl);
    }
}
