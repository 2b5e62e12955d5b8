package com.pelrodor.time2pickup.driver;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;

import com.pelrodor.time2pickup.driver.dialogs.ListDialog;

import dispatch.DispatchServer;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The host's part for the app under Robolectric: permissions, sound lengths, a location fix, the
 * dispatch stand-in on loopback, and the app started as the launcher starts it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHost {
    public static final String HOST = "127.0.0.1";
    public static final double LAT = 41.3851, LNG = 2.1734;

    protected DispatchServer server;
    protected Path itinerary;
    protected ActivityController<MainHomeActivity> controller;
    protected MainHomeActivity activity;
    /** The services the host runs, by class name, and the ones it was asked to stop. */
    protected final Map<String, Service> running = new HashMap<String, Service>();
    protected final List<String> stopped = new ArrayList<String>();
    protected SocketService socketService;
    private final Set<ServiceConnection> bound = new HashSet<ServiceConnection>();

    @Before
    public void startHost() throws Exception {
        resetStatics();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_COARSE_LOCATION", "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.VIBRATE", "android.permission.GET_TASKS", Manifest.permission.LOGIN_NOTIFY);
        socketService = Robolectric.buildService(SocketService.class).create().get();
        running.put(SocketService.class.getName(), socketService);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SocketService.class),
                socketService.onBind(null));
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        moveTo(LAT, LNG);
        itinerary = Files.createTempFile("itinerary", ".txt");
        itinerary.toFile().deleteOnExit();
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        Files.writeString(itinerary, "driver1|" + today + "|Anna Puig|600111222|8:00AM|Placa 1|Airport T1|Two bags|1\n"
                + "driver1|" + today + "|Marc Soler|600333444|11:30PM|Mallorca 401|Sants|Call first|0\n");
        server = new DispatchServer(Paths.get("stubs/dispatch/drivers.txt"), itinerary);
        server.start();
    }

    @After
    public void stopHost() throws Exception {
        // The test's screens end with it, so that their background tasks do not reach into the next test.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // The service's reading threads outlive the test: park them on a stream that never
        // answers, so that they neither spin on the closed socket nor reconnect to the next test's server.
        Field in = SocketService.class.getDeclaredField("mInputStream");
        in.setAccessible(true);
        in.set(socketService, new InputStream() {
            public int read() {
                synchronized (this) {
                    while (true) {
                        try {
                            wait();
                        } catch (InterruptedException e) {
                            return -1;
                        }
                    }
                }
            }
        });
        server.stop();
    }

    /** The device's location fix moves to lat, lng. */
    protected void moveTo(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** Starts MainHomeActivity as the launcher icon does. */
    protected MainHomeActivity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), MainHomeActivity.class.getName());
        controller = Robolectric.buildActivity(MainHomeActivity.class, intent).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    /** The server dialog: three taps on the logo, the address typed, Next. */
    protected void connect(String address) {
        Dialog ip = dialogWith(R.id.address_ip);
        for (int i = 0; i < 3; i++) {
            ip.findViewById(R.id.logo).performClick();
        }
        ((EditText) ip.findViewById(R.id.address_ip)).setText(address);
        ip.findViewById(R.id.nextButton).performClick();
        // The app registers its receiver on a thread of its own: the system starts the socket
        // service (in idle()) once it is registered, so that the connection's news reaches it.
        long end = System.currentTimeMillis() + 30000;
        while (!registered(MyApplication.MyBroadcastReceiver) && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        waitFor(() -> MyApplication.MyBroadcastReceiver != null);
    }

    protected static boolean registered(BroadcastReceiver receiver) {
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (receiver != null && w.broadcastReceiver == receiver) {
                return true;
            }
        }
        return false;
    }

    /** Connects to the stand-in and logs in from the login dialog until the home screen shows. */
    protected void logIn(String user, String password) {
        connect(HOST);
        waitFor(() -> dialogWith(R.id.loginLayout) != null && dialogWith(R.id.loginLayout).isShowing());
        Dialog login = dialogWith(R.id.loginLayout);
        ((EditText) login.findViewById(R.id.username)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.nextButton).performClick();
    }

    protected SlidingDetailsFragment home() {
        Object shown = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        return shown instanceof SlidingDetailsFragment ? (SlidingDetailsFragment) shown : null;
    }

    protected void logInToHome() {
        logIn("driver1", "secret");
        waitFor(() -> home() != null && home().getView() != null);
    }

    /** The latest dialog that holds a view with that id, or null. */
    protected static Dialog dialogWith(int id) {
        for (int i = ShadowDialog.getShownDialogs().size() - 1; i >= 0; i--) {
            Dialog d = ShadowDialog.getShownDialogs().get(i);
            if (d.findViewById(id) != null) {
                return d;
            }
        }
        return null;
    }

    /** Runs the main looper, moving its clock on a little each round, until cond holds. */
    protected void waitFor(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            idle();
            if (cond.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not reached");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** One round of the system: the services asked for are started or stopped, the main looper runs. */
    protected void idle() {
        runServices();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        runServices();
    }

    @SuppressWarnings("unchecked")
    private void runServices() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Robolectric lists each bindService among the started services too: a new binding is not a
        // start, and its entry is one for the service it bound, the socket service.
        List<ServiceConnection> bound = app.getBoundServiceConnections();
        int binds = 0;
        for (ServiceConnection c : bound) {
            if (!this.bound.contains(c)) {
                binds++;
            }
        }
        this.bound.retainAll(bound);
        this.bound.addAll(bound);
        Intent intent;
        while ((intent = app.getNextStartedService()) != null) {
            if (binds > 0 && intent.getComponent().getClassName().equals(SocketService.class.getName())) {
                binds--;
                continue;
            }
            Service service = running.get(intent.getComponent().getClassName());
            try {
                if (service == null) {
                    Class<? extends Service> c = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                    service = Robolectric.buildService(c, intent).create().get();
                    running.put(c.getName(), service);
                }
            } catch (ClassNotFoundException e) {
                throw new RuntimeException(e);
            }
            service.onStartCommand(intent, 0, 1);
        }
        while ((intent = app.getNextStoppedService()) != null) {
            String name = intent.getComponent().getClassName();
            stopped.add(name);
            if (!name.equals(SocketService.class.getName()) && running.containsKey(name)) {
                running.remove(name).onDestroy();
            }
        }
    }

    protected static void setStatic(Class<?> c, String name, Object value) {
        try {
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    private static void resetStatics() {
        setStatic(LocationHandler.class, "mLocationManager", null);
        setStatic(SlidingDetailsFragment.class, "mRootView", null);
        SlidingMenuFragment.ACTIVE_TAB = -1;
        SlidingDetailsFragment.onMap = false;
        SlidingDetailsFragment.dstat = 0;
        SlidingDetailsFragment.mapAlert = 0;
        global.unm = "";
        global.pws = "";
        global.fmid = "";
        global.ACT_TAB = 0;
        global.isseron = false;
        global.stat = 0;
        global.ititcou = 0;
        MyApplication.mDataReceiveListener = null;
        MyApplication.mResponseArray.clear();
        MyApplication.MyBroadcastReceiver = null;
        MyApplication.IP = null;
        RouteManager.addedLines.clear();
        ListDialog.Cabs.clear();
        TextSpeaker.lastString = null;
    }
}
