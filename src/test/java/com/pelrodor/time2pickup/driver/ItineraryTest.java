/*
 * Logs in and opens the itinerary, history and home screens through their menu views, checking
 * what they show against the itinerary file and MyApplication.mResponseArray. open() taps a view
 * and waits for the content frame to hold the wanted fragment type. row() scrolls a ListView so
 * the row exists as a child before it is read, and runFor() keeps idling the app in real time for
 * waits longer than waitFor's. Some tests rewrite the itinerary file while the app runs, so that
 * its periodic reloads see a different row count.
 */
package com.pelrodor.time2pickup.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Jobs 13, 14, 15 and 21: itinerary, the new-itinerary notice, history and fetiti, against the stand-in. */
public class ItineraryTest extends AppHost {

    /**
     * Formatted once per test in the default time zone; itinerary rows and history times are
     * expected to start with this day.
     */
    private final String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

    /** Taps the view with this id and waits until that screen is in the content frame. */
    private <T extends Fragment> T open(int id, Class<T> screen) {
        activity.findViewById(id).performClick();
        // Waiting on the fragment type rather than on any change keeps the previous screen, still
        // in the frame right after the tap, from being returned.
        waitFor(() -> screen.isInstance(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame)));
        return screen.cast(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame));
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Row i of the list as shown, scrolled into view. */
    private View row(ListView list, int i) {
        list.setSelection(i);
        waitFor(() -> list.getFirstVisiblePosition() <= i && i <= list.getLastVisiblePosition());
        // A ListView has children only for visible rows, so the child index is the position minus
        // the first visible one; e.g. with rows 3 to 7 shown, row 5 is child 2.
        return list.getChildAt(i - list.getFirstVisiblePosition());
    }

    /** Runs the system for up to that much real time, until cond holds (past the host's 10 s waits). */
    private void runFor(long millis, BooleanSupplier cond) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        // Unlike waitFor it returns quietly when time runs out, so callers assert afterwards; with
        // a condition that never holds it just runs for the whole time.
        while (!cond.getAsBoolean() && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(50);
        }
    }

    /**
     * Expects today's two rows, Anna's fields, and her red name unlike Marc's. Her phone must
     * start a dial intent, and the more sections toggle per row: Anna tapped twice ends hidden,
     * Marc tapped once ends shown.
     */
    @Test
    public void itineraryListsTodaysRowsDialsAndShowsMore() {
        launch();
        logInToHome();
        View screen = open(R.id.itineraryMenu, ItineraryFragment.class).getView();
        ListView list = (ListView) screen.findViewById(R.id.listView1);
        waitFor(() -> list.getAdapter() != null && list.getCount() == 2);
        assertEquals(View.GONE, screen.findViewById(R.id.txt_no_record).getVisibility());
        View marc = row(list, 1), anna = row(list, 0);
        assertEquals("Anna Puig", text(anna, R.id.tvclientnm));
        assertEquals("600111222", text(anna, R.id.tvclph));
        assertEquals(today + " 8:00AM", text(anna, R.id.tvpictim));
        assertEquals("Placa 1", text(anna, R.id.tvpicadd));
        assertEquals("Airport T1", text(anna, R.id.tvdoa));
        assertEquals("Two bags", text(anna, R.id.tvpcz));
        assertEquals(0xFFFF0000, ((TextView) anna.findViewById(R.id.tvclientnm)).getCurrentTextColor());
        assertNotEquals(0xFFFF0000, ((TextView) marc.findViewById(R.id.tvclientnm)).getCurrentTextColor());

        anna.findViewById(R.id.tvclph).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:600111222", dial.getDataString());

        anna.findViewById(R.id.btnshmor).performClick();
        marc.findViewById(R.id.btnshmor).performClick();
        anna.findViewById(R.id.btnshmor).performClick();
        for (int id : new int[] {R.id.llmore, R.id.llmore1, R.id.llmore2}) {
            assertEquals(View.GONE, anna.findViewById(id).getVisibility());
            assertEquals(View.VISIBLE, marc.findViewById(id).getVisibility());
        }
    }

    @Test
    public void itineraryWithNoRowsShowsNoRecord() throws Exception {
        Files.writeString(itinerary, "");
        launch();
        logInToHome();
        View screen = open(R.id.itineraryMenu, ItineraryFragment.class).getView();
        waitFor(() -> screen.findViewById(R.id.txt_no_record).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.findViewById(R.id.listView1).getVisibility());
    }

    /**
     * After opening the itinerary and switching to history, 32 s of running with a condition that
     * is never true gives the itinerary's pending reload time to fire; history must still hold the
     * frame.
     */
    @Test
    public void leavingTheItineraryKeepsTheNextScreenPastItsReload() throws Exception {
        launch();
        logInToHome();
        ListView list = (ListView) open(R.id.itineraryMenu, ItineraryFragment.class).getView().findViewById(R.id.listView1);
        waitFor(() -> list.getAdapter() != null);
        open(R.id.histmenu, HistFragment.class);
        runFor(32000, () -> false);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof HistFragment);
    }

    /**
     * The badge shows 1 and notification 2 shows the pending-itinerary text, while totalIti saved
     * in preferences holds the row count 2; btnit then opens the same two rows.
     */
    @Test
    public void firstRowsOfTheDayShowTheBadgeAndTheNotification() {
        launch();
        logInToHome();
        View badge = home().getView().findViewById(R.id.itCount);
        waitFor(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("1", ((TextView) badge).getText().toString());
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(activity.getString(R.string.iti_request_pending),
                shadowOf(shadowOf(nm).getNotification(2)).getContentText().toString());
        assertEquals(2, activity.getSharedPreferences(SlidingDetailsFragment.MY_PREFS_NAME, Context.MODE_PRIVATE)
                .getInt("totalIti", 0));
        ListView list = (ListView) open(R.id.btnit, ItineraryFragment.class).getView().findViewById(R.id.listView1);
        waitFor(() -> list.getAdapter() != null && list.getCount() == 2);
    }

    @Test
    public void aDropInTheCountShowsTheItineraryPopup() throws Exception {
        launch();
        logInToHome();
        waitFor(() -> home().getView().findViewById(R.id.itCount).getVisibility() == View.VISIBLE);
        // Keeping only the first line drops the row count from 2 to 1. The round trip through the
        // itinerary back to home is then expected to bring up the popup and save 1 as totalIti.
        Files.writeString(itinerary, Files.readAllLines(itinerary).get(0) + "\n");
        open(R.id.itineraryMenu, ItineraryFragment.class);
        open(R.id.homeMenu, SlidingDetailsFragment.class);
        Intent[] popup = new Intent[1];
        // Started intents are taken one at a time, and only one aimed at
        // NotificationDialogActivity is kept. The one-element array carries it out of the lambda,
        // whose captured locals must be effectively final.
        waitFor(() -> {
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && NotificationDialogActivity.class.getName().equals(next.getComponent().getClassName())) {
                popup[0] = next;
            }
            return popup[0] != null;
        });
        Activity shown = Robolectric.buildActivity(NotificationDialogActivity.class, popup[0]).setup().get();
        assertEquals(activity.getString(R.string.iti_request_pending), text(shown.getWindow().getDecorView(), R.id.txt_pop));
        assertEquals(1, activity.getSharedPreferences(SlidingDetailsFragment.MY_PREFS_NAME, Context.MODE_PRIVATE)
                .getInt("totalIti", 0));
    }

    @Test
    public void historyListsTheRecordedEventsWithTheirTimes() {
        launch();
        logInToHome();
        View screen = open(R.id.histmenu, HistFragment.class).getView();
        ListView list = (ListView) screen.findViewById(R.id.listView1);
        assertEquals(MyApplication.mResponseArray.size(), list.getCount());
        assertEquals(View.GONE, screen.findViewById(R.id.txt_no_record).getVisibility());
        boolean loginSuccess = false;
        for (int i = 0; i < list.getCount(); i++) {
            View row = row(list, i);
            assertTrue(text(row, R.id.tvpictim), text(row, R.id.tvpictim).matches(today + " \\d\\d:\\d\\d:\\d\\d"));
            // The login success row must carry its 1-based position, e.g. "3. login success" at
            // index 2.
            loginSuccess |= text(row, R.id.tvevent).equals((i + 1) + ". login success");
        }
        assertTrue(loginSuccess);
    }

    @Test
    public void historyWithNothingRecordedShowsNoRecord() {
        launch();
        View screen = open(R.id.histmenu, HistFragment.class).getView();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.txt_no_record).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.listView1).getVisibility());
    }

    @Test
    public void fetitiKeepsTheCountOfTodaysRows() throws Exception {
        launch();
        logInToHome();
        // Appends a third row dated today and gives the periodic count up to 40 s to reach 3;
        // runFor does not fail on timeout, so the assert below does.
        waitFor(() -> global.ititcou == 2);
        Files.writeString(itinerary, Files.readString(itinerary) + "driver1|" + today + "|Joan Vila|600555666|9:15AM|Gracia 2|Port|-|0\n");
        runFor(40000, () -> global.ititcou == 3);
        assertEquals(3, global.ititcou);
    }
}
