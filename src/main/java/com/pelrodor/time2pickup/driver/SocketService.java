/*
 * Keeps one TCP connection to a server inside an Android service and exchanges framed events over
 * it, where each frame is a length byte, an event code byte and a payload. onStartCommand starts a
 * connectSocket thread that opens the socket, stores its streams in shared fields and creates the
 * Send and Receive helpers. Receive runs its own endless reader thread that posts each message to
 * the main thread, where the message becomes a LOGIN_NOTIFY broadcast, a screen change or a toast.
 * Send builds outgoing frames and writes them to whatever output stream is current. Read failures
 * go through resetConnection and connect, which reopen the socket and log in again with stored
 * credentials. Callers obtain the helpers through getSend or getReceive, which also record the
 * Context that later prefs, activity and toast calls use.
 */
package com.pelrodor.time2pickup.driver;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.pelrodor.time2pickup.driver.dialogs.ListDialog;
import com.pelrodor.time2pickup.driver.logger.Log;
import com.pelrodor.time2pickup.driver.services.Utils;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;

public class SocketService extends Service {

    /**
     * Replaced whenever a new socket is opened; the reader thread picks up the current
     * mInputStream at the start of each pass of its outer loop.
     */
    private InputStream mInputStream;
    private OutputStream mOutStream;
    private Socket mSocket;
    public static final String LOGIN_NOTIFY = "login_notify";
    private Context mContext;
    /**
     * Volatile because the reader thread writes it after each complete message while other threads
     * may read it.
     */
    volatile long lastReadTime;
    /**
     * setSoTimeout(0) means reads block with no time limit, so with this value a read never ends
     * in SocketTimeoutException.
     */
    private final int TIMEOUT = 0;
    /**
     * makeRequest polls in 100 ms steps, so its wait counter reaches this value after 100 steps.
     */
    private final int RIDE_CANCEL_TIMEOUT = 10000;
    private int maxTimeout = 50000;

    /**
     * Returned from onBind so that bound clients can reach this instance through getService.
     */
    private final IBinder myBinder = new LocalBinder();
    private Send send;
    private Receive receive;
    /**
     * Three states: null means a ride request is pending, true means accepted (event 56), false
     * means rejected (event 55). It is written on the main thread and polled by makeRequest's
     * waiting thread.
     */
    private Boolean rideSuccess = false;

    /**
     * Records c as the shared mContext and returns the Send helper, which stays null until
     * connectSocket or connect has run.
     */
    public Send getSend(Context c) throws NullPointerException {
        this.mContext = c;
        return this.send;
    }

    public Receive getReceive(Context c) throws NullPointerException {
        this.mContext = c;
        return this.receive;
    }

    /**
     * Class used for the client Binder.
     */
    public class LocalBinder extends Binder {
        /**
         * Returns the enclosing service itself, so a bound client calls getSend or getReceive on
         * it directly.
         */
        public SocketService getService() {
            Log.e("Service", "I am in Localbinder ");
            return SocketService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return myBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("Service", "I am in on create");
    }

    public void IsBoundable() {
    }

    public void sendMessage(String message) {
    }

