/*
 * Starts NotificationDialogActivity, PriceActivity and RideActivity on their own with Intent
 * extras, without logging in, and checks their text, buttons and side effects. start() aims the
 * Intent at the class and runs Robolectric's full setup; popup() sets only the from extra. The
 * disconnect case moves the main looper's clock forward to drive the ringing.
 */
package com.pelrodor.time2pickup.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import com.pelrodor.time2pickup.driver.services.Utils;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Jobs 18 and 19: the popups and the fare screens, each started with its extras. */
public class PopupTest extends AppHost {

    private static <T extends Activity> T start(Class<T> c, Intent extras) {
        // setClassName targets the component, so the built activity receives this Intent with its
        // extras, as a started one would.
        return Robolectric.buildActivity(c, extras.setClassName(RuntimeEnvironment.getApplication(), c.getName())).setup().get();
    }

    private static NotificationDialogActivity popup(int from) {
        return start(NotificationDialogActivity.class, new Intent().putExtra("from", from));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void popupsShowTheirTextAndViewOpensTheApp() {
        // from values 19 and 0 each show their own text in txt_pop, while 1 has no txt_pop view
        // but still has a viewButton. Each viewButton must open MainHomeActivity with ACTION_MAIN
        // and finish the popup.
        NotificationDialogActivity itinerary = popup(19);
        assertEquals(itinerary.getString(R.string.iti_request_pending), text(itinerary, R.id.txt_pop));
        NotificationDialogActivity ride = popup(0);
        assertEquals(ride.getString(R.string.request_pending), text(ride, R.id.txt_pop));
        NotificationDialogActivity chat = popup(1);
        assertTrue(chat.findViewById(R.id.txt_pop) == null && chat.findViewById(R.id.viewButton) != null);

        for (NotificationDialogActivity popup : new NotificationDialogActivity[] {itinerary, ride, chat}) {
            popup.findViewById(R.id.viewButton).performClick();
            Intent open = shadowOf(popup).getNextStartedActivity();
            assertEquals(MainHomeActivity.class.getName(), open.getComponent().getClassName());
            assertEquals(Intent.ACTION_MAIN, open.getAction());
            assertTrue(popup.isFinishing());
        }
    }

    @Test
    public void disconnectPopupLogsOutAndRingsTwice() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences(Utils.PREF_NAME, 0);
        // Both flags start true, so the asserts show that the popup itself cleared them while
        // starting.
        prefs.edit().putBoolean(Utils.LOGGED_IN, true).putBoolean(Utils.WORKORDER, true).commit();
        NotificationDialogActivity popup = popup(2);
        assertFalse(prefs.getBoolean(Utils.LOGGED_IN, true));
        assertFalse(prefs.getBoolean(Utils.WORKORDER, true));
        assertTrue(popup.mediaPlayer.isPlaying());
        // Each 61 s step of the main looper raises count by one. After the first step the sound
        // still plays, after the second it has stopped, and cancel then finishes the popup.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(1, popup.count);
        assertTrue(popup.mediaPlayer.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(2, popup.count);
        assertFalse(popup.mediaPlayer.isPlaying());
        popup.findViewById(R.id.cancleButton).performClick();
        assertTrue(popup.isFinishing());
    }

    @Test
    public void fareScreensShowPaymentAndDistanceAndPaidCloses() {
        PriceActivity price = start(PriceActivity.class, new Intent().putExtra("payment", "25.50").putExtra("mins", "1.2 miles"));
        assertEquals("25.50", text(price, R.id.txtPrice));
        assertEquals("1.2 miles", text(price, R.id.txtdistane));
        RideActivity ride = start(RideActivity.class, new Intent().putExtra("payment", "").putExtra("mins", "3 miles"));
        // An empty payment extra is shown as 00.00, while the distance text passes through
        // unchanged.
        assertEquals("00.00", text(ride, R.id.txtPrice));
        assertEquals("3 miles", text(ride, R.id.txtdistane));
        price.findViewById(R.id.btn_paid).performClick();
        ride.findViewById(R.id.btn_paid).performClick();
        assertTrue(price.isFinishing());
        assertTrue(ride.isFinishing());
    }
}
