/*
 * Drives the CDVFirebase plugin through the Cordova web view of a started MainActivity, in the way
 * the bridge call does, and checks the JSON answer to each action. Every test builds a fresh
 * activity and destroys it in stop. Answers are read back from the web view's recorded results for
 * each callback id. The call helper uses the action name as its id and idles the main looper, so
 * answers posted to the main thread are in before they are read. Some actions, such as uploadData,
 * answer from another thread and are awaited with a timeout instead.
 */
package com.elvora.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.elvora.module.Authentication;
import com.elvora.module.fcmmessaging.OFAFirebaseInstanceIDService;
import com.elvora.module.fcmmessaging.OFAFirebaseMessagingService;
import com.elvora.ofa.smartcontrol.MainActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/** The CDVFirebase plugin's actions from the page's bridge call, and the two messaging services. */
@RunWith(RobolectricTestRunner.class)
public class FirebaseTest {
    private ActivityController<MainActivity> controller;
    private CordovaWebView view;

    @Before
    public void start() {
        // setup runs the activity through create, start and resume, so the web view and its
        // plugins exist.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        view = controller.get().getAppView();
    }

    @After
    public void stop() {
        // Runs the rest of the lifecycle, so each test ends with its activity destroyed.
        controller.pause().stop().destroy();
    }

    /** Calls the action with callback id = action, runs the main thread and returns the last answer. */
    private PluginResult call(String action, String args) {
        view.exec("CDVFirebase", action, action, args);
        // Runs everything queued on the main thread, including answers the plugin posts there.
        shadowOf(Looper.getMainLooper()).idle();
        List<PluginResult> results = view.getResults(action);
        // Takes the last answer, because one callback id can collect several results.
        return results.get(results.size() - 1);
    }

