/*
 * Drives the login screen end to end under Robolectric, with the AppTestSupport helpers starting
 * activities, submitting the form and waiting on background work. Some tests run without a server,
 * so that any request fails. Others use the shared test server from startServer, or a small local
 * server bound to the same port. The assertions cover the form's filled values, the field and
 * button looks, validation before any request, the outcomes for wrong, good and failing answers,
 * cookie transfer to the web view, the saving or removal of credentials, and the
 * forgotten-password web view. tearDown runs after each test to reset the shared state.
 */
package com.renlalin.evoiture_appli_android.evoiture;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.renlalin.evoiture_appli_android.evoiture.activity.LoginActivity;
import com.renlalin.evoiture_appli_android.evoiture.activity.MainActivity;
import com.renlalin.evoiture_appli_android.evoiture.fragment.HybridWebviewFragment;
import com.renlalin.evoiture_appli_android.evoiture.fragment.LoginFragment;
import com.solsafen.bkdroid.util.SharedPreferenceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import com.sun.net.httpserver.HttpServer;

import java.net.CookieHandler;
import java.net.HttpCookie;
import java.net.InetSocketAddress;
import java.net.URI;

import static com.renlalin.evoiture_appli_android.evoiture.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {

    @After
    public void after() {
        tearDown();
    }

    /**
     * The same store that tests seed before an activity starts and read back after a login.
     */
    private static SharedPreferences prefs() {
        return SharedPreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * Assumes the view's background is a ColorDrawable; any other drawable throws
     * ClassCastException.
     */
    private static int color(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    /**
     * Returns the drawable resource id the background came from, which lets the tests tell
     * bg_login from bg_invalid_login.
     */
    private static int background(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    @Test
    public void launcherActivityShowsTheLoginForm() {
        LoginActivity activity = start(LoginActivity.class, null);

        // The app's static instance is the application object that Robolectric created from the
        // manifest.
        assertSame(RuntimeEnvironment.getApplication(), EVoitureApplication.getInstance());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof LoginFragment);
        assertTrue(activity.findViewById(R.id.login_et).isShown());
        assertTrue(activity.findViewById(R.id.password_et).isShown());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.logout_btn).getVisibility());
    }

    @Test
    public void savedCredentialsFillTheFormAndTheButtonTurnsBlueWithBothFields() {
        // The fields are filled even though save_credentials is false.
        prefs().edit().putString("login", "jean.dupont").putString("password", "secret1")
                .putBoolean("save_credentials", false).commit();
        LoginActivity activity = start(LoginActivity.class, null);

        EditText login = activity.findViewById(R.id.login_et);
        EditText password = activity.findViewById(R.id.password_et);
        assertEquals("jean.dupont", login.getText().toString());
        assertEquals("secret1", password.getText().toString());
        assertFalse(((CheckBox) activity.findViewById(R.id.save_login_cb)).isChecked());
        int blue = activity.getResources().getColor(R.color.app_blue);
        assertEquals(blue, color(activity.findViewById(R.id.validate_btn)));

        // The button colour follows both fields: emptying one greys the button, and a single
        // character in it turns it blue again.
        password.setText("");
        assertEquals(activity.getResources().getColor(R.color.app_white_40), color(activity.findViewById(R.id.validate_btn)));
        password.setText("x");
        assertEquals(blue, color(activity.findViewById(R.id.validate_btn)));
    }

    @Test
    public void malformedLoginOrShortPasswordIsRefusedWithoutARequest() {
        // No server: a request sent would end on the generic error popup.
        LoginActivity activity = start(LoginActivity.class, null);

        // A login without the expected form, together with a three-character password: both fields
        // are cleared and both are marked.
        submitLogin(activity, "jeandupont", "abc");
        settle();
        assertEquals("", ((EditText) activity.findViewById(R.id.login_et)).getText().toString());
        assertEquals("", ((EditText) activity.findViewById(R.id.password_et)).getText().toString());
        assertEquals(R.drawable.bg_invalid_login, background(activity.findViewById(R.id.login_et_layout)));
        assertEquals(R.drawable.bg_invalid_login, background(activity.findViewById(R.id.password_et)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.invalid_login_layout).getVisibility());

        // A well formed login with a short password: only the password is marked.
        submitLogin(activity, "jean.dupont", "abc");
        settle();
        assertEquals(R.drawable.bg_login, background(activity.findViewById(R.id.login_et_layout)));
        assertEquals(R.drawable.bg_invalid_login, background(activity.findViewById(R.id.password_et)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.invalid_login_layout).getVisibility());
        // With no server, any request would end in a popup or a new activity, so these two nulls
        // show that nothing was sent.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void wrongCredentialsShowTheAuthenticationError() throws Exception {
        startServer();
        LoginActivity activity = start(LoginActivity.class, null);

        submitLogin(activity, USER, "wrong-password");
        TextView error = activity.findViewById(R.id.authentication_error);
        // The answer arrives on a background thread, so the test polls until the error label
        // becomes visible.
        waitUntil("the authentication error", () -> error.getVisibility() == View.VISIBLE);

        assertEquals(activity.getString(R.string.login_invalid), error.getText().toString());
        assertEquals(R.drawable.bg_invalid_login, background(activity.findViewById(R.id.login_et_layout)));
        assertEquals(R.drawable.bg_invalid_login, background(activity.findViewById(R.id.password_et)));
        // Lets any late callbacks run before checking that the activity neither finished nor
        // started another one.
        settle();
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void goodCredentialsOpenMainActivityWithTheServerData() throws Exception {
        startServer();
        LoginActivity login = start(LoginActivity.class, null);
        // a secure cookie keeps its flag in the web view store
        HttpCookie token = new HttpCookie("TOKEN", "t");
        token.setSecure(true);
        token.setPath("/");
        token.setDomain(Uri.parse(baseUrl()).getHost());
        ((java.net.CookieManager) CookieHandler.getDefault()).getCookieStore().add(URI.create(baseUrl()), token);
        // A stale stored password lets the test show that a successful login removes it.
        prefs().edit().putString("password", "old-password").commit();
        ((CheckBox) login.findViewById(R.id.save_login_cb)).setChecked(true);
        submitLogin(login, USER, PASSWORD);
        waitUntil("MainActivity to be started", () -> shadowOf(login).peekNextStartedActivity() != null);

        // The session cookie set by the server is readable for any path below the base URL.
        assertTrue(CookieManager.getInstance().getCookie(baseUrl() + "profile").contains("SESSION="));
        assertFalse(CookieManager.getInstance().getCookie(baseUrl()).contains("TOKEN="));
        // TOKEN is hidden for the plain http URL and visible for the https form of the same host,
        // so the secure flag was kept.
        assertTrue(CookieManager.getInstance().getCookie(baseUrl().replace("http:", "https:")).contains("TOKEN=t"));
        // only the login is kept, never the password
        assertEquals(USER, prefs().getString("login", null));
        assertNull(prefs().getString("password", null));
        assertTrue(login.isFinishing());

        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // MainActivity is started with the intent the login produced, so it loads the data that
        // the login fetched.
        MainActivity main = start(MainActivity.class, intent);
        // 2 present and 3 coming bookings for the sample user
        assertEquals("5", ((TextView) main.findViewById(R.id.my_reservations_count_tv)).getText().toString());
        assertEquals("Bastille", ((TextView) main.findViewById(R.id.search_station_tv)).getText().toString());
    }

    @Test
    public void uncheckedSaveRemovesTheStoredCredentials() throws Exception {
        startServer();
        // Both values are seeded so that their removal can be seen.
        prefs().edit().putString("login", "old.login").putString("password", "old-password").commit();
        LoginActivity login = start(LoginActivity.class, null);
        ((CheckBox) login.findViewById(R.id.save_login_cb)).setChecked(false);
        submitLogin(login, USER, PASSWORD);
        waitUntil("MainActivity to be started", () -> shadowOf(login).peekNextStartedActivity() != null);

        assertNull(prefs().getString("login", null));
        assertNull(prefs().getString("password", null));
        // The fallback of true means this passes only if false is actually stored.
        assertFalse(prefs().getBoolean("save_credentials", true));
    }

    @Test
    public void preferencesFailureHidesTheLoaderAndShowsTheGenericError() throws Exception {
        // a server whose answer fits the stations and bookings but not the preferences
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Uri.parse(baseUrl()).getPort()), 0);
        server.createContext("/", exchange -> {
            byte[] body = "{\"stations\":{},\"categories\":[],\"bookings\":{}}".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            LoginActivity activity = start(LoginActivity.class, null);
            // The loader dialog is captured now so that the test can later check that it is closed
            // after the failure.
            activity.showLoader();
            Dialog loader = ShadowDialog.getLatestDialog();
            // Called directly, which skips the login request and goes straight to loading the main
            // screen's data.
            activity.prepareMainActivity();
            waitForDialog(activity.getString(R.string.general_error_message));
            assertFalse(loader.isShowing());
            assertNull(shadowOf(activity).getNextStartedActivity());
        } finally {
            // Stops at once in finally, so the port is free for the next test even after a
            // failure.
            server.stop(0);
        }
    }

    @Test
    public void leavingTheFormBeforeTheLoginAnswerIsHarmless() throws Exception {
        startServer();
        LoginActivity activity = start(LoginActivity.class, null);
        submitLogin(activity, USER, PASSWORD);
        // The login fragment is removed while its request is still in flight. The answer then
        // arrives with no form, and it must neither save the login nor open MainActivity.
        activity.getSupportFragmentManager().beginTransaction()
                .remove(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container)).commit();
        activity.getSupportFragmentManager().executePendingTransactions();
        settle();
        assertNull(prefs().getString("login", null));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void serverDownShowsTheGenericErrorAndStaysOnLogin() {
        // No server is started, so the login request fails.
        LoginActivity activity = start(LoginActivity.class, null);

        submitLogin(activity, USER, PASSWORD);
        waitForDialog(activity.getString(R.string.general_error_message));
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void forgottenPasswordOpensTheWebViewAndBackReturnsToTheForm() {
        LoginActivity activity = start(LoginActivity.class, null);

        activity.findViewById(R.id.forgotten_password_btn).performClick();
        idle();
        HybridWebviewFragment web = (HybridWebviewFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.webview_fragment_container);
        // The web view loads the base URL followed by the forgotten-password path from the string
        // resources.
        assertEquals(baseUrl() + activity.getString(R.string.wv_forgotten_password),
                shadowOf((android.webkit.WebView) web.getView().findViewById(R.id.webview)).getLastLoadedUrl());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.webview_fragment_container).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.back_btn).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.home_btn).getVisibility());

        // Back hides the web view container and shows the login form again.
        activity.findViewById(R.id.back_btn).performClick();
        idle();
        assertEquals(View.GONE, activity.findViewById(R.id.webview_fragment_container).getVisibility());
        assertTrue(activity.findViewById(R.id.login_et).isShown());
    }
}
