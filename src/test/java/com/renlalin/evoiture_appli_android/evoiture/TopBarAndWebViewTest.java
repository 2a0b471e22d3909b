/*
 * Robolectric tests of MainActivity's top bar, its in-app web view and its web client, the
 * periodic bookings reload, logout and the analytics hits. Every test starts the local server,
 * takes the MainActivity that loginToMain returns, and ends with tearDown in after(). The helpers
 * read views from that activity or query the server directly over HttpURLConnection at baseUrl().
 * Several tests change the server behind the app (a cancelled booking) and then check that the
 * badge count moves from 5 to 4 only when the app reloads. The web view tests start with
 * openProfile, because the web view only appears after the profile button is clicked.
 */
package com.renlalin.evoiture_appli_android.evoiture;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.renlalin.evoiture_appli_android.evoiture.activity.LoginActivity;
import com.renlalin.evoiture_appli_android.evoiture.activity.MainActivity;
import com.renlalin.evoiture_appli_android.evoiture.manager.RequestManager;
import com.renlalin.evoiture_appli_android.evoiture.manager.WebClient;
import com.android.volley.toolbox.StringRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import static com.renlalin.evoiture_appli_android.evoiture.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TopBarAndWebViewTest {

    /**
     * The activity under test, replaced in before() for each test; every helper below reads from
     * it, so none can run before before().
     */
    private MainActivity main;

    @Before
    public void before() throws Exception {
        startServer();
        main = loginToMain();
    }

    @After
    public void after() {
        tearDown();
    }

    private WebView webView() {
        return main.findViewById(R.id.webview);
    }

    /**
     * Every web view test starts here; idle() after the click lets the tests see the state that
     * follows the click.
     */
    private void openProfile() {
        main.findViewById(R.id.profile_btn).performClick();
        idle();
    }

    private int visibility(int id) {
        return main.findViewById(id).getVisibility();
    }

    private int parallaxScroll() {
        // the smooth scroll ends on the next frame after its animation time
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        HorizontalScrollView parallax = main.findViewById(R.id.parallax_scrollview);
        // No frame is drawn in these tests, so computeScroll is called by hand to move the view to
        // the scroller's position before getScrollX is read.
        parallax.computeScroll();
        return parallax.getScrollX();
    }

    private String badge() {
        return ((TextView) main.findViewById(R.id.my_reservations_count_tv)).getText().toString();
    }

    /**
     * Returns only the HTTP status and never reads the body; error statuses such as 401 come back
     * as numbers, since getResponseCode doesn't throw on them.
     */
    private static int get(String path) throws Exception {
        return ((HttpURLConnection) new URL(baseUrl() + path).openConnection()).getResponseCode();
    }

    @Test
    public void profileOpensTheWebViewWithTheSessionAndSwapsTheTopBar() {
        openProfile();
        String url = baseUrl() + main.getString(R.string.wv_profile);
        assertEquals(url, shadowOf(webView()).getLastLoadedUrl());
        // The web view shares the app's session: the cookie store holds a SESSION cookie for the
        // profile URL.
        assertTrue(CookieManager.getInstance().getCookie(url).contains("SESSION="));
        // The top bar swaps buttons; profile and logout become INVISIBLE, which keeps their space
        // in the layout, rather than GONE.
        assertEquals(View.VISIBLE, visibility(R.id.back_btn));
        assertEquals(View.VISIBLE, visibility(R.id.home_btn));
        assertEquals(View.INVISIBLE, visibility(R.id.profile_btn));
        assertEquals(View.INVISIBLE, visibility(R.id.logout_btn));
    }

    @Test
    public void webViewLinksLoadOrRedirectAndTheLoaderFollowsThePage() {
        openProfile();
        WebViewClient client = shadowOf(webView()).getWebViewClient();
        // Baseline for the +100 step checked after the first link.
        int scroll = parallaxScroll();

        // A link on the app's own server gives false, so the web view loads it itself, and the
        // client also moves the parallax background 100 px further along.
        assertFalse(client.shouldOverrideUrlLoading(webView(), baseUrl() + "booking/R101"));
        assertEquals(scroll + 100, parallaxScroll());

        // onPageStarted shows a loader dialog and onPageFinished hides it; the loader is found as
        // the latest dialog shown.
        client.onPageStarted(webView(), baseUrl() + "booking/R101", null);
        Dialog loader = ShadowDialog.getLatestDialog();
        assertTrue(loader.isShowing());
        client.onPageFinished(webView(), baseUrl() + "booking/R101");
        assertFalse(loader.isShowing());

        // The client takes the home link itself (true) and closes the web view, so its container
        // is GONE once the posted work has run.
        assertTrue(client.shouldOverrideUrlLoading(webView(), "http://home/"));
        idle();
        assertEquals(View.GONE, visibility(R.id.webview_fragment_container));

        // a client without its fragment only loads the pages
        WebClient alone = new WebClient();
        alone.onPageStarted(webView(), baseUrl(), null);
        alone.onPageFinished(webView(), baseUrl());
        assertTrue(alone.shouldOverrideUrlLoading(webView(), "http://home/"));
        // a plain Volley request, whose headers can't be changed, is still queued
        assertNotNull(RequestManager.getInstance().add(new StringRequest(baseUrl() + "api/bookings", r -> { }, e -> { })));

        // Reopened, because the home link above closed the web view.
        openProfile();
        // The login link starts LoginActivity and finishes MainActivity, as the next checks show.
        assertTrue(shadowOf(webView()).getWebViewClient().shouldOverrideUrlLoading(webView(), "http://login/"));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void backWalksTheHistoryThenLeavesTheWebView() {
        openProfile();
        // With two entries the web view can go back, so the first back press goes back in the web
        // view instead of leaving it.
        shadowOf(webView()).pushEntryToHistory(baseUrl() + main.getString(R.string.wv_profile));
        shadowOf(webView()).pushEntryToHistory(baseUrl() + "booking/R101");

        main.findViewById(R.id.back_btn).performClick();
        idle();
        assertEquals(1, shadowOf(webView()).getGoBackInvocations());
        assertEquals(View.VISIBLE, visibility(R.id.webview_fragment_container));

        // Now at the first entry, so back leaves the web view: the main fragment container shows
        // again and the top bar swaps back.
        main.findViewById(R.id.back_btn).performClick();
        idle();
        assertEquals(View.GONE, visibility(R.id.webview_fragment_container));
        assertEquals(View.VISIBLE, visibility(R.id.fragment_container));
        assertEquals(View.VISIBLE, visibility(R.id.profile_btn));
        assertEquals(View.INVISIBLE, visibility(R.id.back_btn));
    }

    @Test
    public void homeClearsTheWebViewsAndReloadsTheBookings() throws Exception {
        int home = parallaxScroll();
        openProfile();
        // Following a booking link moves the parallax by 100, as in the test above, so home has
        // something to restore.
        shadowOf(webView()).getWebViewClient().shouldOverrideUrlLoading(webView(), baseUrl() + "booking/R101");
        assertEquals(home + 100, parallaxScroll());
        // The booking is cancelled on the server alone; the badge still shows 5 and can only reach
        // 4 through the reload that home triggers.
        assertEquals(200, get("api/cancel?id=R201"));
        assertEquals("5", badge());

        main.findViewById(R.id.home_btn).performClick();
        waitUntil("the reloaded bookings", () -> "4".equals(badge()));
        // Home also empties the whole fragment back stack.
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(View.GONE, visibility(R.id.webview_fragment_container));
        assertEquals(home, parallaxScroll());
    }

    @Test
    public void logoutEndsTheSessionAndReturnsToLogin() throws Exception {
        main.findViewById(R.id.logout_btn).performClick();
        waitUntil("the login screen", () -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
        // The cookie string may be null or may remain without a session; both count as logged out.
        String cookies = CookieManager.getInstance().getCookie(baseUrl());
        assertFalse(cookies != null && cookies.contains("SESSION="));
        assertEquals(401, get("api/bookings"));
    }

    @Test
    public void bookingsAreReloadedWhileVisibleAndNoLongerOnceStopped() throws Exception {
        // a second launch with the same lists, after a coming booking was cancelled elsewhere
        assertEquals(200, get("api/cancel?id=R201"));
        // The second activity can only show 4 if it reloads the bookings after the cancel.
        MainActivity second = start(MainActivity.class, main.getIntent());
        waitUntil("the reload", () -> "4".equals(((TextView) second.findViewById(R.id.my_reservations_count_tv)).getText().toString()));

        // The reload runs on a thread named like java.util.Timer's threads; the thread ends after
        // tearDown at a later time, so the check polls.
        assertTrue(timerRunning());
        tearDown();
        waitUntil("the timer to stop", () -> !timerRunning());
    }

    @Test
    public void bookingsReloadStartsAgainWhenTheScreenIsShownAgain() throws Exception {
        // A separate controller, so the test drives pause, stop and restart itself.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup();
        TextView count = controller.get().findViewById(R.id.my_reservations_count_tv);
        controller.pause().stop();
        settle();
        assertEquals(200, get("api/cancel?id=R201"));
        settle();
        // While the activity is stopped, the cancel and the settles leave the badge at 5, so no
        // reload runs in the background.
        assertEquals("5", count.getText().toString());

        // Showing the screen again restarts the reload, which picks up the cancel.
        controller.restart().resume();
        waitUntil("the reload", () -> "4".equals(count.getText().toString()));
        controller.pause().stop().destroy();
    }

    /**
     * Any live thread whose name starts with Timer- counts, including those of other activities,
     * so this only tells whether some timer is running.
     */
    private static boolean timerRunning() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("Timer-") && thread.isAlive()) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void pagesAndEventsReachTheTracker() {
        main.findViewById(R.id.my_reservations_layout).performClick();
        settle();
        android.widget.ListView present = main.findViewById(R.id.reservations_list_present);
        // Row 0 of the present list is built fresh, since no recycled view is passed; clicking its
        // delay button must end with the dialog that reports the delay.
        present.getAdapter().getView(0, null, present).findViewById(R.id.report_delay_btn).performClick();
        waitForDialog(main.getString(R.string.booking_reservation_delay_reported));
        // List.contains uses Map.equals, so each expected hit must match a recorded one key for
        // key.
        List<Map<String, String>> hits = EVoitureApplication.getInstance().getTracker().getHits();
        assertTrue(hits.contains(page("/authent/")));
        assertTrue(hits.contains(event("authentification", "identifiants_ok", null)));
        assertTrue(hits.contains(page("/accueil/recherche/")));
        assertTrue(hits.contains(page("/accueil/Mes_reservations/")));
        assertTrue(hits.contains(event("mes reservations", "annoncer_retard", "30min")));
        String subject = String.format(main.getString(R.string.booking_reservation_delay_subject), "R101", "30min");
        assertTrue(hits.contains(event("mes reservations", "signaler_defaut", subject)));
    }

    /**
     * A screen view as the Tracker records it: the hit type from the builder plus the screen name
     * that send adds.
     */
    private static Map<String, String> page(String name) {
        Map<String, String> hit = new HitBuilders.AppViewBuilder().build();
        hit.put(Tracker.SCREEN_NAME, name);
        return hit;
    }

    /**
     * A null label is still stored as a key with a null value, so this matches an event sent with
     * a null label but not one built without setLabel.
     */
    private static Map<String, String> event(String category, String action, String label) {
        return new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).build();
    }
}