    private static String uid() {
        // The uid of Firebase's current user; getCurrentUser is null when no one is signed in, so
        // this is used only after a sign-in.
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    @Test
    public void authenticateAnonymously() throws Exception {
        // Type 5 signs in anonymously; the answer echoes the type and carries the new user's uid.
        JSONObject user = new JSONObject(call("authenticate", "[5]").getMessage());
        assertTrue(user.getBoolean("result"));
        assertEquals(5, user.getInt("signin"));
        assertEquals(uid(), user.getString("userId"));
    }

    @Test
    public void authenticateWithGoogleSignsInTheAccountTheSignInScreenReturns() throws Exception {
        // Type 1 starts the sign-in screen for a result. Its callback id is "google", so its
        // answers are read by index.
        view.exec("CDVFirebase", "authenticate", "google", "[1]");
        ShadowActivity activity = shadowOf(controller.get());
        Intent signIn = activity.getNextStartedActivityForResult().intent;
        // Hands a successful result with the account's id, email and display name back to the
        // activity, as the sign-in screen would.
        activity.receiveResult(signIn, Activity.RESULT_OK, new Intent()
                .putExtra("id", "g-17").putExtra("email", "ann@example.com").putExtra("displayName", "Ann"));
        shadowOf(Looper.getMainLooper()).idle();
        JSONObject user = new JSONObject(view.getResults("google").get(0).getMessage());
        assertTrue(user.getBoolean("result"));
        assertEquals(1, user.getInt("signin"));
        assertEquals("Ann", user.getString("name"));
        assertEquals("ann@example.com", user.getString("email"));
        assertEquals(uid(), user.getString("userId"));

        // A cancelled sign-in (no account in the result) answers the status.
        view.exec("CDVFirebase", "authenticate", "google", "[1]");
        // A cancelled result with no data intent.
        activity.receiveResult(activity.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        user = new JSONObject(view.getResults("google").get(1).getMessage());
        assertFalse(user.getBoolean("result"));
        assertEquals(12501, user.getInt("code"));
    }

    @Test
    public void authenticateWithAnUnknownTypeAnswersAnError() {
        // A sign-in type with no handler answers an ERROR status with a fixed message.
        PluginResult answer = call("authenticate", "[3]");
        assertEquals(PluginResult.Status.ERROR, answer.getStatus());
        assertEquals("Not supported Authentication type", answer.getMessage());
    }

    @Test
    public void logEventReachesAnalytics() {
        assertEquals("{\"result\":true}", call("logEvent", "[\"screen_view\",{\"screen\":\"home\"}]").getMessage());
        // The event name shows up in Robolectric's log under the FirebaseAnalytics tag.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg.contains("screen_view"));
    }

    @Test
    public void setUserPropertyNeedsKeyAndValue() {
        assertEquals(PluginResult.Status.OK, call("setUserProperty", "[\"room\",\"den\"]").getStatus());
        // With one argument, the call is refused with a message about the argument count.
        assertEquals("length less than 2", call("setUserProperty", "[\"room\"]").getMessage());
    }

    @Test
    public void fetchConfigAnswersTheRequestedKeysFromTheDefaults() throws Exception {
        // setDefaults stores the default values; fetchConfig then answers one value for each
        // requested key.
        assertEquals(PluginResult.Status.OK, call("setDefaults", "[{\"newUi\":true,\"beta\":\"false\"}]").getStatus());
        JSONObject config = new JSONObject(call("fetchConfig", "[[\"newUi\",\"beta\",\"unset\"]]").getMessage());
        assertTrue(config.getBoolean("newUi"));
        // The string "false" reads as boolean false, and a key with no default also reads false.
        assertFalse(config.getBoolean("beta"));
        assertFalse(config.getBoolean("unset"));
    }

    @Test
    public void uploadDataAnswersTheFileUrl() throws Exception {
        // uploadData answers from another thread, so the test waits up to 5 s for its first result
        // instead of idling the looper.
        view.exec("CDVFirebase", "uploadData", "upload", "[\"op\",\"The remote is great\"]");
        JSONObject answer = new JSONObject(view.awaitResult("upload", 1, 5000).getMessage());
        assertTrue(answer.getBoolean("result"));
        String path = Uri.parse(answer.getString("fileurl")).getPath();
        // The answered file URL points at a local file that holds the uploaded text as UTF-8.
        assertEquals("The remote is great", new String(Files.readAllBytes(Paths.get(path)), "UTF-8"));
    }

    @Test
    public void sendRateOurAppFeedbackRefusesEmptyText() {
        assertEquals(PluginResult.Status.OK, call("sendRateOurAppFeedback", "[\"Five stars\"]").getStatus());
        // Empty feedback is answered with a message that names FBFeedbackException.
        assertTrue(call("sendRateOurAppFeedback", "[\"\"]").getMessage().contains("FBFeedbackException"));
    }

    @Test
    public void registerAuthChangedStatusReportsTheStoredUserThenEachChangeUntilUnregistered() throws Exception {
        call("authenticate", "[5]");
        String first = uid();
        call("registerAuthChangedStatus", "[]");
        List<PluginResult> heard = view.getResults("registerAuthChangedStatus");
        assertEquals(2, heard.size()); // the stored sign-in, then Firebase's report of the same user
        assertEquals(first, new JSONObject(heard.get(0).getMessage()).getString("userId"));
        assertEquals(first, new JSONObject(heard.get(1).getMessage()).getString("userId"));

        // A new anonymous sign-in replaces the user, so the listener hears a third answer carrying
        // the new uid.
        call("authenticate", "[5]");
        heard = view.getResults("registerAuthChangedStatus");
        assertEquals(3, heard.size());
        assertNotEquals(first, uid());
        assertEquals(uid(), new JSONObject(heard.get(2).getMessage()).getString("userId"));

        // After unregistering, a further sign-in adds no answer to the registration's id.
        view.exec("CDVFirebase", "unregisterAuthChangedStatus", "unregister", "[]");
        call("authenticate", "[5]");
        assertEquals(3, view.getResults("registerAuthChangedStatus").size());
    }

    @Test
    public void registerAuthChangedStatusAfterSignOutReportsNoStoredUser() throws Exception {
        call("authenticate", "[5]");
        // Signing out through Authentication leaves no stored user, so the first answer after
        // registering has result false.
        Authentication.getInstance().signOut();
        call("registerAuthChangedStatus", "[]");
        assertFalse(new JSONObject(view.getResults("registerAuthChangedStatus").get(0).getMessage()).getBoolean("result"));
    }

    @Test
    public void messagingServicePostsTheMessageAsNotification() {
        Bundle message = new Bundle();
        message.putString("gcm.notification.title", "Hello");
        message.putString("gcm.notification.body", "Your remote is ready");
        message.putString("room", "den");
        // The bundle uses the gcm.notification keys for title and body; any other key, such as
        // room, is a data entry.
        Robolectric.setupService(OFAFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(message));
        Context context = controller.get();
        // The test expects the notification to be posted under id 0.
        Notification posted = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        assertEquals("Hello", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Your remote is ready", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Data entries are copied as extras onto the intent that the notification opens.
        assertEquals("den", shadowOf(posted.contentIntent).getSavedIntent().getStringExtra("room"));
        // A tap opens the app.
        assertEquals(new ComponentName(context, MainActivity.class), shadowOf(posted.contentIntent).getSavedIntent().getComponent());
    }

    @Test
    public void instanceIdServiceLogsTheRefreshedToken() {
        // The token is logged under the uei.OFAFBInsIDService tag as the first entry.
        Robolectric.setupService(OFAFirebaseInstanceIDService.class).onTokenRefresh();
        assertEquals("Refreshed token: " + FirebaseInstanceId.getInstance().getToken(),
                ShadowLog.getLogsForTag("uei.OFAFBInsIDService").get(0).msg);
    }
}
