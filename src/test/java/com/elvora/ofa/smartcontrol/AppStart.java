/*
 * Builds and starts MainActivity under Robolectric, prints the URL its Cordova web view loaded and
 * the class of each registered plugin by service name, then runs the activity down to destroy.
 * Nothing is asserted; the output only shows what a start produces.
 */
package com.elvora.ofa.smartcontrol;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The README's start command: starts MainActivity under Robolectric, its host here. */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        System.out.println("Loaded page: " + activity.getAppView().getUrl());
        activity.getAppView().getPlugins().forEach((service, plugin) ->
                System.out.println("Plugin " + service + ": " + plugin.getClass().getName()));
        controller.pause().stop().destroy();
    }
}
