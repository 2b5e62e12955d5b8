/*
 * Logs in to the home screen and checks what happens on duty: the duty clock, the fix and
 * connection labels, position reports, logout on exit, reconnection after a network change or a
 * dropped connection, leaving home for history, and the log file. Each test begins with launch()
 * and logInToHome(), then acts through views, broadcasts or the server object, and polls with
 * waitFor until background work shows on screen or as a server event. Some checks read
 * process-wide state instead of views: MyApplication.mResponseArray for recorded events, the JVM's
 * live threads for timers and readers, and the activity's mm and ss clock fields.
 */
package com.pelrodor.time2pickup.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.widget.TextView;

import com.pelrodor.time2pickup.driver.database.ChatTableImpl;
import com.pelrodor.time2pickup.driver.model.Chat;

import dispatch.DispatchServer;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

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
        // Only a clock in its first ten seconds and already past zero passes, e.g. "00 : 00 : 03"
        // but not "00 : 00 : 00"; waiting next for any other text then shows that it keeps
        // ticking.
        waitFor(() -> text(R.id.currentDutyTime).startsWith("00 : 00 : 0") && !text(R.id.currentDutyTime).endsWith("00"));
        String first = text(R.id.currentDutyTime);
        waitFor(() -> !text(R.id.currentDutyTime).equals(first));
        assertEquals(String.valueOf(LAT), text(R.id.tvlatval));
        assertEquals(String.valueOf(LNG), text(R.id.tvlogval));
        assertEquals("Connected", text(R.id.tvconstat));

        // With no fix to show, the connection status is still kept up.
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        waitFor(() -> text(R.id.tvconstat).equals("Disconnected"));
    }

    /**
     * Reads event 8 again and again, up to 15 s each, until one has the new latitude times 10000
     * as its first int; the int at byte 4 must then be the longitude scaled the same way. Reports
     * sent before moveTo took hold still carry the old point and are skipped, and the expected
     * values use the same truncating (int) cast.
     */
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

    /**
     * After exit the server gets event 3 with empty text and both services are in the stopped set.
     * Relaunching then reaches home with only a tap on Next, so the dialog must already hold the
     * credentials, and an event 10 must still raise chatCount to 1.
     */
    @Test
    public void exitLogsOutStopsTheServicesAndFinishes() throws Exception {
        launch();
        logInToHome();
        activity.findViewById(R.id.exitMenu).performClick();
        assertEquals("", server.awaitEvent(3, 5000).text());
        waitFor(() -> activity.isFinishing());
        assertTrue(stopped.contains(SocketService.class.getName()));
        assertTrue(stopped.contains(TCPService.class.getName()));
        // The screen ends as the system ends it, and the app is opened again from the launcher.
        controller.pause().stop().destroy();
        // Taken before relaunch so the check below proves exactly one new connection, e.g. 1 entry
        // before and 2 after.
        long connected = entries("socket_connected");
        launch();
        waitFor(() -> dialogWith(R.id.loginLayout) != null && dialogWith(R.id.loginLayout).isShowing());
        dialogWith(R.id.loginLayout).findViewById(R.id.nextButton).performClick();
        waitFor(() -> home() != null && home().getView() != null);
        assertEquals(connected + 1, entries("socket_connected"));
        server.send(10, "Welcome back");
        waitFor(() -> text(R.id.chatCount).equals("1"));
    }

    /**
     * Counts live java.util.TimerThread threads, one per running java.util.Timer, so a drop of one
     * shows that a screen cancelled its Timer.
     */
    private static long timers() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getClass().getName().equals("java.util.TimerThread")).count();
    }

    private static long entries(String text) {
        return MyApplication.mResponseArray.stream().filter(e -> e.contains(text)).count();
    }

    /** The threads that read the service's connections, leaving out those the host has parked. */
    private static List<Thread> readers() {
        // Snapshots every live thread's stack. startsWith also matches classes nested in
        // SocketService.Receive, and any thread with an AppHost frame is dropped.
        return Thread.getAllStackTraces().entrySet().stream()
                .filter(t -> Arrays.stream(t.getValue()).anyMatch(f -> f.getClassName().startsWith(SocketService.Receive.class.getName())))
                .filter(t -> Arrays.stream(t.getValue()).noneMatch(f -> f.getClassName().startsWith(AppHost.class.getName())))
                .map(Map.Entry::getKey).collect(Collectors.toList());
    }

    @Test
    public void networkChangeReconnectsAndLogsInAgain() throws Exception {
        launch();
        logInToHome();
        server.awaitEvent(2, 5000);
        // Taken after the first event 2 so that any later rise comes from the broadcast, not from
        // the first login.
        long connected = entries("socket_connected"), loggedIn = entries("login success driver status");
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The receiver binds and logs in again, the service is started anew and connects again.
        waitFor(() -> entries("socket_connected") > connected);
        assertEquals("driver1|secret", server.awaitEvent(2, 5000).text());
        // The app shows the login dialog again, filled in, unless that login's answer closes it first;
        // when it shows, the driver taps Next.
        waitFor(() -> dialogWith(R.id.loginLayout).isShowing() || entries("login success driver status") > loggedIn);
        // Checked again because the wait can end on either half of its condition.
        if (dialogWith(R.id.loginLayout).isShowing()) {
            dialogWith(R.id.loginLayout).findViewById(R.id.nextButton).performClick();
            waitFor(() -> !dialogWith(R.id.loginLayout).isShowing());
        }
        // One thread reads the new connection, and each of the dispatcher's events whole, as before it.
        assertEquals(1, readers().size());
        server.send(10, "Still there after the reconnect?");
        server.send(10, "Please answer");
        waitFor(() -> text(R.id.chatCount).equals("2"));
    }

    @Test
    public void droppedConnectionIsMadeAgainWithOneDutyTimer() throws Exception {
        launch();
        logInToHome();
        server.awaitEvent(2, 5000);
        long loggedIn = entries("login success driver status");
        server.drop();
        // The service connects again and logs in again with the saved credentials.
        assertEquals("driver1|secret", server.awaitEvent(2, 10000).text());
        waitFor(() -> entries("login success driver status") > loggedIn);
        // A message that arrives in two parts is read whole.
        server.sendSplit(10, "Back online, wait at gate B");
        waitFor(() -> text(R.id.chatCount).equals("1"));
        List<?> chats = new ChatTableImpl(activity).getAll("driver1");
        assertEquals("Back online, wait at gate B", ((Chat) chats.get(chats.size() - 1)).getMessage());
        // The duty timer counts on once a second, not once a second for each login.
        int start = 60 * activity.mm + activity.ss;
        long end = System.currentTimeMillis() + 4000;
        waitFor(() -> System.currentTimeMillis() > end);
        assertTrue(60 * activity.mm + activity.ss - start <= 5);
    }

    /**
     * Destroys the service directly, gives the readers 300 ms, then sums their CPU time over one
     * second; under 0.2 s of CPU means the remaining readers block or end rather than loop.
     */
    @Test
    public void endedServiceReadsWithoutSpinning() throws Exception {
        launch();
        logInToHome();
        socketService.onDestroy();
        Thread.sleep(300);
        ThreadMXBean cpu = ManagementFactory.getThreadMXBean();
        // The list is fixed here, so a thread that ends later only stops adding time;
        // getThreadCpuTime gives -1 for a thread that is no longer alive.
        List<Thread> readers = readers();
        long before = readers.stream().mapToLong(t -> cpu.getThreadCpuTime(t.getId())).sum();
        Thread.sleep(1000);
        long used = readers.stream().mapToLong(t -> cpu.getThreadCpuTime(t.getId())).sum() - before;
        assertTrue(used + " ns", used < 200_000_000L);
    }

    @Test
    public void backKeyOffHistoryShowsHomeAgain() {
        launch();
        logInToHome();
        long timers = timers();
        activity.findViewById(R.id.histmenu).performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof HistFragment);
        // Home's itinerary poll ends with it.
        waitFor(() -> timers() == timers - 1);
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
