package com.pelrodor.time2pickup.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import dispatch.DispatchServer;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Jobs 3, 4, 17, 20, 22 and 23: on duty after logging in against the stand-in. */
public class DutyTest extends AppHost {

    private String text(int id) {
        return ((TextView) home().getView().findViewById(id)).getText().toString();
    }

    @Test
    public void homeShowsDutyTimerFixAndConnection() {
        launch();
        logInToHome();
        waitFor(() -> text(R.id.currentDutyTime).startsWith("00 : 00 : 0") && !text(R.id.currentDutyTime).endsWith("00"));
        String first = text(R.id.currentDutyTime);
        waitFor(() -> !text(R.id.currentDutyTime).equals(first));
        assertEquals(String.valueOf(LAT), text(R.id.tvlatval));
        assertEquals(String.valueOf(LNG), text(R.id.tvlogval));
        assertEquals("Connected", text(R.id.tvconstat));

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        waitFor(() -> text(R.id.tvconstat).equals("Disconnected"));
    }

    @Test
    public void positionIsReportedEveryTenSeconds() throws Exception {
        launch();
        logInToHome();
        moveTo(41.3912, 2.1801);
        DispatchServer.Event position;
        do {
            position = server.awaitEvent(8, 15000);
        } while (ByteBuffer.wrap(position.payload).getInt() != (int) (41.3912 * 10000));
        assertEquals((int) (2.1801 * 10000), ByteBuffer.wrap(position.payload).getInt(4));
    }

    @Test
    public void exitLogsOutStopsTheServicesAndFinishes() throws Exception {
        launch();
        logInToHome();
        activity.findViewById(R.id.exitMenu).performClick();
        assertEquals("", server.awaitEvent(3, 5000).text());
        waitFor(() -> activity.isFinishing());
        assertTrue(stopped.contains(SocketService.class.getName()));
        assertTrue(stopped.contains(TCPService.class.getName()));
    }

    private static long connections() {
        return MyApplication.mResponseArray.stream().filter(e -> e.endsWith("socket_connected")).count();
    }

    @Test
    public void networkChangeReconnectsAndLogsInAgain() throws Exception {
        launch();
        logInToHome();
        server.awaitEvent(2, 5000);
        long lastRead = socketService.lastReadTime, connected = connections();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The receiver binds and logs in again; the host starts the service anew once the answer is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("driver1|secret", server.awaitEvent(2, 5000).text());
        for (long end = System.currentTimeMillis() + 5000; socketService.lastReadTime == lastRead
                && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
        }
        waitFor(() -> connections() > connected);
        // The dispatcher's events are handled after the reconnect as before it.
        server.send(10, "Still there after the reconnect?");
        waitFor(() -> text(R.id.chatCount).equals("1"));
    }

    @Test
    public void backKeyOffHistoryShowsHomeAgain() {
        launch();
        logInToHome();
        activity.findViewById(R.id.histmenu).performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof HistFragment);
        activity.onBackPressed();
        waitFor(() -> home() != null && home().getView() != null);
        assertEquals("Home", home().getTag());
    }

    @Test
    public void recordedEventsAreInTheLogFile() throws Exception {
        launch();
        logInToHome();
        File log = new File(Environment.getExternalStorageDirectory(), "LightDispatchDriver/LightDispatchDriverLogs.txt");
        waitFor(() -> log.exists());
        String text = Files.readString(log.toPath());
        assertTrue(text, text.contains("login username & password --  driver1/****"));
        assertTrue(text, text.contains("login success"));
        assertNotEquals(-1, text.indexOf("socket_connected"));
    }
}