    /**
     * Each start opens the connection on a new thread, because Android does not allow network I/O
     * on the main thread; START_STICKY asks the system to recreate the service if it is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        Log.e("Service", "I am in on start");
        Runnable connect = new connectSocket();
        new Thread(connect).start();
        return START_STICKY;
    }

    /**
     * Closing the socket makes a read blocked in the reader thread throw, so that thread stops
     * waiting on this connection.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onDestroy() {
        Log.e("TCP", "onDestroy");
        try {
            mSocket.close();
        } catch (Exception e) {
            e.printStackTrace();

        }
        mSocket = null;

        // The flag is written only if a Context was recorded through getSend or getReceive.
        if (mContext != null) {
            mContext.getSharedPreferences(Utils.PREF_NAME, MODE_PRIVATE).edit()
                    .putBoolean(Utils.SOCKET_ALIVE, false).commit();
        }
    }

    /**
     * Concatenates the two arrays in order; for example {5} and {1, 2} give {5, 1, 2}.
     */
    private byte[] Combine(byte[] a, byte[] b) {
        byte[] c = new byte[a.length + b.length];
        System.arraycopy(a, 0, c, 0, a.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }

    private String getTag() {
        return "SOCKET";
    }

    /**
     * Tears down the current connection and then calls connect synchronously on the caller's
     * thread. When connect fails it sleeps 3 s and returns without retrying, so any further
     * attempts come from the caller, such as the reader loop.
     */
    private void resetConnection() {
        try {
            mSocket.close();
        } catch (Exception e) {
            Log.e("Client", "Can't close");
            // mSocket is cleared only when close throws, including when mSocket is already null.
            mSocket = null;
        }
        if (mContext != null) {
            mContext.getSharedPreferences(Utils.PREF_NAME, MODE_PRIVATE).edit()
                    .putBoolean(Utils.SOCKET_CONNECTED, false).apply();
        }
        // Both streams are closed in one try, so if closing the input stream throws, the output
        // stream is left open.
        try {
            mInputStream.close();
            mOutStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        connect();
    }

    /**
     * The constructor starts the reader thread at once. connect and connectSocket create a Receive
     * only when none exists, so one reader thread serves every later connection.
     */
    public class Receive {

        public Receive() {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    // Thread.interrupted clears the interrupt flag as it tests it; a set flag only
                    // causes a one-second pause. The same check appears in each runnable below.
                    if (Thread.interrupted()) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    int len;
                    // This loop never exits. Reading mInputStream again on each pass lets it
                    // switch to the streams of a socket opened after a reset.
                    while (true) {
                        try {
                            // each message is one length byte followed by the payload, both from one connection
                            InputStream in = mInputStream;
                            // read() returns the length as an unsigned value from 0 to 255, or -1
                            // at end of stream. For example, the bytes 3, 5, 65, 66 give len 3 and
                            // buf {5, 65, 66}, which handleMessage splits into code 5 and data
                            // "AB".
                            while ((len = in.read()) != -1) {
                                byte[] buf = new byte[len];
                                // the payload may come in several reads: wait for all of it
                                new DataInputStream(in).readFully(buf);
                                lastReadTime = System.currentTimeMillis();
                                handleMessage(buf);
                            }
                            // Once the inner loop has seen -1, a further read at end of stream
                            // also returns -1, which leads to a reset and a reconnect.
                            if (mInputStream.read() == -1) {
                                Log.e("Network", "CONNECTION TERMINATED with EOF!");
                                resetConnection();
                            }
                        } catch (SocketTimeoutException e) {
                            Log.e(getTag(), "TIMEOUT ::" + e.getMessage());
                            // isConnectionAlive returns true, so this branch only logs.
                            if (!isConnectionAlive()) {
                                Log.e("Network", "CONNECTION TERMINATED!");
                                try {
                                    mOutStream = null;
                                    mInputStream = null;
                                    mOutStream = mSocket.getOutputStream();
                                    mInputStream = mSocket.getInputStream();
                                } catch (Exception e2) {
                                    e2.printStackTrace();
                                }
                            } else {
                                Log.e("Network", "Send a heartbeat to the client!");
                            }
                        } catch (SocketException e) {
                            Log.e("Socket service:Network", "Can't receive event" + e.toString());
                            // a closed socket throws at once: pause before reading again
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e1) {
                                e1.printStackTrace();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            try {
                                Thread.sleep(3000);
                            } catch (InterruptedException e1) {
                                e1.printStackTrace();
                            }
                            Log.e("Network", "Reset connectionn");
                            resetConnection();
                        }
                    }
                }

            }

            ).start();

        }

        public boolean isConnectionAlive() {

            return true;

        }

