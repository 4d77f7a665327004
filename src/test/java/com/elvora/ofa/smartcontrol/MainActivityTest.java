package com.elvora.ofa.smartcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.elvora.firebase.CDVFirebase;

import org.apache.cordova.CordovaPlugin;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startLoadsTheStartPageFromConfig() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        assertEquals("file:///android_asset/www/index.html",
                shadowOf(activity.getAppView().getView()).getLastLoadedUrl());
        CordovaPlugin firebase = activity.getAppView().getPlugins().get("CDVFirebase");
        assertTrue(firebase instanceof CDVFirebase);
        assertSame(activity.getAppView(), firebase.webView);
        // Destroyed so that the plugins' singletons (FirebaseManager) do not outlive this activity.
        controller.pause().stop().destroy();
    }
}
