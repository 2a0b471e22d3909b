/*
 * Shared helpers for Robolectric tests. startServer runs a stub BookingServer on the port of the
 * app's ws_baseURL, so the app's requests reach it. start builds activities and records their
 * controllers, and tearDown destroys them before stopping the server, so every test that starts a
 * server should end with tearDown. Server answers come back on other threads and are delivered
 * through the paused main looper, so waitUntil and settle alternate idling that looper with short
 * sleeps. loginToMain chains the helpers: it fills the login form, waits for the intent that
 * LoginActivity starts, then starts MainActivity with that intent.
 */
package com.renlalin.evoiture_appli_android.evoiture;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import com.renlalin.evoiture_appli_android.evoiture.activity.LoginActivity;
import com.renlalin.evoiture_appli_android.evoiture.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.BookingServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Helpers of the app's tests: the stub booking server on the port of ws_baseURL, waiting for
 * Volley's answers on the main looper, and logging in through the login screen.
 */
public final class AppTestSupport {

    /**
     * These are the credentials loginToMain() submits, and the tests reach MainActivity with them.
     */
    public static final String USER = "jean.dupont";
    public static final String PASSWORD = "secret1";

    /**
     * Set by startServer and cleared by tearDown or stopServer, so there is at most one stub
     * server between those calls.
     */
    private static BookingServer sServer;
    /**
     * Every controller made by start is recorded here, so tearDown can pause, stop and destroy
     * each activity.
     */
    private static final List<ActivityController<?>> sControllers = new ArrayList<>();

    private AppTestSupport() {
    }

    public static String baseUrl() {
        return RuntimeEnvironment.getApplication().getString(R.string.ws_baseURL);
    }

    public static void startServer() throws Exception {
        sServer = new BookingServer();
        // Uri.getPort() returns -1 when the URL names no port, so ws_baseURL has to include one.
        sServer.start(Uri.parse(baseUrl()).getPort());
    }

    /** Stops the activities the test started, then the server. */
    public static void tearDown() {
        try {
            // The first idle runs callbacks that are still queued before the activities are
            // destroyed; the second runs anything the destroy steps posted.
            idle();
            for (ActivityController<?> controller : sControllers) {
                controller.pause().stop().destroy();
            }
            idle();
        } finally {
            // This runs in finally, so the controller list and the server are reset even if
            // destroying an activity throws, and the next test starts clean.
            sControllers.clear();
            // The check skips a server that stopServer has already stopped during the test.
            if (sServer != null) {
                sServer.stop();
                sServer = null;
            }
        }
    }

    public static <T extends Activity> T start(Class<T> activityClass, Intent intent) {
        // setup() takes the activity through create, start, post-create, resume and visible before
        // the test sees it.
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
        sControllers.add(controller);
        idle();
        return controller.get();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for 10 seconds at most. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        // The deadline is 10000 ms from the first call.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // The looper is idled before each check, so answers delivered since the last pass
            // count. The condition is tested before the deadline, so a condition that becomes true
            // on the last pass still passes.
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("Timed out waiting for " + what);
            }
            try {
                // A 20 ms pause gives server threads time to answer and post their results to the
                // looper.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the requests already sent come back. */
    public static void settle() {
        // Unlike waitUntil, this always spends the full 500 ms, roughly 25 rounds of idling and
        // sleeping. It suits checks where the expected result is that nothing changes.
        long end = System.currentTimeMillis() + 500;
        while (System.currentTimeMillis() < end) {
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static AlertDialog waitForDialog(String message) {
        waitUntil("a dialog saying " + message, () -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // The message is compared as a String, because getMessage() returns a CharSequence.
            return dialog != null && dialog.isShowing() && message.equals(String.valueOf(shadowOf(dialog).getMessage()));
        });
        // The latest dialog is read again after the wait; it is the one that matched on the last
        // check.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Types the credentials in the login form and validates it. */
    public static void submitLogin(LoginActivity activity, String login, String password) {
        ((EditText) activity.findViewById(R.id.login_et)).setText(login);
        ((EditText) activity.findViewById(R.id.password_et)).setText(password);
        // performClick runs the click listener straight away; the login answer only arrives later,
        // through the looper.
        activity.findViewById(R.id.validate_btn).performClick();
    }

    public static void stopServer() {
        // This stops the server in the middle of a test so later requests fail. It needs a running
        // server. Setting the field to null makes tearDown skip it.
        sServer.stop();
        sServer = null;
    }

    /** Logs the sample user in from the launcher activity and opens MainActivity as it asks. */
    public static MainActivity loginToMain() {
        return loginToMain(USER, PASSWORD);
    }

    public static MainActivity loginToMain(String user, String password) {
        // A null intent lets Robolectric build the launch intent for LoginActivity.
        LoginActivity login = start(LoginActivity.class, null);
        submitLogin(login, user, password);
        // peekNextStartedActivity looks without consuming the intent, so the wait can poll;
        // getNextStartedActivity below then takes it.
        waitUntil("MainActivity to be started", () -> shadowOf(login).peekNextStartedActivity() != null);
        Intent intent = shadowOf(login).getNextStartedActivity();
        // The intent must name an explicit component before it is reused to start MainActivity.
        assertNotNull(intent.getComponent());
        return start(MainActivity.class, intent);
    }
}
