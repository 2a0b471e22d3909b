/*
 * Tests the search form on MainActivity against the shared test server. Before each test the
 * server is started and loginToMain logs in, and the server's sample data supplies the cities,
 * stations, durations and vehicle types shown. The private helpers open a field's picker dialog
 * and read or click its items, open the calendar popup, and set the time through the time picker's
 * positive button. They always act on the latest dialog, so only one picker should be open at a
 * time. The tests cover the dependent city and station pickers, the calendar limits and grid
 * layout, the form's preferences across a pause or a new launch, the URL of the search results,
 * and the bookings shortcut.
 */
package com.renlalin.evoiture_appli_android.evoiture;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.renlalin.evoiture_appli_android.evoiture.activity.MainActivity;
import com.renlalin.evoiture_appli_android.evoiture.adapter.CalendarAdapter;
import com.renlalin.evoiture_appli_android.evoiture.fragment.BookingsFragment;
import com.renlalin.evoiture_appli_android.evoiture.view.calendar.CalendarView;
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
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import static com.renlalin.evoiture_appli_android.evoiture.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchScreenTest {

    /**
     * Set before each test; one test replaces it with a newly started MainActivity.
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

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * Leaves the dialog open, so the caller must dismiss it or click an item before opening
     * another one.
     */
    private List<String> open(int layoutId) {
        main.findViewById(layoutId).performClick();
        idle();
        List<String> items = new java.util.ArrayList<>();
        for (CharSequence item : shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()) {
            items.add(item.toString());
        }
        return items;
    }

    /**
     * Fails with the item's name if the picker does not list it, instead of clicking index -1.
     */
    private void pick(int layoutId, String item) {
        int index = open(layoutId).indexOf(item);
        assertTrue(item + " is listed", index >= 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        idle();
    }

    /**
     * Returns null once the calendar popup is closed, which the tests use to detect closing.
     */
    private CalendarView openCalendar() {
        main.findViewById(R.id.search_date_layout).performClick();
        idle();
        return main.findViewById(R.id.viewPopupCalendarCalendar);
    }

    /**
     * Midnight today in the default zone; the tests expect the calendar's selected date to compare
     * equal to this value.
     */
    private static Date today() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    /**
     * The picker is found by its fragment tag. Pressing the positive button after updateTime is
     * what makes the form receive the chosen time.
     */
    private void setTime(int hour, int minute) {
        main.findViewById(R.id.search_time_layout).performClick();
        idle();
        DialogFragment picker = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("TimePickerFragment");
        TimePickerDialog dialog = (TimePickerDialog) picker.getDialog();
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void cityPickerListsCitiesAndFillsTheStationPicker() {
        assertEquals(Arrays.asList("Lyon", "Marseille", "Paris"), open(R.id.search_city_layout));
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        pick(R.id.search_city_layout, "Marseille");
        assertEquals("Marseille", text(R.id.search_city_tv));
        // Changing the city clears the station back to its placeholder text.
        assertEquals(main.getString(R.string.home_search_station), text(R.id.search_station_tv));
        assertEquals(Arrays.asList("Saint-Charles", "Vieux-Port"), open(R.id.search_station_layout));
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        pick(R.id.search_city_layout, "Lyon");
        // Choosing Lyon, by contrast, fills its station directly.
        assertEquals("Part-Dieu", text(R.id.search_station_tv));
    }

    @Test
    public void stationDurationAndVehicleTypePickersSetTheirFields() {
        pick(R.id.search_station_layout, "Montparnasse");
        assertEquals("Montparnasse", text(R.id.search_station_tv));
        pick(R.id.search_duration_layout, "1h 30min");
        assertEquals("1h 30min", text(R.id.search_duration_tv));
        assertEquals(Arrays.asList("Berline", "Citadine", "Utilitaire"), open(R.id.search_vehicle_type_layout));
        // Index 0 is the first listed type, Berline.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle();
        assertEquals("Berline", text(R.id.search_vehicle_type_tv));
    }

    @Test
    public void calendarPicksADayFromTodayOn() {
        CalendarView calendar = openCalendar();
        assertEquals(today(), calendar.getSelectedDate());
        View previous = main.findViewById(R.id.calendarViewPreviousMonthRelativeLayout);
        // The previous-month control is hidden on the current month, so months before today cannot
        // be shown.
        assertEquals(View.INVISIBLE, previous.getVisibility());
        TextView month = main.findViewById(R.id.calendarViewDateTextView);
        String currentMonth = month.getText().toString();

        main.findViewById(R.id.calendarViewNextMonthRelativeLayout).performClick();
        assertEquals(View.VISIBLE, previous.getVisibility());
        previous.performClick();
        assertEquals(View.INVISIBLE, previous.getVisibility());
        // After going back, the label is the upper-case form of the text first shown.
        assertEquals(currentMonth.toUpperCase(), month.getText().toString());

        // a day before today is refused
        Calendar yesterday = Calendar.getInstance();
        yesterday.setTime(today());
        yesterday.add(Calendar.DATE, -1);
        // A refused date makes setSelectedDate return null and leaves the selection unchanged.
        assertNull(calendar.setSelectedDate(yesterday.getTime()));
        assertEquals(today(), calendar.getSelectedDate());

        // the 15th cell of next month's grid is always in next month
        main.findViewById(R.id.calendarViewNextMonthRelativeLayout).performClick();
        GridView grid = main.findViewById(R.id.calendarViewGridView);
        // At most six leading days come from the previous month, so cell 14 is day 9 at the
        // earliest and day 15 at the latest, which is always inside the month.
        Date chosen = (Date) grid.getAdapter().getItem(14);
        grid.performItemClick(null, 14, 0);
        main.findViewById(R.id.viewPopupCalendarValidateButton).performClick();
        idle();
        String chosenText = new SimpleDateFormat("dd/MM/yyyy").format(chosen);
        assertEquals(chosenText, text(R.id.search_date_tv));
        // Validating writes the date in dd/MM/yyyy form and closes the popup.
        assertNull(main.findViewById(R.id.viewPopupCalendarCalendar));

        // reopened on the chosen date; Cancel closes it without a change
        calendar = openCalendar();
        assertEquals(chosen, calendar.getSelectedDate());
        // This change is made only in the popup; Cancel must discard it.
        calendar.setSelectedDate(today());
        main.findViewById(R.id.viewPopupCalendarCancelButton).performClick();
        idle();
        assertNull(main.findViewById(R.id.viewPopupCalendarCalendar));
        assertEquals(chosenText, text(R.id.search_date_tv));

        // a 31-day month starting on a Sunday shows its six leading days and all its own
        openCalendar();
        CalendarAdapter days = (CalendarAdapter) ((GridView) main.findViewById(R.id.calendarViewGridView)).getAdapter();
        // Steps forward month by month, for at most 60 months, until the adapter's month starts on
        // a Sunday and has 31 days.
        for (int i = 0; i < 60 && (days.getCalendar().get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY
                || days.getCalendar().getActualMaximum(Calendar.DATE) != 31); i++) {
            main.findViewById(R.id.calendarViewNextMonthRelativeLayout).performClick();
        }
        // Six leading days plus 31 days of the month gives 37 cells, so the 31st is at index 6 +
        // 30 = 36.
        assertTrue(days.getCount() >= 37);
        assertEquals(new SimpleDateFormat("31/MM/yyyy").format(days.getCalendar().getTime()),
                new SimpleDateFormat("dd/MM/yyyy").format(days.getItem(36)));

        // a tap outside closes the modal popup
        main.findViewById(R.id.popupRootFrameLayout).performClick();
        idle();
        assertNull(main.findViewById(R.id.viewPopupCalendarCalendar));
    }

    @Test
    public void timePickerWritesHoursAndMinutes() {
        setTime(9, 5);
        // The hour and minute are zero-padded, so 9 and 5 give "09h05".
        assertEquals("09h05", text(R.id.search_time_tv));
    }

    @Test
    public void formStartsFromServerPreferencesUnlessSavedOnPause() {
        // These first values come from the preferences the server returned at login.
        assertEquals("Paris", text(R.id.search_city_tv));
        assertEquals("Bastille", text(R.id.search_station_tv));
        assertEquals("Citadine", text(R.id.search_vehicle_type_tv));

        pick(R.id.search_city_layout, "Marseille");
        pick(R.id.search_station_layout, "Vieux-Port");
        // Going to the bookings screen and back keeps the values picked in the form.
        main.findViewById(R.id.my_reservations_layout).performClick();
        idle();
        main.showSearchFragment();
        idle();
        assertEquals("Marseille", text(R.id.search_city_tv));
        assertEquals("Vieux-Port", text(R.id.search_station_tv));

        // a new launch clears the saved values
        main = start(MainActivity.class, main.getIntent());
        assertEquals("Paris", text(R.id.search_city_tv));
        assertEquals("Bastille", text(R.id.search_station_tv));
    }

    @Test
    public void searchNeedsEveryFieldThenOpensTheResultsPage() throws Exception {
        // With fields still empty, the search button shows a popup with home_search_disabled
        // instead of searching.
        main.findViewById(R.id.search_btn).performClick();
        idle();
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.home_search_disabled), shadowOf(popup).getMessage().toString());
        popup.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        CalendarView calendar = openCalendar();
        Calendar day = Calendar.getInstance();
        day.setTime(today());
        // Five days ahead stays inside the range the calendar accepts, so this date cannot be
        // refused.
        day.add(Calendar.DATE, 5);
        calendar.setSelectedDate(day.getTime());
        main.findViewById(R.id.viewPopupCalendarValidateButton).performClick();
        idle();
        setTime(9, 5);
        pick(R.id.search_duration_layout, "1h 30min");
        pick(R.id.search_vehicle_type_layout, "Berline");
        // The button turns blue only once every field is filled.
        assertEquals(main.getResources().getColor(R.color.app_blue),
                ((ColorDrawable) main.findViewById(R.id.search_btn).getBackground()).getColor());

        main.findViewById(R.id.search_btn).performClick();
        idle();
        String date = new SimpleDateFormat("dd/MM/yyyy").format(day.getTime());
        // The URL uses the ids of the station and type, the duration in minutes (1h 30min gives
        // 90), and the date and time URL-encoded, with "/" as %2F and ":" as %3A.
        String url = baseUrl() + "search?station=st-bastille&date=" + date.replace("/", "%2F")
                + "&hour=09%3A05%3A00&duration=90&type=cat-berline";
        WebView webView = main.findViewById(R.id.webview);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, main.findViewById(R.id.webview_fragment_container).getVisibility());

        // The same URL is fetched directly from the test server to check that the page it returns
        // shows the decoded values.
        HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
        String html = StreamUtils.inputStreamToString(page.getInputStream());
        assertTrue(html, html.contains("Station : Bastille<br/>Date : " + date + "<br/>Heure : 09:05:00<br/>Durée : 90 min"
                + "<br/>Type de véhicule : Berline"));
    }

    @Test
    public void myReservationsHeaderOpensTheBookingsScreen() {
        main.findViewById(R.id.my_reservations_layout).performClick();
        idle();
        // Tapping the reservations header replaces the main fragment with the bookings screen.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof BookingsFragment);
    }
}
