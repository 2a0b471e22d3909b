/*
 * Robolectric tests of the bookings screen against the stub booking server. Each test starts the
 * server, logs in through the login screen, opens the bookings fragment from the main screen's
 * header and reads the present, coming and history lists through their adapters. Actions that send
 * requests are followed by waitForDialog, waitUntil or settle, because answers are only delivered
 * when the main looper is idled. What tickets do on the server is checked by fetching the
 * booking's page over HTTP. The after method's tearDown destroys the activities and stops the
 * server, even when a test has already stopped it.
 */
package com.renlalin.evoiture_appli_android.evoiture;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.renlalin.evoiture_appli_android.evoiture.activity.MainActivity;
import com.renlalin.evoiture_appli_android.evoiture.fragment.BookingsFragment;
import com.renlalin.evoiture_appli_android.evoiture.fragment.SearchFragment;
import com.renlalin.evoiture_appli_android.evoiture.model.Reservation;
import com.solsafen.bkdroid.util.StreamUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static com.renlalin.evoiture_appli_android.evoiture.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BookingsScreenTest {

    /**
     * Set by openBookings or loginToMain at the start of each test; every view helper reads from
     * it.
     */
    private MainActivity main;

    @Before
    public void before() throws Exception {
        // A new stub server is started for every test, so one test's cancels and tickets do not
        // carry over to the next.
        startServer();
    }

    @After
    public void after() {
        tearDown();
    }

    private void openBookings() {
        openBookings(USER, PASSWORD);
    }

    private void openBookings(String user, String password) {
        main = loginToMain(user, password);
        // Tapping this header entry opens the bookings screen; settle then gives the bookings
        // request time to come back and fill the three lists.
        main.findViewById(R.id.my_reservations_layout).performClick();
        settle();
    }

    private ListView list(int id) {
        return main.findViewById(id);
    }

    private List<String> ids(int listId) {
        // The ids are read from the adapter's items rather than from on-screen views, so rows that
        // are not laid out are counted too.
        List<String> ids = new ArrayList<>();
        ListView list = list(listId);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ids.add(((Reservation) list.getAdapter().getItem(i)).getId());
        }
        return ids;
    }

    private View row(int listId, int position) {
        ListView list = list(listId);
        // With no convertView, every call inflates a new row. A test that clicks a row and then
        // reads it must keep the same View, as the delay test does.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Dimensions are turned into whole pixels because the list heights are compared in pixels.
     */
    private int px(int dimen) {
        return main.getResources().getDimensionPixelSize(dimen);
    }

    /** The booking's page on the stub server, read with the app's session. */
    private String bookingPage(String id) throws Exception {
        // HttpURLConnection.getInputStream() throws on an error status, so a missing page fails
        // the test instead of returning an empty string.
        HttpURLConnection page = (HttpURLConnection) new URL(baseUrl() + "booking/" + id).openConnection();
        return StreamUtils.inputStreamToString(page.getInputStream());
    }

    private void closeDialog() {
        // This presses the positive button of the latest dialog; idle then runs the dismissal.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void listsShowTheUserBookingsFromTheServer() {
        // The present list holds two bookings, the coming list three and the history list four.
        openBookings();
        assertEquals(Arrays.asList("R101", "R102"), ids(R.id.reservations_list_present));
        // The expected coming order is not the id order, so this assertion also fixes how the
        // bookings are ordered.
        assertEquals(Arrays.asList("R203", "R201", "R202"), ids(R.id.reservations_list_coming));
        // the first five past ones, the cancelled R302 left out
        assertEquals(Arrays.asList("R301", "R303", "R304", "R305"), ids(R.id.reservations_list_history));
        // The count 5 matches the two present plus three coming bookings, with history left out.
        // The cancel test below sees it drop to 4 when one coming booking goes.
        assertEquals("5", ((TextView) main.findViewById(R.id.my_reservations_count_tv)).getText().toString());

        View row = row(R.id.reservations_list_present, 0);
        assertEquals("Bastille", text(row, R.id.item_station));
        assertEquals("5", text(row, R.id.item_vehicle_seats));
        // The date lines are French text: two-digit day and month, a four-digit year, then hours,
        // the letter h and minutes.
        assertTrue(text(row, R.id.item_starting_date).matches("Du \\d\\d/\\d\\d/\\d{4} à \\d\\dh\\d\\d"));
        assertTrue(text(row, R.id.item_ending_date).matches("au \\d\\d/\\d\\d/\\d{4} à \\d\\dh\\d\\d"));
        // Each list uses its own drawable, and the seat count picks among them: this present row
        // has 5 seats, coming row 1 has 7 and history row 1 has 3.
        assertEquals(R.drawable.ico_5places_blanc,
                shadowOf(((android.widget.ImageView) row.findViewById(R.id.item_vehicle_img)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ico_7_places_bleue, shadowOf(((android.widget.ImageView)
                row(R.id.reservations_list_coming, 1).findViewById(R.id.item_vehicle_img)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ico_3places_gris, shadowOf(((android.widget.ImageView)
                row(R.id.reservations_list_history, 1).findViewById(R.id.item_vehicle_img)).getDrawable()).getCreatedFromResId());

        // The lists are sized to fit all their rows. Present: 2 reduced rows plus 4 option strips.
        // Coming: 3 reduced rows plus 3 strips. History: 4 rows at full height with no strips.
        int reduced = px(R.dimen.item_reservation_height_reduced);
        int option = px(R.dimen.item_reservation_option_height);
        assertEquals(2 * reduced + 4 * option, list(R.id.reservations_list_present).getLayoutParams().height);
        assertEquals(3 * reduced + 3 * option, list(R.id.reservations_list_coming).getLayoutParams().height);
        assertEquals(4 * px(R.dimen.item_reservation_height), list(R.id.reservations_list_history).getLayoutParams().height);
    }

    @Test
    public void emptyListsShowTheirEmptyViews() throws Exception {
        // a user with one coming booking and nothing else
        openBookings("marie.martin", "motdepasse");
        // Present and history are empty for this user, so their empty layouts show, while the
        // coming list has one booking and hides its empty layout.
        assertEquals(View.VISIBLE, main.findViewById(R.id.item_empty_layout).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.item_empty_history_layout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.item_empty_coming_layout).getVisibility());
        // An empty present list is given the height of its empty item, not zero.
        assertEquals(px(R.dimen.item_reservation_empty_height), list(R.id.reservations_list_present).getLayoutParams().height);
        assertEquals("1", ((TextView) main.findViewById(R.id.my_reservations_count_tv)).getText().toString());
    }

    @Test
    public void fragmentWithoutListsStartsEmpty() {
        // The fragment is shown straight from newInstance, without going through the header.
        main = loginToMain();
        main.getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, BookingsFragment.newInstance()).commit();
        main.getSupportFragmentManager().executePendingTransactions();
        // This is checked right after executePendingTransactions, before the looper is idled, so
        // no server answer can have filled the adapter yet; the adapter has to exist with zero
        // items.
        assertEquals(0, list(R.id.reservations_list_present).getAdapter().getCount());
    }

    @Test
    public void tapOnABookingOpensItsDetailPage() {
        openBookings();
        // Position 2 of the history list is R304 (R301, R303, R304, R305). Clicking it loads
        // booking/R304 in the web view.
        list(R.id.reservations_list_history).performItemClick(null, 2, 0);
        idle();
        assertEquals(baseUrl() + "booking/R304", shadowOf((WebView) main.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void delayReportSendsATicketWithTheChosenDelay() throws Exception {
        openBookings();
        View row = row(R.id.reservations_list_present, 0);
        row.findViewById(R.id.choose_delay_btn).performClick();
        idle();
        // Item 2 is the third delay choice. The button shows it as "1 heure 30", while the ticket
        // subject writes it as "1h 30min".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        idle();
        assertEquals("1 heure 30", text(row, R.id.choose_delay_btn));

        row.findViewById(R.id.report_delay_btn).performClick();
        // Waiting for the confirmation dialog ensures the ticket request has been answered before
        // the page is read.
        waitForDialog(main.getString(R.string.booking_reservation_delay_reported));
        // The page shows each ticket as its subject followed by a bracketed code.
        assertTrue(bookingPage("R101").contains(
                String.format(main.getString(R.string.booking_reservation_delay_subject), "R101", "1h 30min")
                        + " [/parcours/retardannonce]"));
    }

    @Test
    public void damageReportNeedsADamageTypeThenSendsATicket() throws Exception {
        openBookings();
        // Present row 1 is booking R102.
        row(R.id.reservations_list_present, 1).findViewById(R.id.report_defect_btn).performClick();
        idle();
        assertNotNull(main.findViewById(R.id.choose_damage));

        // Sending without a damage type leaves the popup open, as the next assertion checks.
        main.findViewById(R.id.send_btn).performClick();
        idle();
        assertNotNull("nothing happens without a damage type", main.findViewById(R.id.choose_damage));

        main.findViewById(R.id.choose_damage).performClick();
        idle();
        AlertDialog types = ShadowAlertDialog.getLatestAlertDialog();
        // The damage list has 26 entries, and item 1 is an exterior wing.
        assertEquals(26, shadowOf(types).getItems().length);
        assertEquals("Extérieur - Aile", shadowOf(types).getItems()[1].toString());
        shadowOf(types).clickOnItem(1);
        idle();
        ((EditText) main.findViewById(R.id.damage_edittext)).setText("Rayure côté droit");
        main.findViewById(R.id.send_btn).performClick();
        idle();
        // Once the popup closes, its views are no longer in the activity's hierarchy, so
        // findViewById returns null.
        assertNull("the popup closes", main.findViewById(R.id.choose_damage));

        waitForDialog(main.getString(R.string.booking_reservation_damage_reported));
        // The ticket holds the subject, the bracketed code, then the text typed in the damage
        // field.
        assertTrue(bookingPage("R102").contains(
                String.format(main.getString(R.string.booking_reservation_damage_subject), "R102", "Extérieur - Aile")
                        + " [/defaut/exterieur/aile] Rayure côté droit"));
    }

    @Test
    public void cancelAsksFirstThenCancelsTheComingBooking() {
        openBookings();
        // Coming row 1 is booking R201.
        row(R.id.reservations_list_coming, 1).findViewById(R.id.cancel_btn).performClick();
        idle();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.booking_reservation_cancel_confirmation), shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // After settle the list is unchanged, which shows that the negative button sent no cancel
        // request.
        settle();
        assertEquals(Arrays.asList("R203", "R201", "R202"), ids(R.id.reservations_list_coming));

        row(R.id.reservations_list_coming, 1).findViewById(R.id.cancel_btn).performClick();
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForDialog(main.getString(R.string.booking_reservation_cancelled));
        // Once the cancel is answered, the lists are fetched again, and coming drops from three
        // bookings to two.
        waitUntil("the refreshed lists", () -> ids(R.id.reservations_list_coming).size() == 2);
        assertEquals(Arrays.asList("R203", "R202"), ids(R.id.reservations_list_coming));
        assertEquals("4", ((TextView) main.findViewById(R.id.my_reservations_count_tv)).getText().toString());
        // The cancelled message is dismissed before the third part opens its own confirmation.
        closeDialog();

        // the screen left before the answer comes back
        row(R.id.reservations_list_coming, 1).findViewById(R.id.cancel_btn).performClick();
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // runs right after the click sends the request, before any answer
        new Handler(Looper.getMainLooper()).post(() -> {
            // Moving to the search screen removes the bookings fragment while the cancel answer is
            // still pending. The test passes if that late answer causes no crash and the search
            // screen stays in place.
            main.findViewById(R.id.book_layout).performClick();
            main.getSupportFragmentManager().executePendingTransactions();
        });
        settle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof SearchFragment);
    }

    @Test
    public void modifyOpensTheUpdatePageAndIsHiddenOnceTheBookingStarted() throws Exception {
        openBookings();
        row(R.id.reservations_list_coming, 0).findViewById(R.id.modify_btn).performClick();
        idle();
        // Modify loads booking/update/R203 in the web view; goBackToHome then returns to the
        // native screens.
        assertEquals(baseUrl() + "booking/update/R203", shadowOf((WebView) main.findViewById(R.id.webview)).getLastLoadedUrl());
        main.goBackToHome();
        settle();

        // a confirmed booking still listed as coming whose start has passed
        String start = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 60000));
        Reservation started = new ObjectMapper().readValue("{\"id\":\"R9\",\"status\":\"CONFIRMED\",\"period\":{\"start\":"
                + "{\"date\":\"" + start + "\"},\"end\":{\"date\":\"2099-01-01 00:00:00\"}}}", Reservation.class);
        BookingsFragment bookings = (BookingsFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // The fragment is fed directly, without the server. The single booking appears in the
        // coming list, so the second argument is the coming list.
        bookings.handleGetBookingsUpdate(new ArrayList<>(), new ArrayList<>(Collections.singletonList(started)), new ArrayList<>());
        // The modify option is hidden once the start has passed.
        assertEquals(View.GONE, row(R.id.reservations_list_coming, 0).findViewById(R.id.modify_layout).getVisibility());
        // The list is then one reduced row with no option strip, compared with 3 reduced rows plus
        // 3 strips when it was filled from the server.
        assertEquals(px(R.dimen.item_reservation_height_reduced), list(R.id.reservations_list_coming).getLayoutParams().height);
    }

    @Test
    public void bookHeaderGoesBackToTheSearchScreen() {
        openBookings();
        // The book header replaces the bookings screen with the search screen.
        main.findViewById(R.id.book_layout).performClick();
        idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof SearchFragment);
    }

    @Test
    public void serverErrorsOnTicketOrCancelShowTheGenericError() throws Exception {
        openBookings();
        // cancel refused by the server: the booking was cancelled meanwhile
        HttpURLConnection cancel = (HttpURLConnection) new URL(baseUrl() + "api/cancel?id=R201").openConnection();
        assertTrue(StreamUtils.inputStreamToString(cancel.getInputStream()).contains("\"status\":true"));
        row(R.id.reservations_list_coming, 1).findViewById(R.id.cancel_btn).performClick();
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForDialog(main.getString(R.string.general_error_message));
        closeDialog();

        // ticket with the server down
        stopServer();
        // With the server stopped, the ticket request fails to connect, and that too shows the
        // generic error message.
        row(R.id.reservations_list_present, 0).findViewById(R.id.report_delay_btn).performClick();
        waitForDialog(main.getString(R.string.general_error_message));
    }
}