        /**
         * Splits a message into its event code (the first byte) and its data (the rest). The data
         * is decoded with the platform default charset when it is turned into a String. The work
         * is posted to the main looper because fragment transactions, toasts and activity starts
         * belong on the UI thread. While mContext is null, messages are only logged and then
         * dropped.
         */
        private void handleMessage(byte[] buffer) {
            final byte choice = buffer[0];
            Log.e("Message", Arrays.toString(buffer));
            // A message of one byte yields an empty data array, which becomes an empty string
            // below.
            final byte[] data = Arrays.copyOfRange(buffer, 1, buffer.length);
            Log.e(getTag(), "choice :: " + choice + " && " + new String(data));
            if (mContext != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (Thread.interrupted()) {
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        // Java bytes are signed, so a code above 127 arrives negative, for example
                        // 200 arrives as -56, and falls to the default branch.
                        switch (choice) {
                            case 1: // ride request
                                global.fm.findFragmentByTag(global.fmid);
                                // For tab values 1, 2 and 3 the same thing happens: global.stat
                                // becomes 1 and content_frame is replaced by a new
                                // SlidingDetailsFragment tagged "Home". Any other tab keeps its
                                // screen, but the broadcast below is still sent.
                                if(global.ACT_TAB == 1){
                                    global.stat = 1;
                                    global.fm.beginTransaction()
                                            .replace(R.id.content_frame, new SlidingDetailsFragment(),"Home")
                                            .commit();
                                }
                                if(global.ACT_TAB == 2){
                                    global.stat = 1;
                                    global.fm.beginTransaction()
                                            .replace(R.id.content_frame, new SlidingDetailsFragment(),"Home")
                                            .commit();
                                }
                                if(global.ACT_TAB == 3){
                                    global.stat = 1;
                                    global.fm.beginTransaction()
                                            .replace(R.id.content_frame, new SlidingDetailsFragment(),"Home")
                                            .commit();
                                }
                                // Reads the service's own prefs file under the same name that
                                // mContext uses. If FINISHED is set, the dialog activity opens
                                // with from=0. FLAG_ACTIVITY_NEW_TASK is needed because the start
                                // comes from a Service context.
                                SharedPreferences prefs = getSharedPreferences(
                                        Utils.PREF_NAME, MODE_PRIVATE);
                                boolean finished = prefs.getBoolean(Utils.FINISHED,
                                        false);
                                if (finished) {
                                    Intent intent = new Intent(mContext,
                                            NotificationDialogActivity.class);
                                    intent.putExtra("from", 0);
                                    intent.setAction(Intent.ACTION_VIEW);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                }
                                // This broadcast is sent whether or not the dialog was started.
                                Intent intent = new Intent(LOGIN_NOTIFY);
                                intent.putExtra("login", "request_ride");
                                intent.putExtra("data", new String(data));
                                sendBroadcast(intent);
                                break;
                            // Code 3 is received but triggers nothing.
                            case 3: // log out (for driver)
                                break;
                            case 4: // you are unsuccess
                                // All switch cases share one scope, so this case and the later
                                // ones reuse the intent and prefs variables declared in case 1
                                // instead of declaring their own.
                                intent = new Intent(LOGIN_NOTIFY);
                                intent.putExtra("login", "unsuccess");
                                sendBroadcast(intent);
                                break;
                            case 5: // you are success
                                intent = new Intent(LOGIN_NOTIFY);
                                intent.putExtra("login", "success");
                                sendBroadcast(intent);
                                break;
                            // Events 6, 15, 55 and 59 all end a ride on the client side by setting
                            // global.stat to 0 and SlidingDetailsFragment.dstat to 1.
                            case 6: // REQUEST CANCEL
                                global.stat = 0;
                                SlidingDetailsFragment.dstat = 1;
                                Log.e("Cancel", "Cancel");
                                intent = new Intent(LOGIN_NOTIFY);
                                intent.putExtra("login", "request_cancel");
                                sendBroadcast(intent);
                                break;
                            case 8: // NOT LOGGED IN
                                SlidingDetailsFragment.dstat = 1;
                                Toast.makeText(mContext, "NOT LOGGED IN", Toast.LENGTH_SHORT).show();
                                break;
                            // Same as case 1 without the fragment swap: the dialog opens with
                            // from=1, and the text is broadcast as send_message.
                            case 10:
                                prefs = getSharedPreferences(
                                        Utils.PREF_NAME, MODE_PRIVATE);
                                finished = prefs.getBoolean(Utils.FINISHED, false);
                                if (finished) {
                                    intent = new Intent(mContext, NotificationDialogActivity.class);
                                    intent.putExtra("from", 1);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                }
                                intent = new Intent(LOGIN_NOTIFY);
                                intent.putExtra("login", "send_message");
                                intent.putExtra("data", new String(data));
                                sendBroadcast(intent);
                                break;
                            // Heatmap rows arrive as a series of code 11 messages, each broadcast
                            // separately, and a code 12 message marks the end.
                            case 11: // HEATMAP DATA
                                SlidingDetailsFragment.dstat =1;
                                intent = new Intent(LOGIN_NOTIFY);
                                intent.putExtra("login", "heatmap_data");
                                intent.putExtra("data", new String(data));
                                sendBroadcast(intent);

                                break;
                            case 12: // HEATMAP END OF DATA
                                SlidingDetailsFragment.dstat =1;
                                intent = new Intent(LOGIN_NOTIFY);
                                intent.putExtra("login", "finishHeatmap");
                                sendBroadcast(intent);
                                break;
                            case 14: // REPORT STATE
                                intent = new Intent(LOGIN_NOTIFY);
                                intent.putExtra("login", "state_report");
                                intent.putExtra("data", new String(data));
                                sendBroadcast(intent);
                                break;
                            case 15: //EMERGENCY CANCELING
                                global.stat = 0;
                                SlidingDetailsFragment.dstat =1;
                                intent = new Intent(LOGIN_NOTIFY);
                                intent.putExtra("login", "emergency_cancel");
                                intent.putExtra("data", new String(data));
                                sendBroadcast(intent);
                                break;
                            case 20: //WORKORDER SET
                                intent = new Intent(LOGIN_NOTIFY);
                                intent.putExtra("login","workorder_set_workorder");
                                intent.putExtra("data",new String(data));
                                sendBroadcast(intent);
                                break;
                            case 23:   //SUCCESS LOGIN FOR WORKORDER
                                intent = new Intent(LOGIN_NOTIFY);
                                intent.putExtra("login", "success-w");
                                sendBroadcast(intent);
                                break;
                            case 24:   //UNSUCCESS LOGIN FOR WORKORDER
                                intent = new Intent(LOGIN_NOTIFY);
                                intent.putExtra("login", "unsuccess");
                                sendBroadcast(intent);
                                break;
                            // Appends the R.string.empty resource text to ListDialog.Cabs, the
                            // list that lookForCab resets before each search.
                            case 52:
                                SlidingDetailsFragment.dstat =1;
                                ListDialog.Cabs.add(mContext.getString(R.string.empty));
                                break;
                            case 53: //DRIVER FOUND
                                intent = new Intent(LOGIN_NOTIFY);
                                intent.putExtra("login", "driver_found");
                                intent.putExtra("data", new String(data));
                                sendBroadcast(intent);
                                break;
                            // Setting rideSuccess here ends makeRequest's polling loop, and its UI
                            // runnable then shows "Driver rejected".
                            case 55: // RIDE REJECTED
                                global.stat = 0;
                                SlidingDetailsFragment.dstat = 1;
                                intent = new Intent(LOGIN_NOTIFY);
                                intent.putExtra("login", "ride_rejected");
                                sendBroadcast(intent);
                                rideSuccess = false;
                                break;
                            // true ends makeRequest's poll, and makeRequest then broadcasts
                            // start_waiting_for_ride.
                            case 56: // RIDE ACCEPTED
                                intent = new Intent(LOGIN_NOTIFY);
                                intent.putExtra("login", "ride_accepted");
                                sendBroadcast(intent);
                                rideSuccess = true;
                                break;
                            case 57: // DRIVER LOCATION UPDATED
                                intent = new Intent(LOGIN_NOTIFY);
                                intent.putExtra("login", "driver_moved");
                                intent.putExtra("data", new String(data));
                                sendBroadcast(intent);
                                break;
                            case 58: // PICKUP CONFIRM
                                intent = new Intent(LOGIN_NOTIFY);
                                intent.putExtra("login", "pickup_confirm");
                                sendBroadcast(intent);
                                break;
                            case 59: // DROPOFF CONFIRMED
                                global.stat = 0;
                                SlidingDetailsFragment.dstat = 1;
                                intent = new Intent(LOGIN_NOTIFY);
                                intent.putExtra("login", "dropoff_confirmed");
                                sendBroadcast(intent);
                                break;
                            default:
                                Log.e(getTag(), choice + " " + new String(data));
                                break;
                        }
                    }
                });
            }
        }
    }

    /**
     * Holds no state of its own. Every request method goes through writeEvent with a fixed event
     * code, and writeEvent uses the outer service's current streams.
     */
    public class Send {

        /**
         * Frames an event as [length][code][payload], where length counts the code byte and the
         * payload. For example, updatePosition's 8 bytes give a 9-byte body and a 10-byte frame
         * starting with 9, 8. A 300-byte payload is cut to 254 bytes, so the length is 255. Cast
         * to a byte that is -1, but it is written as 0xFF, which the reader's read() returns as
         * 255.
         */
        public void writeEvent(byte ch, byte[] data) {
            try {
                // Before any stream exists the event is dropped without an error.
                if (mOutStream != null) {
                    byte[] choice = ByteBuffer.allocate(1).put(ch).array();
                    // the one length byte counts at most 255 bytes, the event byte included
                    data = Combine(choice, Arrays.copyOf(data, Math.min(data.length, 254)));
                    byte[] size = ByteBuffer.allocate(1).put((byte) data.length).array();
                    mOutStream.write(Combine(size, data));
                }
            } catch (Exception e) {
                // Any write failure closes the socket that mSocket currently holds.
                Log.e("Network", "Can't write event" + e.toString());
                try {
                    mSocket.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }

        /**
         * Sends "username|password" in the default charset, with code 2 when driver is true and
         * code 11 when it is false.
         */
        public void login(String username, String password, boolean driver) { // login request
            if(driver){
                writeEvent((byte) 2, (username + "|" + password).getBytes());}
            else{
                writeEvent((byte) 11, (username + "|" + password).getBytes());
            }
        }

        /**
         * Clears the cab list and then sends two 4-byte big-endian ints, each coordinate times
         * 10000 truncated toward zero. For example, 45.12345 becomes 451234 and -73.98765 becomes
         * -739876.
         */
        public void lookForCab(double latitude, double longtitude) { //send location finding cab
            ListDialog.Cabs = new ArrayList<String>();

            byte[] msg = Combine(
                    ByteBuffer.allocate(4).putInt((int) (latitude * 10000)).array(),
                    ByteBuffer.allocate(4).putInt((int) (longtitude * 10000)).array());
            writeEvent((byte) 0, msg);

        }

        /**
         * Rounds each coordinate to 4 decimals, for example 45.123456 becomes
         * Math.round(451234.56) = 451235, which gives 45.1235. It sends code 7 and then waits for
         * event 55 or 56 while a progress dialog is shown. mContext must be an Activity, because
         * it is cast to one for the UI thread, the dialog and the toasts.
         */
        public void makeRequest(String cabId, double latitude, double longitude, double dlatitude, double dlongitude, String option) { // request ride to driver
            double step1 = ((double) Math.round(latitude * 10000)) / 10000;
            double step2 = ((double) Math.round(longitude * 10000)) / 10000;
            double dstep1 = ((double) Math.round(dlatitude * 10000)) / 10000;
            double dstep2 = ((double) Math.round(dlongitude * 10000)) / 10000;
            rideSuccess = null; // no answer to this request yet
            // The fields are separated by '|' in this order: cab id, pickup latitude, pickup
            // longitude, a fixed name, the destination as "lat,lng", and option.
            writeEvent((byte) 7, (cabId + '|' + Double.toString(step1) + '|' + Double.toString(step2) + '|' + "Alex Sample" + '|' + Double.toString(dstep1) + ',' + Double.toString(dstep2) + '|' + option).getBytes());

            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (Thread.interrupted()) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // The dialog is placed at the top of the screen and the dimming behind it is
                    // turned off, so the screen under it stays visible.
                    final ProgressDialog pd = ProgressDialog.show((Activity) mContext, "Waiting", "Wait for the driver to accept request");
                    Window win = pd.getWindow();
                    WindowManager.LayoutParams wmlp = win.getAttributes();
                    wmlp.gravity = Gravity.TOP;
                    wmlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                    win.setAttributes(wmlp);
                    pd.setOwnerActivity((Activity) mContext);
                    // Polling runs on a separate thread so that the UI thread stays free to run
                    // handleMessage's runnables, which set rideSuccess.
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            if (Thread.interrupted()) {
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            // wait grows before each 100 ms sleep and the loop breaks when it
                            // reaches 10000, so an unanswered request sleeps 99 times, about 9.9
                            // s. The loop ends sooner as soon as rideSuccess is set.
                            int wait = 0;
                            try {
                                while (rideSuccess == null) {
                                    wait += 100;
                                    if (wait >= RIDE_CANCEL_TIMEOUT) {
                                        break;
                                    }
                                    Thread.sleep(100);
                                }
                            } catch (InterruptedException e1) {
                                e1.printStackTrace();
                            }
                            ((Activity) mContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (Thread.interrupted()) {
                                        try {
                                            Thread.sleep(1000);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    pd.dismiss();
                                    // If rideSuccess is still null, no answer came within the
                                    // wait. Otherwise the value is unboxed to choose between
                                    // accepted and rejected.
                                    if (rideSuccess == null) {
                                        Toast.makeText((Activity) mContext, "No reaction from driver", Toast.LENGTH_LONG).show();
                                    }
                                    else if (rideSuccess) {
                                        Intent intent = new Intent(LOGIN_NOTIFY);
                                        intent.putExtra("login", "start_waiting_for_ride");
                                        sendBroadcast(intent);
                                    } else {
                                        Toast.makeText((Activity) mContext, "Driver rejected", Toast.LENGTH_SHORT)
                                                .show();
                                    }
                                }
                            });
                        }
                    }).start();

                }
            });
        }

        /**
         * The choice is sent as decimal text, so 3 becomes the single byte for the character '3'.
         */
        public void acceptRequest(int choice) { // accept ride from pickup point
            writeEvent((byte) 4, Integer.toString(choice).getBytes());
        }

        public void rejectRequest(int choice) { // reject ride from pickup point
            SlidingDetailsFragment.dstat = 1;
            writeEvent((byte) 5, Integer.toString(choice).getBytes());
        }

        /**
         * Uses the same scaling as lookForCab. The relative putInt fills bytes 0 to 3 and
         * putInt(4, ...) writes bytes 4 to 7 at an absolute index, so the buffer holds exactly two
         * ints.
         */
        public void updatePosition(double latitude, double longtitude) { // send current location of driver
            byte[] msg = ByteBuffer.allocate(8).putInt((int) (latitude * 10000)).putInt(4,
                    (int) (longtitude * 10000)).array();
            writeEvent((byte) 8, msg);
        }

        /**
         * With an empty payload the frame is just 1 followed by 9. logout, confirmDropoff,
         * getHeatmap and sendSms send the same two-byte form with their own codes.
         */
        public void confirmPickup() { // confirm pickup point for passenger //data = byte[0]
            writeEvent((byte) 9, new byte[0]);
        }

        public void logout() { // logout for driver
            writeEvent((byte) 3, new byte[0]);
        }

        public void confirmDropoff() { //choice=10 data = byte[0]
            SlidingDetailsFragment.dstat = 1;
            writeEvent((byte) 10, new byte[0]);
        }

        public void getHeatmap() { // HETMAPS
            Log.e(getTag(), "GETTING HETMAP");
            writeEvent((byte) 13, new byte[0]);
        }

        /**
         * Texts longer than 254 encoded bytes are cut off by writeEvent.
         */
        public void sendMessage(String msg) { // send message to passenger
            writeEvent((byte) 12, msg.getBytes());
        }

        /**
         * The duty is sent as the text "1" or "0".
         */
        public void changeDuty(boolean duty) { // change its duty
            writeEvent((byte) 25, (duty) ? "1".getBytes() : "0".getBytes());
        }

        public void reportState(String data) { // send report to server of its state
            writeEvent((byte) 26, data.getBytes());
        }

        public void sendSms() {
            writeEvent((byte) 31, new byte[0]);
        }

        /**
         * Code 16; the server's answer arrives as event 23 or 24.
         */
        public void loginWorkorder(String username, String password) // workorder login
        {
            writeEvent((byte) 16, (username + "|" + password).getBytes());
        }


    }

    /**
     * Makes one blocking connection attempt on the calling thread. A call from the main thread is
     * only logged. The host is MyApplication.IP when Utils.validateString accepts it, otherwise
     * the stored server_ip, with port 25001. On success it installs the new streams, creates Send
     * and Receive if they are missing, and logs in as a driver. On failure it logs the error and
     * sleeps 3 s.
     */
    public void connect() {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()){
            Log.e("NO", "NO NO NO CONNECT");
        }
        try {

            SharedPreferences settings = getSharedPreferences(Utils.PREF_NAME, MODE_PRIVATE);
            int port = 25001;
            String ip;
            if (Utils.validateString(MyApplication.IP)) {
                ip = MyApplication.IP;
                mSocket = new Socket(ip, port);
            } else {
                ip = settings.getString("server_ip", "");
                mSocket = new Socket(ip, port);
            }

            SharedPreferences prefs = getSharedPreferences(
                    Utils.PREF_NAME, MODE_PRIVATE);
            SharedPreferences.Editor sp = prefs.edit();
            // commit writes these flags before the method goes on.
            sp.putBoolean(Utils.IS_DISCONNECTED, true);
            sp.putBoolean(Utils.NOTIFICATION_SHOWING, false);
            sp.commit();

            // the new socket's streams, also in place of those of a connection that was reset
            if (mSocket != null) {
                mOutStream = mSocket.getOutputStream();
                mInputStream = mSocket.getInputStream();
            }
            if (mSocket != null) {
                mSocket.setSoTimeout(TIMEOUT);
            }
            Log.e("Socket Service :", "Connected to the server");
            if (mContext != null) {
                mContext.getSharedPreferences(Utils.PREF_NAME, MODE_PRIVATE).edit()
                        .putBoolean(Utils.SOCKET_CONNECTED, true).apply();
            }
            // Existing helpers are kept, so a reconnect does not start a second reader thread.
            if (send == null) {
                send = new Send();
            }
            if (receive == null) {
                receive = new Receive();
            }
            // If no credentials are stored, the login is sent with empty strings, as "|".
            String username = prefs.getString(Utils.USERNAME, "");
            String password = prefs.getString(Utils.PASSWORD, "");
            // getSend stores mContext into itself again, so this call leaves the recorded Context
            // unchanged.
            this.getSend(mContext).login(username, password, true);
            return;
        } catch (UnknownHostException e) {
            Log.e(getTag(), "Cant connect" + "\n" + e.getMessage());
        } catch (IOException e) {
            Log.e(getTag(), "IOException" + "\n" + e.getMessage());

        }
        // The 3 s pause after a failed attempt limits how fast the reader loop can call
        // resetConnection and connect again.
        try {
            if (Looper.getMainLooper().getThread() == Thread.currentThread()){
                Log.e("NO", "NO NO NO futher connect");
            }
            Thread.sleep(3000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only while NOTIFICATION_SHOWING is false. It closes the socket, drops both streams and
     * opens the dialog activity with from=2, but it does not open a new connection itself.
     */
    public void reconnect() {
        SharedPreferences prefs = getSharedPreferences(
                Utils.PREF_NAME, MODE_PRIVATE);
        boolean showing = prefs.getBoolean(Utils.NOTIFICATION_SHOWING, false);
        if (!showing) {
            try {

                mSocket.close();
                mOutStream = null;
                mInputStream = null;
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            Intent intent = new Intent(mContext, NotificationDialogActivity.class);
            intent.putExtra("from", 2);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    /**
     * The first connection, run from onStartCommand. It installs the new socket's streams before
     * closing any earlier socket, so a reader blocked on the old stream fails and then picks up
     * the new one. Send is always rebuilt here, while Receive is created only once. The outcome is
     * broadcast as socket_connected or socket_failed.
     */
    class connectSocket implements Runnable {

        @Override
        public void run() {
            if (Thread.interrupted()) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            try {
                int port = 25001;
                String ip;
                // The old socket is captured before mSocket is overwritten so that it can be
                // closed later.
                Socket replaced = mSocket;
                SharedPreferences settings = getSharedPreferences(Utils.PREF_NAME, MODE_PRIVATE);
                if (Utils.validateString(MyApplication.IP)) {
                    ip = MyApplication.IP;
                    mSocket = new Socket(ip, port);
                } else {
                    ip = settings.getString("server_ip", "");
                    mSocket = new Socket(ip, port);
                }

                mOutStream = mSocket.getOutputStream();
                mInputStream = mSocket.getInputStream();
                mSocket.setSoTimeout(TIMEOUT);
                // The old socket is closed only after mInputStream already points at the new
                // connection.
                if (replaced != null) {
                    replaced.close();
                }
                // These three flags are written by three separate commits.
                if (mContext != null) {
                    mContext.getSharedPreferences(Utils.PREF_NAME, MODE_PRIVATE).edit()
                            .putBoolean(Utils.SOCKET_ALIVE, true).commit();
                    mContext.getSharedPreferences(Utils.PREF_NAME, MODE_PRIVATE).edit()
                            .putBoolean(Utils.IS_DISCONNECTED, true).commit();
                    mContext.getSharedPreferences(Utils.PREF_NAME, MODE_PRIVATE).edit()
                            .putBoolean(Utils.NOTIFICATION_SHOWING, false).commit();
                }
                send = new Send();
                if (receive == null) {
                    receive = new Receive();
                }
                Intent i = new Intent(LOGIN_NOTIFY);
                i.putExtra("login", "socket_connected");
                sendBroadcast(i);
            } catch (Exception e) {
                e.printStackTrace();
                Intent i = new Intent(LOGIN_NOTIFY);
                i.putExtra("login", "socket_failed");
                sendBroadcast(i);
                // If the Socket constructor threw, mSocket still holds the earlier socket, and
                // that reference is dropped here.
                if (mSocket != null) {
                    mSocket = null;
                }
                // After a failure, resetConnection makes one more attempt through connect on this
                // same thread.
                resetConnection();
            }

        }

    }

}
