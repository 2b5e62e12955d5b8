/*
 * Runs the driver's ride screen. MainHomeActivity forwards string-tagged events to getData, which
 * queues ride requests through addRequest, shows them on an embedded map and rejects them after 17
 * seconds if the driver has not answered. An accepted ride moves through waiting, riding and idle
 * phases, each saved under Utils.RIDE_PHASE, while position events feed update, updatePosition and
 * updateTime to relabel the routeMe1 button. Outgoing actions go through the activity's bound
 * service sender, and chat rows go through ChatTableImpl and a full-screen dialog. A Timer polls
 * an itinerary endpoint, and heat map points gather per event until finishHeatmap draws them.
 * onAttach must run first, since mActivity backs almost every call.
 */
package com.pelrodor.time2pickup.driver;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Location;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.StrictMode;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.view.Gravity;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.maps.android.heatmaps.HeatmapTileProvider;
import com.google.maps.android.heatmaps.WeightedLatLng;
import com.pelrodor.time2pickup.driver.database.ChatTableImpl;
import com.pelrodor.time2pickup.driver.dialogs.ListDialog;
import com.pelrodor.time2pickup.driver.logger.Log;
import com.pelrodor.time2pickup.driver.model.Chat;
import com.pelrodor.time2pickup.driver.services.Utils;
import com.pelrodor.time2pickup.driver.view.HoloCircularProgressBar;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves three callback roles: View clicks for every button wired in initView and in the chat
 * dialog, the activity's DataReceiveListener through getData, and AdapterView selection for quick
 * chat keys. Ride state lives partly in instance fields and partly in static fields and
 * SharedPreferences. A recreated instance therefore picks up onMap, mapTempId, dstat and the saved
 * phase from before.
 */
public class SlidingDetailsFragment extends Fragment implements View.OnClickListener,
                MainHomeActivity.DataReceiveListener, AdapterView.OnItemSelectedListener {

    /**
     * Set to 1 by the timer_value branch of getData whenever no connected network is found. On the
     * next tick that finds a network, it triggers onOffButtonClick with onOffbtnClick set to 1 and
     * is cleared, so the reconnect action runs once per outage.
     */
    public static int temp = 0;
    public static int temp1 = 0;

    /**
     * Set true by acceptRide and by the confirm dropoff tap. While it is set, onCreateView and the
     * btnmap click replay the accept steps for mapTempId, including a fresh acceptRequest to the
     * service. Being static, it outlives the fragment instance.
     */
    public static boolean onMap = false;
    public static int mapTempId = 0;
    /**
     * When 1, the next non-chat sound from playSound loops, and playSound resets it to 0 straight
     * after. rideRequest sets it only for non-silent requests, and the reject paths clear it so
     * that no later sound loops.
     */
    public static int mapAlert = 0;

    /**
     * Id of the request last shown by rideRequest. The rejectBt case in onClick rejects this id,
     * which matters only until initRequestScreen binds a listener that holds its own id.
     */
    public static int ride_id = 0;
    public static int ii = 0;
    /**
     * Itinerary count stored by a poll that found no saved total; the btnit click passes it to the
     * side menu's setiticou.
     */
    public static int iti = 0;
    /**
     * Set to 1 by the cancel events, the ride_rejected event and both dropoff paths. The next
     * timer_value event hides the pickup and destination header views and resets it to 0, so those
     * views are hidden again even if another path showed them in between.
     */
    public static int dstat = 0;
    public static boolean refreshDisplay = true;


    /**
     * Show the last known latitude and longitude, refreshed on every timer_value event once a
     * location fix exists.
     */
    public TextView tvlatval;
    public TextView tvlogval;


    /**
     * s1 and s2 receive the first and the last underscore-separated parts of field 4 of a
     * request_ride payload and go to rideRequest as header text and price. s2 is also sent to
     * PriceActivity as payment. s3 holds distance text, either raw miles from rideRequest or the
     * formatted line from updateTime, and is sent as mins.
     */
    String s1 = "";
    String s2 = "";
    String s3 = "";
    String s4 = "";

    /**
     * Dropoff radius in kilometres, because haversine returns kilometres. 1.6 km is a little under
     * one mile, and only the riding branch of update compares against it.
     */
    private static final double CLOSE_DISTANCE = 1.6;

    /**
     * Static, so it outlives the instance that inflated it. onCreateView detaches the old view
     * from its parent before inflating a new one, and every view lookup in this class goes through
     * whichever view was inflated last.
     */
    private static View mRootView;
    private Activity mActivity;

    /**
     * Kept so that handleMap can redraw it after googleMap.clear(), and so that update can call
     * startRefresh with each new driver position. The colour is ARGB: alpha 0xAA over pure red,
     * which gives a partly transparent red line.
     */
    private RouteManager.Route route;
    private int routeColor = 0xAAFF0000;

    private int ringSoundID;
    private int chatSoundID;

    /**
     * These values are persisted under Utils.RIDE_PHASE and written by serializeStateData.
     * recoverState assigns a parsed stage id straight to phase, so renumbering them changes how
     * saved or reported state is read.
     */
    private final int PHASE_IDLE = 0;
    private final int PHASE_WAITING = 1;
    private final int PHASE_RIDING = 2;
    private int phase;

    /**
     * Set by rideRequest and cleared only in resetScreen. Each addRequest worker thread polls it
     * once a second, so a request that arrives while another is on screen is shown only after
     * resetScreen runs, for example on reject, cancel or the dropoff tap.
     */
    private boolean isDuringRequest;

    /**
     * Kilometres from the driver to the current target. updatePosition sets it to the pickup
     * distance while waiting and to the destination distance while riding, and driver_found sets
     * it from its payload. updateTime turns it into miles and minutes.
     */
    private float currentDistance;
    private int currentRide;

    /**
     * (0, 0) stands for no position. animateCamera skips framing when the latitude is 0,
     * rideRequest falls back to the last fix when either coordinate is 0, and Reset returns it to
     * (0, 0).
     */
    private LatLng currentDriverLatLong = new LatLng(0, 0);

    /**
     * At most one player is kept. playSound releases the previous one before creating the next,
     * and accept and resetScreen stop it, which also ends a looping request bell.
     */
    private MediaPlayer mMediaPlayer;

    private SharedPreferences mPreferences;

    /**
     * Name of a separate preferences file that holds the last itinerary count under totalIti. The
     * poll writes it through editor and the btnit click reads it.
     */
    public static final String MY_PREFS_NAME = "ItineraryCount";
    private String[] mQuickKeysArray;

    /**
     * Null until finishHeatmap first adds an overlay with at least one point; later batches
     * replace the data through setWeightedData. The btnmap click sets it back to null because
     * handleMap clears the map, overlay included, so the next batch must add a new overlay.
     */
    private HeatmapTileProvider mProvider;
    /**
     * Points of the batch being received. Each heatmap_data event appends one point, and
     * finishHeatmap hands the list to the provider. heatmapFinished true means the next point
     * starts a fresh list.
     */
    private List<WeightedLatLng> heatmapData;
    private boolean heatmapFinished = true;
    /**
     * Null until setHeatmapTimer first runs; the null check there keeps a second polling thread
     * from starting on later map opens.
     */
    private Boolean heatmapStarted;
    /**
     * Milliseconds between heat map requests in the polling thread, that is 15 seconds.
     */
    private final int HEATMAP_SLEEP_TIME = 15000;

    private int smsCount;

    private ListView mChatListView;
    /**
     * Backing list of the chat adapter. It is refilled from ChatTableImpl for the logged-in
     * username after each insert, so it mirrors the stored rows rather than only this session's
     * messages.
     */
    private ArrayList<Chat> mChatArray = new ArrayList<Chat>();
    private ChatListAdapter mChatListAdapter;
    /**
     * Created anew on each chat open and null until the first open. The send_message branch and
     * the arrived-at-pickup handler check for null before touching it.
     */
    private Dialog mChatDialog = null;
    MapView mMapView;
    private GoogleMap googleMap;
    public SeekBar sb1;
    private String baseSms;
    SharedPreferences.Editor editor;
    SharedPreferences prefs;
    public Marker yourLocation;
    public Marker yourDestination;
    private Marker yourDriver;

    /**
     * Counts playback completions of a chat sound. playSound resets it to 0, and the completion
     * listener restarts playback while it is below 2, so a chat sound plays twice.
     */
    int count = 0;
    /**
     * Empty until a geocoder lookup fills them. update shows the pickup and destination text views
     * only when these are non-empty.
     */
    String destinationAddress = "";
    String pickUpAddress = "";
    private ChatTableImpl mChatTableImpl;
    private HoloCircularProgressBar mWithPassangerProgressBar;
    private HoloCircularProgressBar mWithoutPassengerProgressBar;

    /**
     * mResponseRunnable is the auto-reject task posted 17000 ms after a request. Accept, reject
     * and both cancel paths remove it from mResponseHandler, so a handled request is not rejected
     * later.
     */
    Handler mResponseHandler = new Handler();
    Runnable mResponseRunnable = null;

    /**
     * Static, so handlers in any instance reach the same view. initRequestScreen replaces its
     * listener with one bound to the request id, and resetScreen removes the listener.
     */
    public static Button btnReject;

    private final int TIME_INTERVAL = 30000;

    /**
     * Bound to the looper of the thread that constructs the fragment. The timer task posts the
     * itinerary poll through it, so the poll itself runs on that thread rather than on the timer
     * thread.
     */
    final Handler handler = new Handler();
    Timer timer = new Timer();
    TimerTask timerTask;
    /**
     * Guards loadTheSound so it runs at most once per instance, even though checkSavedData runs on
     * every onCreateView.
     */
    private boolean instanced;
    /**
     * False from a request_ride event until the driver accepts or rejects. The auto-reject
     * runnable rejects only while it is still false.
     */
    private boolean isResponsded = false;
    Vibrator vb;
    /**
     * Set when the driver taps the arrived-at-pickup button. While true, update no longer re-arms
     * that button and updateTime stops writing Taxi is outside. Each new request, accept and
     * reject clears it.
     */
    private boolean isSentMessage = false;

    public SlidingDetailsFragment() {

    }

    /**
     * Builds the screen each time the view is created. It inflates the layout, hides the ride
     * detail views, wires buttons, starts the map and the itinerary timer, and draws the driver
     * marker. When onMap says a ride was already accepted, it also restores the accepted-ride
     * state. mActivity must already be set by onAttach.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                    Bundle savedInstanceState) {
        // The static view may still be attached to a container from a previous instance, so it is
        // detached before a fresh layout is inflated below.
        if (mRootView != null) {
            ViewGroup parent = (ViewGroup) mRootView.getParent();
            if (parent != null)
                parent.removeView(mRootView);
        }
        // If inflation throws, the exception is only printed and mRootView keeps its earlier
        // value. The lookups below then run against the previous view, or fail on null.
        try {
            mRootView = inflater.inflate(R.layout.fragment_sliding_details_2,
                            container, false);
        } catch (InflateException e) {
            e.printStackTrace();
        }
        ((MainHomeActivity) mActivity).setActionbarTitle(getResources()
                        .getString(R.string.app_name));

        // The initial listener rejects the static ride_id through onClick. initRequestScreen later
        // swaps in a listener that carries the id of the shown request.
        btnReject = (Button) mRootView.findViewById(R.id.rejectBt);
        btnReject.setOnClickListener(this);

        mPreferences = ((MainHomeActivity) mActivity).getPreferences();
        // The flag is set on the activity's window, not on this view, so it keeps the display on
        // for as long as that window shows.
        mActivity.getWindow().addFlags(
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Ride details stay hidden until rideRequest or an accept reveals them.
        mRootView.findViewById(R.id.header_rr).setVisibility(
                        View.INVISIBLE);
        mRootView.findViewById(R.id.pickuploc).setVisibility(
                        View.INVISIBLE);
        ((TextView) mRootView.findViewById(R.id.dutyTime))
                        .setText(MainHomeActivity.today.format("%k:%M:%S"));

        mRootView.findViewById(R.id.rideInformationText)
                        .setVisibility(View.INVISIBLE);
        mRootView.findViewById(R.id.header_rrt).setVisibility(
                        View.INVISIBLE);

        mRootView.findViewById(R.id.rideInformationTextt)
                        .setVisibility(View.INVISIBLE);
        // Must follow the inflate and the preference lookup above, because it reads views from
        // mRootView and the username from mPreferences.
        initView();

        mMapView = (MapView) mRootView.findViewById(R.id.map);
        // MapView needs its lifecycle forwarded. onCreate with the saved state, followed at once
        // by onResume, lets it render without further lifecycle calls from this fragment.
        mMapView.onCreate(savedInstanceState);
        mMapView.onResume();

        try {
            // Initializing the maps library before any BitmapDescriptorFactory call lets handleMap
            // build marker icons later. An exception here is only printed.
            MapsInitializer.initialize(getActivity().getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // May be null when the map is not available. handleMap checks for that case, turns duty
        // off and shows the GPS dialog.
        googleMap = mMapView.getMap();


        // permitAll switches off StrictMode checks on the current thread, which is the main thread
        // here. Network calls can then run there without NetworkOnMainThreadException, and the
        // itinerary poll posted through handler relies on this.
        if (Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                            .permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        // Editor for the itinerary preferences file, kept as a field so every poll writes totalIti
        // through the same instance.
        editor = getActivity().getSharedPreferences(MY_PREFS_NAME,
                        Context.MODE_PRIVATE).edit();

        // Schedules the poll only when global.unm is non-empty.
        startTimer();
        // Must run before the onMap branch below, since handleMap inside it creates the yourDriver
        // marker that the branch reads.
        checkSavedData();
        // Replays acceptRide's steps for mapTempId after the view is recreated. It stops
        // vibration, the auto-reject task and the bell, sends acceptRequest again, logs another
        // acceptedRide line and saves the waiting phase.
        if (onMap) {
            isSentMessage = false;
            mRootView.findViewById(R.id.routeMe).setVisibility(
                            View.VISIBLE);
            mRootView.findViewById(R.id.chatIconLayout1).setVisibility(
                            View.VISIBLE);
            vb.cancel();
            isResponsded = true;
            if (mResponseRunnable != null) {
                mResponseHandler.removeCallbacks(mResponseRunnable);
            }
            Log.e("TAG", "responsded accept ride-- " + isResponsded);
            if (mMediaPlayer != null) {
                if (mMediaPlayer.isPlaying()) {
                    mMediaPlayer.stop();
                }
            }

            if (((MainHomeActivity) mActivity).getmBoundService()
                            .getSend(mActivity) != null)
                ((MainHomeActivity) mActivity).getmBoundService()
                                .getSend(mActivity).acceptRequest(mapTempId);
            // Each service-facing event is appended as a timestamped line to
            // MyApplication.mResponseArray and then written out by saveDataToCSVFile, for example
            // a time followed by acceptedRide->57.
            MyApplication.mResponseArray
                            .add(((MainHomeActivity) mActivity)
                                            .getDateCurrentTimeZone(System
                                                            .currentTimeMillis())
                                            + " "
                                            + "acceptedRide" + "->" + mapTempId);
            ((MainHomeActivity) mActivity).saveDataToCSVFile();

            // Starts distance tracking from where the driver marker stands, so updatePosition and
            // updateTime have an origin before the next position event.
            currentDriverLatLong = new LatLng(yourDriver
                            .getPosition().latitude, yourDriver
                            .getPosition().longitude);
            animateCamera(true);
            phase = PHASE_WAITING;
            mPreferences.edit().putInt(Utils.RIDE_PHASE, phase).commit();
            mPreferences.edit()
                            .putBoolean(Utils.RIDE_IN_PROGESS, isResponsded).commit();

            // After the repeated toggles, the net state is: map, decision and bottom decision
            // layouts visible, both headers visible, main layout hidden.
            mRootView.findViewById(R.id.bottomDecisionLayout).setVisibility(
                            View.GONE);
            mRootView.findViewById(R.id.header_rr).setVisibility(
                            View.INVISIBLE);

            mRootView.findViewById(R.id.layoutMap).setVisibility(
                            View.VISIBLE);
            mRootView.findViewById(R.id.decisionLayout).setVisibility(
                            View.VISIBLE);
            mRootView.findViewById(R.id.header_rr).setVisibility(
                            View.VISIBLE);
            mRootView.findViewById(R.id.header_rrt).setVisibility(
                            View.VISIBLE);
            mRootView.findViewById(R.id.bottomDecisionLayout).setVisibility(
                            View.VISIBLE);
            mRootView.findViewById(R.id.layoutMain)
                            .setVisibility(View.INVISIBLE);
            // Sets the waiting phase again and refreshes distance and button text from the
            // restored driver position.
            startWaitingForRide();
            reportState();
        }
        return mRootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Clears the support Fragment's private child fragment manager by reflection, so a later
        // attach builds a new one instead of reusing one bound to the old activity. If the support
        // library in use names the field differently, NoSuchFieldException is rethrown as a
        // RuntimeException during detach.
        try {
            Field childFragmentManager = Fragment.class
                            .getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registers this fragment as the activity's data listener, so getData receives every event
        // from then on. The cast throws ClassCastException for any host other than
        // MainHomeActivity.
        mActivity = activity;
        ((MainHomeActivity) mActivity).setDataReceiveListener(this);
    }

    /**
     * Restores what the previous view showed: the unread chat badges, the text speaker, the map
     * markers and the one-time sound setup.
     */
    private void checkSavedData() {
        // The stored unread count is copied to both badges, chatCount and chatCount1. Zero or a
        // missing key leaves them as the layout defines them.
        if (mPreferences.contains("unread")
                        && mPreferences.getInt("unread", 0) > 0) {
            mRootView.findViewById(R.id.chatCount).setVisibility(
                            View.VISIBLE);
            ((TextView) mRootView.findViewById(R.id.chatCount))
                            .setText(mPreferences.getInt("unread", 0) + "");

            mRootView.findViewById(R.id.chatCount1).setVisibility(
                            View.VISIBLE);
            ((TextView) mRootView.findViewById(R.id.chatCount1))
                            .setText(mPreferences.getInt("unread", 0) + "");
        }

        // Prepares the speaker that newRoute uses to announce the next route step.
        TextSpeaker.init(mActivity.getApplicationContext(), null);
        try {

            // false frames only the driver marker, since no client markers are shown yet.
            handleMap(false);

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!instanced) {
            instanced = true;
            loadTheSound();
        }
    }

    /**
     * Reloads chat rows, looks up the vibrator and quick keys, re-hides the ride views and wires
     * the buttons. Besides onCreateView, it runs after emergencyCancel, Reset, onStop,
     * onDestroyView and onDestroy, so everything in it must tolerate running again on the same
     * view.
     */
    private void initView() {
        // Refills mChatArray with every stored row for the logged-in username and wraps it in a
        // new adapter, which the chat dialog binds each time it is shown.
        mChatTableImpl = new ChatTableImpl(mActivity);
        if (mChatTableImpl != null) {
            mChatArray.clear();
            mChatArray.addAll(mChatTableImpl.getAll(mPreferences.getString(
                            Utils.USERNAME, "")));
            mChatListAdapter = new ChatListAdapter(mActivity, mChatArray, "");
        }

        vb = (Vibrator) mActivity.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);

        Typeface.createFromAsset(mActivity.getAssets(),
                        getString(R.string.font));

        // Quick key texts. Index 0 is sent by onItemSelected and indexes 1 to 7 by the quick key
        // buttons, so the array needs at least eight entries.
        mQuickKeysArray = getResources().getStringArray(
                        R.array.quick_keys_array);
        mRootView.findViewById(R.id.header_rr).setVisibility(
                        View.INVISIBLE);
        mRootView.findViewById(R.id.pickuploc).setVisibility(
                        View.INVISIBLE);
        mRootView.findViewById(R.id.rideInformationText)
                        .setVisibility(View.INVISIBLE);
        mRootView.findViewById(R.id.header_rrt).setVisibility(
                        View.INVISIBLE);
        mRootView.findViewById(R.id.rideInformationTextt)
                        .setVisibility(View.INVISIBLE);
        // Every button routes through onClick and its switch on the view id.
        mRootView.findViewById(R.id.chatBt1).setOnClickListener(this);
        mRootView.findViewById(R.id.chatBt2).setOnClickListener(this);

        mRootView.findViewById(R.id.searchBt).setOnClickListener(this);
        mRootView.findViewById(R.id.infoBt).setOnClickListener(this);
        mRootView.findViewById(R.id.routeMe).setOnClickListener(this);

        mRootView.findViewById(R.id.btnhis).setOnClickListener(this);
        mRootView.findViewById(R.id.btnit).setOnClickListener(this);
        mRootView.findViewById(R.id.btnmap).setOnClickListener(this);
        mRootView.findViewById(R.id.btnbid).setOnClickListener(this);
        mRootView.findViewById(R.id.btncht).setOnClickListener(this);

        // Latitude and longitude text views, filled by the timer_value event.
        tvlatval = (TextView) mRootView.findViewById(R.id.tvlatval);
        tvlogval = (TextView) mRootView.findViewById(R.id.tvlogval);
        sb1 = (SeekBar) mRootView.findViewById(R.id.sb1);

        sb1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar arg0) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {

            }

            @Override
            public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {

            }
        });

        // Runs once per saved request. saveRequestRideData stores IS_FINISHED with
        // REQUEST_RIDE_DATA on arrival, and this block removes IS_FINISHED whether or not the data
        // is usable. The service is bound before the saved data is read.
        if (mPreferences.contains(Utils.IS_FINISHED)
                        && mPreferences.contains(Utils.REQUEST_RIDE_DATA)) {
            ((MainHomeActivity) mActivity).doBindService();
            String data = mPreferences.getString(Utils.REQUEST_RIDE_DATA, "");
            if (data.length() > 0) {
                try {
                    // Same layout as a request_ride payload, id|lat|lon|destLat,destLon|extra,
                    // split with limit -1 so trailing empty fields stay in the array. Parsing here
                    // only feeds log lines, and any malformed field is caught below.
                    String[] fields = data.split("\\|", -1);
                    Log.e("TAG", "1\tDouble.parseDouble(cake[1]) "
                                    + Double.parseDouble(fields[1]));
                    Log.e("TAG", "1\tDouble.parseDouble(cake[2]) "
                                    + Double.parseDouble(fields[2]));
                    Log.e("TAG",
                                    "1\tDouble.parseDouble(cake[3] - 0) "
                                                    + Double.parseDouble(fields[3]
                                                                    .split("\\,")[0]));
                    Log.e("TAG",
                                    "1\tDouble.parseDouble(cake[3] - 1) "
                                                    + Double.parseDouble(fields[3]
                                                                    .split("\\,")[0]));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mPreferences.edit().remove(Utils.IS_FINISHED)
                                .commit();
            } else {
                mPreferences.edit().remove(Utils.IS_FINISHED)
                                .commit();
            }
        }

    }

    /**
     * true shows the map with only the driver framed and hides the search button; false leaves the
     * screen unchanged.
     */
    public void setWorkorderMode(boolean workorder) {
        if (workorder) {
            mRootView.findViewById(R.id.layoutMap).setVisibility(
                            View.VISIBLE);
            handleMap(false);
            mRootView.findViewById(R.id.searchBt).setVisibility(View.GONE);
        }
    }

    /**
     * Stores the raw request payload with a finished flag, which getData sets from
     * mActivity.isFinishing(). initView reads both on the next view creation, and apply writes
     * them in the background.
     */
    private void saveRequestRideData(String data, boolean finished) {
        SharedPreferences.Editor sp = mPreferences.edit();
        sp.putBoolean(Utils.IS_FINISHED, finished);
        sp.putString(Utils.REQUEST_RIDE_DATA, data);
        sp.apply();
    }

    /**
     * Records under message_count whether the last chat message arrived while the activity was
     * finishing.
     */
    private void saveMessageCount(boolean data) {
        SharedPreferences.Editor sp = mPreferences.edit();
        sp.putBoolean("message_count", data);
        sp.apply();
    }

    /**
     * Rebuilds the map content from scratch. It clears the map, redraws any route, adds hidden
     * pickup and destination markers at the last fix, and adds the taxi marker at
     * currentDriverLatLong. isReq decides whether the camera later frames the client markers too.
     * Every exception is caught and printed, so a failure leaves the marker fields from earlier
     * calls.
     */
    private void handleMap(final boolean isReq) throws NullPointerException {

        try {
            // Built on every call but shown only when the map is missing. Its only button stops
            // the foreground service and finishes the activity, and setCancelable(false) keeps it
            // from being dismissed any other way.
            AlertDialog gpsAlertDialog = new AlertDialog.Builder(mActivity)
                            .setCancelable(false)
                            .setTitle("We need You to allow GPS")
                            .setMessage(
                                            "\nPlease allow GPS usage in your phone setting, then restart this application\n")
                            .setPositiveButton("Exit",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog,
                                                                int which) {
                                                    mActivity.stopService(((MainHomeActivity) mActivity).mForegroundIntent);
                                                    mActivity.finish();
                                                }
                                            }).create();

            Location loc = null;
            try {
                loc = LocationHandler.getLastBestLocation();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Without a fix nothing is drawn, and the marker fields keep whatever an earlier call
            // left, which may be null.
            if (loc == null) {
                Log.e("MAP", "No GPS location");
            } else {

                googleMap = mMapView.getMap();
                if (googleMap == null) {
                    setDuty(false);
                    if (gpsAlertDialog != null && !gpsAlertDialog.isShowing())
                        gpsAlertDialog.show();
                    Log.e("MAP", "No GPS location");
                } else {

                    // clear drops every marker, the route line and any heat map overlay. That is
                    // why the route is redrawn here and the markers are added again below.
                    googleMap.clear();

                    if (route != null)
                        route.draw(googleMap, routeColor);

                    // Both client markers start at the driver's own fix and invisible. rideRequest
                    // moves them to the request's coordinates and shows them.
                    LatLng lastLatLng = new LatLng(loc.getLatitude(),
                                    loc.getLongitude());
                    yourLocation = googleMap.addMarker(new MarkerOptions()
                                    .title("Clients location")
                                    .position(lastLatLng)
                                    .visible(false)
                                    .icon(BitmapDescriptorFactory
                                                    .fromResource(R.drawable.home_p)));
                    yourDestination = googleMap.addMarker(new MarkerOptions()
                                    .title("Clients destination")
                                    .position(lastLatLng)
                                    .visible(false)
                                    .icon(BitmapDescriptorFactory
                                                    .fromResource(R.drawable.home_d)));

                    googleMap.setTrafficEnabled(true);
                    LatLngBounds.Builder b = new LatLngBounds.Builder();
                    b.include(yourDestination.getPosition());
                    b.include(yourLocation.getPosition());

                    // The camera moves only after the map has loaded, because newLatLngBounds with
                    // padding needs the map's size and throws if called before layout.
                    googleMap
                                    .setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                                        @Override
                                        public void onMapLoaded() {
                                            animateCamera(isReq);
                                        }
                                    });

                    try {
                        if (yourLocation != null
                                        && yourLocation.getPosition() != null) {
                            // Two-decimal display of the pickup position for the side menu:
                            // 40.71284, -74.00602 becomes (40.71, -74.01).
                            String latlong = "("
                                            + String.format(
                                                            "%.2f",
                                                            yourLocation.getPosition().latitude)
                                            + ", "
                                            + String.format(
                                                            "%.2f",
                                                            yourLocation.getPosition().longitude)
                                            + ")";
                            if (((BaseActivity) getActivity()).mFrag != null)
                                ((SlidingMenuFragment) ((BaseActivity) getActivity()).mFrag)
                                                .setMyLocation(latlong);
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }

                    yourDestination.showInfoWindow();

                    // Placed at currentDriverLatLong, which is (0, 0) until a position event
                    // arrives. The default yellow icon is replaced by the taxi drawable, and the
                    // 0.5 anchor centres the icon on the point instead of on its bottom edge.
                    yourDriver = googleMap.addMarker(new MarkerOptions()
                                    .position(currentDriverLatLong)
                                    .title("You")
                                    .icon(BitmapDescriptorFactory
                                                    .defaultMarker(BitmapDescriptorFactory.HUE_YELLOW)));

                    yourDriver.setIcon(BitmapDescriptorFactory
                                    .fromResource(R.drawable.taxi));
                    yourDriver.setAnchor(0.5f, 0.5f);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Frames the driver marker with 150 pixels of padding, plus pickup and destination when isReq
     * is true. A driver latitude of 0 means no position yet, and nothing moves. A failure such as
     * a map not yet laid out is logged and ignored.
     */
    private void animateCamera(boolean isReq) {
        LatLngBounds.Builder b = new LatLngBounds.Builder();
        if (yourDriver.getPosition().latitude != 0) {
            if (isReq) {
                b.include(yourDestination.getPosition());
                b.include(yourLocation.getPosition());
            }
            b.include(yourDriver.getPosition());
            Log.v("camera", "animating");
            try {
                googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(
                                b.build(), 150));
            } catch (Exception e) {
                Log.v("Camera", "exception" + e.getMessage());
            }

        }
    }

    private void loadTheSound() {
    }

    /**
     * Saves the duty flag and tells the server through changeDuty when the service and sender
     * exist. It then starts or stops the foreground service and shows or hides the stats panel.
     * handleMap calls it with false when the map is missing.
     */
    private void setDuty(boolean val) {
        mPreferences.edit().putBoolean(Utils.DUTY, val).commit();
        if (((MainHomeActivity) mActivity).getmBoundService() != null)
            if (((MainHomeActivity) mActivity).getmBoundService()
                            .getSend(mActivity) != null)
                ((MainHomeActivity) mActivity).getmBoundService()
                                .getSend(mActivity).changeDuty(val);
        if (val) {
            mRootView.findViewById(R.id.statsLayout).setVisibility(
                            View.VISIBLE);
            mActivity.startService(((MainHomeActivity) mActivity).mForegroundIntent);
        } else {
            mRootView.findViewById(R.id.statsLayout).setVisibility(
                            View.GONE);
            mActivity.stopService(((MainHomeActivity) mActivity).mForegroundIntent);
        }
    }

    /**
     * Info window adapter. getInfoWindow returns null so the map keeps its default frame and calls
     * getInfoContents for the inside, which shows the marker title in a custom layout.
     */
    class PopupAdapter implements GoogleMap.InfoWindowAdapter {
        LayoutInflater inflater = null;
        String sAddress = "";

        PopupAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        public View getInfoWindow(Marker marker) {
            return (null);
        }

        public View getInfoContents(Marker marker) {
            View popup = inflater.inflate(R.layout.info_window_layout, null);
            System.out.println("===Title========>>>" + marker.getTitle());
            Log.d("ABC", "===Title========>>>" + marker.getTitle());
            LatLng latLng = marker.getPosition();
            try {
                // Reverse geocodes the marker's position on the calling thread and keeps the first
                // result's feature name in sAddress. An empty result makes get(0) throw, which
                // also skips setting the title below.
                if (((MainHomeActivity) mActivity).mGeocoderCustom != null) {
                    Address a = ((MainHomeActivity) mActivity).mGeocoderCustom
                                    .getFromLocation(latLng.latitude,
                                                    latLng.longitude, 1).get(0);
                    sAddress = a.getFeatureName();

                    System.out.println("======Address=====>>>" + sAddress);
                }
                TextView tv = (TextView) popup
                                .findViewById(R.id.center_bg_info);
                tv.setText(marker.getTitle());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return (popup);
        }
    }

    /**
     * Looks up the platform's action_bar_title id by name. Nothing changes if the platform has no
     * such id (0) or if the view is not inside mRootView (null).
     */
    private void setActionBarTextColor() {
        int actionBarTitleId = Resources.getSystem().getIdentifier(
                        "action_bar_title", "id", "android");
        // Depending on the Android version you get from
        // getResources().getSystem()
        // The textColor might differ
        if (actionBarTitleId > 0) {
            TextView title = (TextView) mRootView
                            .findViewById(actionBarTitleId);
            if (title != null) {
                title.setTextColor(Color.BLACK);
            }
        }
    }

    /**
     * Single click dispatcher, keyed by view id, for the screen buttons and for the chat dialog's
     * send and quick key buttons.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            // Sends the typed text only when it has non-whitespace content and the service sender
            // exists. The input is cleared and the message stored as local only after a send, so
            // on failure the text stays in the box.
            case R.id.chatSendBt:
                String txt = ((EditText) mChatDialog
                                .findViewById(R.id.chatMsgInput)).getText()
                                .toString();
                if (!(txt.trim().length() == 0)) {
                    if (((MainHomeActivity) mActivity)
                                    .getmBoundService() != null) {
                        if (((MainHomeActivity) mActivity)
                                        .getmBoundService().getSend(mActivity) != null) {
                            ((MainHomeActivity) mActivity)
                                            .getmBoundService().getSend(mActivity)
                                            .sendMessage(txt);
                            ((EditText) mChatDialog
                                            .findViewById(R.id.chatMsgInput))
                                            .setText("");
                            addMessage(txt, false);
                        }
                    }
                }

                break;
            // All three chat buttons open a new full-screen dialog each time. onShow zeroes the
            // unread count in both badges and in preferences, hides the keyboard, wires the send
            // and quick key buttons back to this fragment, binds the chat adapter and scrolls to
            // the newest row.
            case R.id.btncht:
            case R.id.chatBt1:
            case R.id.chatBt2:

                mQuickKeysArray = getResources().getStringArray(
                                R.array.quick_keys_array);
                mChatDialog = new Dialog(mActivity,
                                android.R.style.Theme_Black_NoTitleBar);
                mChatDialog.setContentView(R.layout.layout_chat);
                // Touches outside do not close the dialog. The back key cancels it, and the cancel
                // listener dismisses it.
                mChatDialog.setCanceledOnTouchOutside(false);

                mChatDialog
                                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface arg0) {
                                        mChatDialog.dismiss();
                                    }
                                });

                mChatDialog
                                .setOnShowListener(new DialogInterface.OnShowListener() {
                                    @Override
                                    public void onShow(DialogInterface arg0) {
                                        mRootView
                                                        .findViewById(R.id.chatCount)
                                                        .setVisibility(View.GONE);
                                        ((TextView) mRootView
                                                        .findViewById(R.id.chatCount))
                                                        .setText("0");

                                        mRootView
                                                        .findViewById(R.id.chatCount1)
                                                        .setVisibility(View.GONE);
                                        ((TextView) mRootView
                                                        .findViewById(R.id.chatCount1))
                                                        .setText("0");

                                        SharedPreferences.Editor sp = mPreferences
                                                        .edit();
                                        sp.putInt("unread", 0);
                                        sp.apply();

                                        Typeface tf = Typeface
                                                        .createFromAsset(
                                                                        mActivity.getAssets(),
                                                                        getString(R.string.font));

                                        ((EditText) mChatDialog
                                                        .findViewById(R.id.chatMsgInput))
                                                        .setTypeface(tf);

                                        closeKeyboard(
                                                        getActivity(),
                                                        mChatDialog
                                                                        .findViewById(R.id.chatMsgInput)
                                                                        .getWindowToken());
                                        mChatDialog
                                                        .findViewById(R.id.chatSendBt)
                                                        .setOnClickListener(
                                                                        SlidingDetailsFragment.this);

                                        mChatDialog
                                                        .findViewById(R.id.btnqkeys)
                                                        .setOnClickListener(
                                                                        SlidingDetailsFragment.this);

                                        mChatListView = (ListView) mChatDialog
                                                        .findViewById(R.id.chatListView);
                                        mChatListView
                                                        .setAdapter(mChatListAdapter);
                                        scrollMyListViewToBottom(mChatListView,
                                                        mChatListAdapter);
                                    }
                                });
                mChatDialog.show();
                break;

            // Switches the content frame to the history screen, recording the tab index and
            // fragment id in global first.
            case R.id.btnhis:
                global.ACT_TAB = 2;
                global.fmid = "Hist";
                getActivity().getSupportFragmentManager()
                                .beginTransaction()
                                .replace(R.id.content_frame, new HistFragment())
                                .commit();
                break;

            // Loads the saved itinerary total into global.ititcou, passes iti to the side menu and
            // shows the itinerary screen. Any exception, for instance a side menu that is not a
            // SlidingMenuFragment, silently leaves the screen unchanged.
            case R.id.btnit:
                try {
                    global.ACT_TAB = 1;
                    global.fmid = "ite";
                    prefs = getActivity().getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
                    global.ititcou = prefs.getInt("totalIti", 0);
                    ((SlidingMenuFragment) ((BaseActivity) getActivity()).mFrag)
                                    .setiticou(iti);

                    getActivity().getSupportFragmentManager()
                                    .beginTransaction()
                                    .replace(R.id.content_frame,
                                                    new ItineraryFragment()).commit();
                } catch (Exception e2) {

                }
                break;

            // With an accepted ride, this repeats the accept steps for mapTempId; unlike
            // onCreateView, it ends with the decision layout hidden. Otherwise it shows the map in
            // browse mode, with heat map polling and a Return button.
            case R.id.btnmap:

                if (onMap) {
                    isSentMessage = false;
                    mRootView.findViewById(R.id.routeMe).setVisibility(
                                    View.VISIBLE);
                    mRootView.findViewById(R.id.chatIconLayout1).setVisibility(
                                    View.VISIBLE);
                    vb.cancel();
                    isResponsded = true;
                    if (mResponseRunnable != null) {
                        mResponseHandler.removeCallbacks(mResponseRunnable);
                    }
                    Log.e("TAG", "responsded accept ride-- " + isResponsded);
                    if (mMediaPlayer != null) {
                        if (mMediaPlayer.isPlaying()) {
                            mMediaPlayer.stop();
                        }
                    }

                    if (((MainHomeActivity) mActivity).getmBoundService()
                                    .getSend(mActivity) != null)
                        ((MainHomeActivity) mActivity).getmBoundService()
                                        .getSend(mActivity).acceptRequest(mapTempId);
                    MyApplication.mResponseArray
                                    .add(((MainHomeActivity) mActivity)
                                                    .getDateCurrentTimeZone(System
                                                                    .currentTimeMillis())
                                                    + " "
                                                    + "acceptedRide" + "->" + mapTempId);
                    ((MainHomeActivity) mActivity).saveDataToCSVFile();

                    currentDriverLatLong = new LatLng(yourDriver
                                    .getPosition().latitude, yourDriver
                                    .getPosition().longitude);
                    animateCamera(true);
                    phase = PHASE_WAITING;
                    mPreferences.edit().putInt(Utils.RIDE_PHASE, phase).commit();
                    mPreferences.edit()
                                    .putBoolean(Utils.RIDE_IN_PROGESS, isResponsded).commit();

                    mRootView.findViewById(R.id.bottomDecisionLayout).setVisibility(
                                    View.GONE);
                    mRootView.findViewById(R.id.header_rr).setVisibility(View.VISIBLE);
                    mRootView.findViewById(R.id.layoutMap).setVisibility(View.VISIBLE);
                    mRootView.findViewById(R.id.decisionLayout).setVisibility(View.GONE);
                    mRootView.findViewById(R.id.header_rrt).setVisibility(View.VISIBLE);
                    mRootView.findViewById(R.id.layoutMain).setVisibility(View.INVISIBLE);
                    startWaitingForRide();
                    reportState();
                } else {
                    // Forces finishHeatmap to add a new overlay, because handleMap below clears
                    // the map and with it the previous overlay.
                    mProvider = null;
                    // Starts the 15-second heat map polling thread only the first time.
                    setHeatmapTimer();


                    mRootView.findViewById(R.id.layoutMap).setVisibility(View.VISIBLE);
                    mRootView.findViewById(R.id.header_rr).setVisibility(
                                    View.INVISIBLE);
                    mRootView.findViewById(R.id.pickuploc).setVisibility(
                                    View.INVISIBLE);
                    mRootView.findViewById(R.id.rideInformationText)
                                    .setVisibility(View.INVISIBLE);
                    mRootView.findViewById(R.id.header_rrt).setVisibility(
                                    View.INVISIBLE);
                    mRootView.findViewById(R.id.rideInformationTextt)
                                    .setVisibility(View.INVISIBLE);
                    // true also frames the still hidden client markers, which handleMap places at
                    // the driver's own fix.
                    handleMap(true);

                    mRootView.findViewById(R.id.chatIconLayout).setVisibility(
                                    View.GONE);
                    mRootView.findViewById(R.id.searchBt).setVisibility(View.GONE);
                    mRootView.findViewById(R.id.chatIconLayout1).setVisibility(
                                    View.VISIBLE);
                    TextView b1 = (TextView) mRootView.findViewById(R.id.routeMe1);
                    b1.setVisibility(View.VISIBLE);
                    // Return brings back the chat icons and hides the map again; the ride state is
                    // not touched.
                    buttonize(b1, false, false, "Return", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mRootView.findViewById(R.id.chatIconLayout)
                                            .setVisibility(View.VISIBLE);
                            mRootView.findViewById(R.id.layoutMap).setVisibility(View.GONE);
                        }
                    });
                }
                break;

            // Starts turn-by-turn navigation in the Google Maps app using a
            // google.navigation:q=lat,lon URI, toward the pickup while waiting or the destination
            // while riding. In the idle phase the tap does nothing.
            case R.id.routeMe:

                if (phase == PHASE_WAITING) {
                    if (yourLocation != null) {
                        Uri gmmIntentUri = Uri.parse("google.navigation:q="
                                        + yourLocation.getPosition().latitude
                                        + ","
                                        + yourLocation.getPosition().longitude);
                        Intent mapIntent = new Intent(Intent.ACTION_VIEW,
                                        gmmIntentUri);
                        mapIntent.setPackage("com.google.android.apps.maps");
                        startActivity(mapIntent);
                    }
                } else if (phase == PHASE_RIDING) {
                    if (yourDestination != null) {
                        Uri gmmIntentUri = Uri.parse("google.navigation:q="
                                        + yourDestination.getPosition().latitude
                                        + ","
                                        + yourDestination.getPosition().longitude);
                        Intent mapIntent = new Intent(Intent.ACTION_VIEW,
                                        gmmIntentUri);
                        mapIntent.setPackage("com.google.android.apps.maps");
                        startActivity(mapIntent);
                    }
                }
                break;
            // Rejects the static ride_id. Once initRequestScreen has run, btnReject carries its
            // own listener instead of this one.
            case R.id.rejectBt:

                mapAlert = 0;
                rejectRide(ride_id);

                break;
            // Toggles the quick key panel. Each button sends one fixed entry of quick_keys_array,
            // from index 1 for btn101 up to index 7 for btn1020, stores it as a local message and
            // closes the panel; btncan only closes it.
            case R.id.btnqkeys:
                LinearLayout chatcon = (LinearLayout) mChatDialog
                                .findViewById(R.id.chatControlLayout);
                chatcon.setGravity(Gravity.BOTTOM);
                chatcon.setOrientation(LinearLayout.VERTICAL);
                LinearLayout vg = (LinearLayout) mChatDialog
                                .findViewById(R.id.llbotview);
                if (vg.isShown()) {
                    vg.setVisibility(View.GONE);
                } else {

                    // Listeners are set afresh each time the panel opens, replacing the previous
                    // ones.
                    Button b101 = (Button) vg.findViewById(R.id.btn101);
                    Button b104 = (Button) vg.findViewById(R.id.btn104);
                    Button b107 = (Button) vg.findViewById(R.id.btn107);
                    Button b108 = (Button) vg.findViewById(R.id.btn108);
                    Button b109 = (Button) vg.findViewById(R.id.btn109);
                    Button b1010 = (Button) vg.findViewById(R.id.btn1010);
                    Button b1020 = (Button) vg.findViewById(R.id.btn1020);
                    Button bcan = (Button) vg.findViewById(R.id.btncan);
                    vg.setVisibility(View.VISIBLE);

                    b101.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            String txt = mQuickKeysArray[1];
                            ((MainHomeActivity) mActivity).getmBoundService()
                                            .getSend(mActivity).sendMessage(txt);
                            addMessage(txt, false);
                            mChatDialog.findViewById(R.id.llbotview)
                                            .setVisibility(View.GONE);

                        }
                    });

                    b104.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            String txt = mQuickKeysArray[2];
                            ((MainHomeActivity) mActivity).getmBoundService()
                                            .getSend(mActivity).sendMessage(txt);
                            addMessage(txt, false);
                            mChatDialog.findViewById(R.id.llbotview)
                                            .setVisibility(View.GONE);

                        }
                    });
                    b107.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            String txt = mQuickKeysArray[3];
                            ((MainHomeActivity) mActivity).getmBoundService()
                                            .getSend(mActivity).sendMessage(txt);
                            addMessage(txt, false);
                            mChatDialog.findViewById(R.id.llbotview)
                                            .setVisibility(View.GONE);

                        }
                    });
                    b108.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            String txt = mQuickKeysArray[4];
                            ((MainHomeActivity) mActivity).getmBoundService()
                                            .getSend(mActivity).sendMessage(txt);
                            addMessage(txt, false);
                            mChatDialog.findViewById(R.id.llbotview)
                                            .setVisibility(View.GONE);

                        }
                    });
                    b109.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            String txt = mQuickKeysArray[5];
                            ((MainHomeActivity) mActivity).getmBoundService()
                                            .getSend(mActivity).sendMessage(txt);
                            addMessage(txt, false);
                            mChatDialog.findViewById(R.id.llbotview)
                                            .setVisibility(View.GONE);

                        }
                    });
                    b1010.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            String txt = mQuickKeysArray[6];
                            ((MainHomeActivity) mActivity).getmBoundService()
                                            .getSend(mActivity).sendMessage(txt);
                            addMessage(txt, false);
                            mChatDialog.findViewById(R.id.llbotview)
                                            .setVisibility(View.GONE);

                        }
                    });

                    b1020.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            String txt = mQuickKeysArray[7];
                            ((MainHomeActivity) mActivity).getmBoundService()
                                            .getSend(mActivity).sendMessage(txt);
                            addMessage(txt, false);
                            mChatDialog.findViewById(R.id.llbotview)
                                            .setVisibility(View.GONE);

                        }
                    });

                    bcan.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {

                            mChatDialog.findViewById(R.id.llbotview)
                                            .setVisibility(View.GONE);
                        }
                    });

                }

                break;

        }

    }

    /**
     * Stores a chat line and refreshes the list. isRemote true marks the line as from the
     * dispatcher (from_dispatcher 1) and also posts a notification, plays the chat sound twice and
     * vibrates for 200 ms; local lines get 0. The timestamp is the current time in milliseconds as
     * text. The whole list is reloaded from ChatTableImpl for the username, so display order
     * follows the table's ordering.
     */
    private void addMessage(String msg, Boolean isRemote) {
        if (isRemote) {
            showNotification(R.string.new_message);
            playSound(R.raw.chat_new, 2, true);
            vibrate(200);

        }
        Chat chat = new Chat();
        chat.setMessage(msg);
        chat.setUser_email(mPreferences.getString(Utils.USERNAME, ""));
        chat.setTimestamp(System.currentTimeMillis() + "");
        if (isRemote == false) {
            chat.setFrom_dispatcher(0);
        } else {
            chat.setFrom_dispatcher(1);
        }
        // Created on demand when initView has not set it yet.
        if (mChatTableImpl == null) {
            mChatTableImpl = new ChatTableImpl(mActivity);
        }
        mChatTableImpl.insert(chat);
        mChatArray.clear();
        mChatArray.addAll(mChatTableImpl.getAll(mPreferences.getString(
                        Utils.USERNAME, "")));
        mChatListAdapter.notifyDataSetChanged();

    }

    /**
     * Posted to the list's queue so the selection happens after the adapter has been attached and
     * laid out. With no rows, the selection index is -1.
     */
    private void scrollMyListViewToBottom(final ListView chatListView,
                    final ChatListAdapter chatListAdapter) {
        mChatListView.post(new Runnable() {
            @Override
            public void run() {
                // Select the last row so it will scroll into view...
                chatListView.setSelection(chatListAdapter.getCount() - 1);
            }
        });
    }

    /**
     * Posts a notification with the app name and the given string; tapping it opens
     * MainHomeActivity through a back stack built from its declared parents. Every notification
     * from this method uses id 2, so a chat, request or itinerary notice replaces the one before
     * it.
     */
    private void showNotification(int rid) {
        String content = mActivity.getResources().getString(rid);
        NotificationCompat.Builder nBuilder = new NotificationCompat.Builder(
                        mActivity).setSmallIcon(R.drawable.ic_launcher)
                        .setAutoCancel(true)
                        .setContentTitle(mActivity.getString(R.string.app_name))
                        .setContentText(content);

        Intent resultIntent = new Intent(mActivity, MainHomeActivity.class);
        resultIntent.setAction(Intent.ACTION_MAIN);
        resultIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(mActivity);
        stackBuilder.addParentStack(MainHomeActivity.class);
        stackBuilder.addNextIntent(resultIntent);
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, 0);
        nBuilder.setContentIntent(resultPendingIntent);
        NotificationManager mNotificationManager = (NotificationManager) mActivity
                        .getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(2, nBuilder.build());
    }

    private void vibrate(long value) {

        vb.vibrate(value);
    }

    /**
     * Shortcut that leaves the ring volume unchanged.
     */
    private int playSound(int sound, int loop, boolean chat) {
        return playSound(sound, false, loop, chat);
    }

    /**
     * Plays one raw sound on the music stream at the ring stream's relative volume; a ring volume
     * of 5 out of 7 gives 0.714 for both channels. max first raises the ring stream to its
     * maximum, so the sound plays at full level. Chat sounds play twice through the completion
     * listener, and other sounds loop only when mapAlert is 1. The return value is always 0.
     */
    private int playSound(int sound, boolean max, final int loop,
                    final boolean chat) {
        count = 0;
        final AudioManager audioManager = (AudioManager) mActivity
                        .getSystemService(Context.AUDIO_SERVICE);
        float maxVolume = audioManager
                        .getStreamMaxVolume(AudioManager.STREAM_RING);
        if (max)
            audioManager.setStreamVolume(AudioManager.STREAM_RING,
                            (int) maxVolume, 0);
        float actualVolume = audioManager
                        .getStreamVolume(AudioManager.STREAM_RING);
        float volume = actualVolume / maxVolume;
        // The previous player is freed before a new one is created, so only the newest sound
        // plays.
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
        }
        mMediaPlayer = MediaPlayer.create(mActivity, sound);
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mMediaPlayer.setVolume(volume, volume);

        if (chat) {
            mMediaPlayer.setLooping(false);
            // Play the chat sound twice
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    count++;
                    if (count < 2) {
                        mMediaPlayer.seekTo(0);
                        mMediaPlayer.start();
                    }

                }
            });

        } else {
            // Looping continues until acceptRide, the onMap replay or resetScreen stops the
            // player, or the next sound replaces it. mapAlert is reset at once, so only this one
            // sound loops.
            if (mapAlert == 1) {
                mMediaPlayer.setLooping(true);
                mapAlert = 0;
            }
        }
        mMediaPlayer.start();
        return 0;
    }

    /**
     * Keeps the route so later map rebuilds redraw it and position updates refresh it. It then
     * draws the route, shows its next step as a toast and speaks it once.
     */
    private void newRoute(RouteManager.Route route) {
        // a route whose legs did not all come back has no next step to show or say
        if (!route.success) {
            return;
        }
        this.route = route;
        route.draw(googleMap, routeColor);
        Toast.makeText(mActivity.getApplicationContext(), route.nextStep,
                        Toast.LENGTH_SHORT).show();
        TextSpeaker.sayOnce(route.nextStep);
    }

    /**
     * Rebuilds a ride from a state_report payload of six space-separated fields, in the order
     * serializeStateData writes them: stage, ride id, pickup lat and lon, destination lat and lon.
     * For example, 2 57 40.1 -74.2 40.3 -74.0 restores ride 57 in the riding phase. An empty
     * string does nothing, and a malformed field throws out of getData.
     */
    private void recoverState(String serializedData) {
        Log.v("Recovering", "Start");
        if (serializedData.length() != 0) {
            Log.v("Recovering", serializedData);

            String fields[] = serializedData.split(" ");
            final int stageId = Integer.parseInt(fields[0]);
            final int rideId = Integer.parseInt(fields[1]);
            final double fromlat = Double.parseDouble(fields[2]);
            final double fromlon = Double.parseDouble(fields[3]);
            final double tolat = Double.parseDouble(fields[4]);
            final double tolon = Double.parseDouble(fields[5]);

            MyApplication.mResponseArray
                            .add(((MainHomeActivity) mActivity)
                                            .getDateCurrentTimeZone(System
                                                            .currentTimeMillis()) + " " + "state report"
                                            + "->" + stageId + "|" + rideId + "|"
                                            + fromlat + "|" + fromlon + "|" + tolat
                                            + "|" + tolon);
            ((MainHomeActivity) mActivity).saveDataToCSVFile();

            // A non-cancelable loading dialog covers the replay and is dismissed by the delayed
            // task below.
            final AlertDialog ad = new AlertDialog.Builder(mActivity)
                            .setTitle("Loading")
                            .setMessage("Recovering state")
                            .setCancelable(false).create();

            ad.show();

            // silent true leaves mapAlert alone, so the replay does not arm a looping bell; the
            // notification and the bell itself still play.
            rideRequest(rideId, fromlat, fromlon, tolat, tolon, "", "", true);

            // pickedUp sets the riding phase and hides the pickup marker. The delayed task below
            // later sets phase to stageId in every case.
            if (stageId == PHASE_RIDING)
                pickedUp();

            // After a 2-second pause on a background thread, the UI thread dismisses the dialog
            // and applies the recovered phase, so it overrides any phase set while the replay ran.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(2000);
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ad.dismiss();
                                phase = stageId;
                                mPreferences.edit()
                                                .putInt(Utils.RIDE_PHASE, phase)
                                                .commit();
                                reportState();
                            }
                        });
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
            }).start();

        }
    }

    /**
     * Shows one ride request. It posts a notification, plays the bell (looping unless silent) and
     * marks a request in progress. Unless the activity is finishing, it then opens the decision
     * screen and places the three markers. Pickup and destination names are reverse geocoded on a
     * background thread, and the UI thread fills in the addresses, price and a distance and ETA
     * line.
     */
    private void rideRequest(final int id, final double latitude,
                    final double longitude, final double destLatitude,
                    final double destLongitude, final String additional, final String additional1, boolean silent) {
        smsCount = 0;
        showNotification(R.string.request_pending);

        additional.length();
        // Holds back further addRequest workers until resetScreen clears it.
        isDuringRequest = true;
        if (!silent)
            mapAlert = 1;
        playSound(R.raw.bells, 20, false);
        // A finishing activity still gets the notification and sound, but no screen changes.
        if (!mActivity.isFinishing()) {
            ride_id = id;
            // Must come before the marker updates below, because it calls handleMap, which
            // replaces all markers.
            initRequestScreen(id, true);

            yourDriver.setPosition(new LatLng(LocationHandler
                            .getLastBestLocation().getLatitude(), LocationHandler
                            .getLastBestLocation().getLongitude()));
            yourLocation.setPosition(new LatLng(latitude, longitude));
            yourLocation.setVisible(true);

            yourDestination.setPosition(new LatLng(destLatitude,
                            destLongitude));
            yourDestination.setVisible(true);
            // The destination stays half transparent until pickup, when pickedUp or the confirm
            // handler makes it opaque.
            yourDestination.setAlpha(0.5f);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Both names start empty. A failed or missing lookup leaves them empty, so
                    // pickUpAddress becomes empty and update does not show the pickup line.
                    String address1 = "";
                    String address2 = "";
                    try {
                        if (((MainHomeActivity) mActivity).mGeocoderCustom != null) {
                            Address a = ((MainHomeActivity) mActivity).mGeocoderCustom
                                            .getFromLocation(latitude,
                                                            longitude, 1).get(0);
                            address1 = a.getFeatureName();
                            Log.e("RIDE", "ride request pickup address"
                                            + address1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        if (((MainHomeActivity) mActivity).mGeocoderCustom != null) {
                            Address a = ((MainHomeActivity) mActivity).mGeocoderCustom
                                            .getFromLocation(
                                                            destLatitude,
                                                            destLongitude, 1).get(0);
                            address2 = a.getFeatureName();
                            destinationAddress = address2;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    final String result1 = address1;
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // Distance to the pickup in kilometres, measured from the last fix, or
                            // from currentDriverLatLong when both of its coordinates are non-zero.
                            double currentDistance = SlidingDetailsFragment.haversine(
                                            LocationHandler.getLastBestLocation()
                                                            .getLatitude(), LocationHandler
                                                            .getLastBestLocation().getLongitude(),
                                            latitude,
                                            longitude
                                                                                );
                            if (currentDriverLatLong != null
                                            && currentDriverLatLong.latitude != 0
                                            && currentDriverLatLong.longitude != 0)
                                currentDistance = SlidingDetailsFragment.haversine(
                                                currentDriverLatLong.latitude,
                                                currentDriverLatLong.longitude,
                                                latitude, longitude
                                                                                  );

                            // Converts kilometres to miles and estimates three minutes per
                            // kilometre: 4.2 km gives 2.61 miles and an ETA of 13 minutes.
                            double distance = currentDistance * 0.621371;
                            // Raw miles as text, later sent to PriceActivity as mins unless
                            // updateTime overwrites it.
                            s3 = "" + distance;
                            Log.e("RIDE", "ride request distance"
                                            + distance);
                            Log.e("RIDE",
                                            "ride request distance"
                                                            + String.format("%.2f", distance)
                                                            + "miles\nETA: "
                                                            + String.format("%.0f",
                                            currentDistance * 3) + "minutes");
                            String str = "DISTANCE: "
                                            + String.format("%.2f", distance)
                                            + "miles\nETA: "
                                            + String.format("%.0f",
                                                            currentDistance * 3) + "minutes";
                            // The header and price appear only when the extra text is non-empty;
                            // the price is shown after a dollar sign.
                            if (additional.length() != 0) {
                                ((TextView) mRootView.findViewById(R.id.headerInfo)).setText(additional);
                                ((TextView) mRootView.findViewById(R.id.txtPrice)).setText(" $ " + additional1);
                            }
                            mRootView
                                            .findViewById(R.id.rideInformationText)
                                            .setVisibility(View.VISIBLE);

                            mRootView
                                            .findViewById(R.id.txtPrice)
                                            .setVisibility(View.VISIBLE);

                            mRootView
                                            .findViewById(R.id.tag_price)
                                            .setVisibility(View.VISIBLE);

                            // Navigation stays hidden until the ride is accepted.
                            mRootView.findViewById(R.id.routeMe).setVisibility(View.GONE);

                            ((TextView) mRootView
                                            .findViewById(R.id.rideInformationText))
                                            .setText(destinationAddress);

                            mRootView
                                            .findViewById(R.id.rideInformationTextt)
                                            .setVisibility(View.VISIBLE);
                            ((TextView) mRootView
                                            .findViewById(R.id.rideInformationTextt))
                                            .setText(result1);

                            mRootView.findViewById(R.id.infoBt)
                                            .setVisibility(View.VISIBLE);
                            ((TextView) mRootView.findViewById(R.id.infoBt))
                                            .setText(str);
                            mRootView.findViewById(R.id.infoBt).setPadding(30, 0, 30, 0);
                            if (result1 != null) {
                                pickUpAddress = result1;

                            } else {
                                yourLocation.setTitle(Double.toString(latitude)
                                                + "x"
                                                + Double.toString(longitude));
                                pickUpAddress = Double.toString(latitude)
                                                + "x"
                                                + Double.toString(longitude);
                            }

                            // Opens the pickup marker's info window so the driver sees the pickup
                            // point at once.
                            yourLocation.showInfoWindow();
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Variant of rideRequest without notification, sound or the in-progress flag; flag decides
     * whether initRequestScreen shows the decision UI. Lookups start as null here, so a failed
     * lookup falls back to coordinates: 40.1x-74.2 as the marker title and pickup text, and
     * Destination: 40.3x-74.0 as the stored destination text.
     */
    private void rideRequest2(final boolean flag, final int id, final double latitude,
                    final double longitude, final double destLatitude,
                    final double destLongitude, final String additional, boolean silent) {
        initRequestScreen(id, flag);
        try {
            yourDriver.setPosition(new LatLng(LocationHandler
                            .getLastBestLocation().getLatitude(), LocationHandler
                            .getLastBestLocation().getLongitude()));
        } catch (Exception e2) {
            e2.printStackTrace();
        }

        yourLocation.setPosition(new LatLng(latitude, longitude));
        yourLocation.setVisible(true);

        yourDestination.setPosition(new LatLng(destLatitude, destLongitude));
        yourDestination.setVisible(true);
        yourDestination.setAlpha(0.5f);

        new Thread(new Runnable() {
            @Override
            public void run() {
                String address1 = null;
                String address2 = null;
                try {
                    if (((MainHomeActivity) mActivity).mGeocoderCustom != null) {
                        Address a = ((MainHomeActivity) mActivity).mGeocoderCustom
                                        .getFromLocation(latitude, longitude, 1)
                                        .get(0);
                        address1 = a.getFeatureName();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    if (((MainHomeActivity) mActivity).mGeocoderCustom != null) {
                        Address a = ((MainHomeActivity) mActivity).mGeocoderCustom
                                        .getFromLocation(destLatitude,
                                                        destLongitude, 1).get(0);
                        address2 = a.getFeatureName();
                        destinationAddress = address2;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final String result1 = address1;
                final String result2 = address2;
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // If the last-fix lookup fails, the distance stays 0 km unless a driver
                        // position is known.
                        double currentDistance = 0;
                        try {
                            currentDistance = SlidingDetailsFragment.haversine(
                                            LocationHandler.getLastBestLocation()
                                                            .getLatitude(), LocationHandler
                                                            .getLastBestLocation().getLongitude(),
                                            latitude,
                                            longitude);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (currentDriverLatLong != null
                                        && currentDriverLatLong.latitude != 0
                                        && currentDriverLatLong.longitude != 0)
                            currentDistance = SlidingDetailsFragment.haversine(
                                            currentDriverLatLong.latitude,
                                            currentDriverLatLong.longitude,
                                            latitude,
                                            longitude);
                        double distance = currentDistance * 0.621371;
                        Log.e("RIDE", "ride request distance"
                                        + distance);
                        Log.e("RIDE",
                                        "ride request distance"
                                                        + String.format("%.2f", distance)
                                                        + "miles\nETA: "
                                                        + String.format("%.0f",
                                        currentDistance * 3) + "minutes");
                        String str = "DISTANCE: "
                                        + String.format("%.2f", distance)
                                        + "miles\nETA: "
                                        + String.format("%.0f",
                                                        currentDistance * 3) + "minutes";
                        if (additional.length() != 0) {
                            ((TextView) mRootView.findViewById(R.id.headerInfo)).setText(additional);
                        }
                        mRootView
                                        .findViewById(R.id.rideInformationText)
                                        .setVisibility(View.VISIBLE);
                        ((TextView) mRootView
                                        .findViewById(R.id.rideInformationText))
                                        .setText(destinationAddress);

                        mRootView.findViewById(R.id.infoBt)
                                        .setVisibility(View.VISIBLE);
                        ((TextView) mRootView.findViewById(R.id.infoBt))
                                        .setText(str);
                        mRootView.findViewById(R.id.infoBt).setPadding(30, 0, 30, 0);
                        if (result1 != null) {
                            yourLocation.setTitle(result1);
                            pickUpAddress = result1;
                        } else {
                            yourLocation.setTitle(Double.toString(latitude)
                                            + "x"
                                            + Double.toString(longitude));
                            pickUpAddress = Double.toString(latitude)
                                            + "x"
                                            + Double.toString(longitude);
                        }

                        // Stored after the text view was filled, so the view shows the bare name
                        // while later screens show the prefixed text.
                        if (result2 != null) {
                            destinationAddress = "Destination:\n"
                                            + result2;
                        } else {
                            destinationAddress = "Destination: "
                                            + Double.toString(destLatitude)
                                            + "x"
                                            + Double.toString(destLongitude);
                        }
                        yourLocation.showInfoWindow();
                    }
                });
            }
        }).start();

    }

    /**
     * flag true shows the map and decision layouts and binds accept and reject to this request id,
     * replacing the listener that used ride_id. handleMap(true) runs in both cases, so markers are
     * rebuilt and the camera frames all three once the map has loaded.
     */
    private void initRequestScreen(final int id, final boolean flag) {
        if (flag) {
            mRootView.findViewById(R.id.layoutMap).setVisibility(View.VISIBLE);

            mRootView.findViewById(R.id.decisionLayout).setVisibility(View.VISIBLE);

            mRootView.findViewById(R.id.header_rr).setVisibility(View.VISIBLE);
            mRootView.findViewById(R.id.header_rrt).setVisibility(View.VISIBLE);

            mRootView.findViewById(R.id.bottomDecisionLayout).setVisibility(View.VISIBLE);

            mRootView.findViewById(R.id.layoutMain).setVisibility(View.INVISIBLE);

            btnReject.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    mapAlert = 0;
                    rejectRide(id);
                }
            });

            mRootView.findViewById(R.id.acceptBt)
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View arg0) {
                                    acceptRide(id);
                                }
                            });

        }

        handleMap(true);
    }

    private void reportState() {
    }

    /**
     * Enters the waiting phase and persists it, removes the infoBt click and hides search. It then
     * refreshes distance and button text from the current driver position. A
     * start_waiting_for_ride event also leads here.
     */
    private void startWaitingForRide() {
        phase = PHASE_WAITING;
        mPreferences.edit().putInt(Utils.RIDE_PHASE, phase).commit();
        mRootView.findViewById(R.id.infoBt).setOnClickListener(null);
        mRootView.findViewById(R.id.searchBt).setVisibility(View.INVISIBLE);
        updatePosition();
        updateTime();
    }

    /**
     * Accepts request id. It records onMap and mapTempId so a rebuilt view can replay the
     * acceptance, and stops vibration, the auto-reject task and the bell. It sends acceptRequest
     * when a sender exists, logs it, frames all markers, and saves the waiting phase with
     * RIDE_IN_PROGESS true.
     */
    private void acceptRide(int id) {
        onMap = true;
        mapTempId = id;
        isSentMessage = false;
        mRootView.findViewById(R.id.routeMe).setVisibility(
                        View.VISIBLE);
        mRootView.findViewById(R.id.chatIconLayout1).setVisibility(
                        View.VISIBLE);
        vb.cancel();
        isResponsded = true;
        if (mResponseRunnable != null) {
            mResponseHandler.removeCallbacks(mResponseRunnable);
        }
        Log.e("TAG", "responsded accept ride-- " + isResponsded);
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
        }

        if (((MainHomeActivity) mActivity).getmBoundService()
                        .getSend(mActivity) != null)
            ((MainHomeActivity) mActivity).getmBoundService()
                            .getSend(mActivity).acceptRequest(id);
        MyApplication.mResponseArray
                        .add(((MainHomeActivity) mActivity)
                                        .getDateCurrentTimeZone(System
                                                        .currentTimeMillis())
                                        + " "
                                        + "acceptedRide" + "->" + id);
        ((MainHomeActivity) mActivity).saveDataToCSVFile();

        // The driver position is taken from the marker, so distances have an origin before the
        // next update event.
        currentDriverLatLong = new LatLng(yourDriver
                        .getPosition().latitude, yourDriver
                        .getPosition().longitude);
        animateCamera(true);
        phase = PHASE_WAITING;
        mPreferences.edit().putInt(Utils.RIDE_PHASE, phase).commit();
        mPreferences.edit()
                        .putBoolean(Utils.RIDE_IN_PROGESS, isResponsded).commit();

        mRootView.findViewById(R.id.bottomDecisionLayout).setVisibility(
                        View.GONE);
        mRootView.findViewById(R.id.header_rr).setVisibility(
                        View.INVISIBLE);

        startWaitingForRide();
        reportState();
    }

    /**
     * Rejects request id, either from the button or from the 17-second auto-reject. It cancels
     * that task and restores the main screen through resetScreen. Only when a sender exists does
     * it send rejectRequest, log it and drop the saved request data; without a sender, the saved
     * request stays in preferences.
     */
    private void rejectRide(int id) {
        mapAlert = 0;
        isResponsded = true;
        isSentMessage = false;
        vb.cancel();
        if (mResponseRunnable != null) {
            mResponseHandler.removeCallbacks(mResponseRunnable);
        }
        Log.e("TAG", "responsded reject ride-- " + isResponsded);
        SharedPreferences.Editor sp = mPreferences
                        .edit();
        sp.putBoolean(Utils.IS_FINISHED, false);
        sp.apply();

        mRootView.findViewById(R.id.decisionLayout).setVisibility(
                        View.GONE);

        mRootView.findViewById(R.id.layoutMain).setVisibility(View.VISIBLE);
        mRootView.findViewById(R.id.header_rr).setVisibility(
                        View.INVISIBLE);
        mRootView.findViewById(R.id.pickuploc).setVisibility(
                        View.INVISIBLE);

        mRootView.findViewById(R.id.header_rrt).setVisibility(
                        View.INVISIBLE);
        mRootView.findViewById(R.id.statsLayout).setVisibility(
                        View.VISIBLE);

        resetScreen();

        if (((MainHomeActivity) mActivity).getmBoundService() != null)
            if (((MainHomeActivity) mActivity).getmBoundService()
                            .getSend(mActivity) != null) {
                ((MainHomeActivity) mActivity).getmBoundService()
                                .getSend(mActivity).rejectRequest(id);
                MyApplication.mResponseArray
                                .add(((MainHomeActivity) mActivity)
                                                .getDateCurrentTimeZone(System
                                                                .currentTimeMillis())
                                                + " "
                                                + "rejectedRide" + "->" + id);
                ((MainHomeActivity) mActivity).saveDataToCSVFile();
                mPreferences.edit().remove(Utils.REQUEST_RIDE_DATA)
                                .commit();
            }
    }

    /**
     * Space-separated form that recoverState parses: state 1, ride 57, from (40.1, -74.2) to
     * (40.3, -74.0) gives 1 57 40.1 -74.2 40.3 -74.0. Double text may use exponent form, which
     * parseDouble reads back.
     */
    private String serializeStateData(int state, int rideId, LatLng source,
                    LatLng destination) {

        return "" + state + " " + rideId + " " + source.latitude + " "
                        + source.longitude + " " + destination.latitude + " "
                        + destination.longitude;
    }

    /**
     * Handles a cancel from the dispatch side. It stops the auto-reject task, flags dstat, plays
     * the alert twice and shows an informational dialog. It then resets the screen, reloads chat
     * and returns to the idle phase.
     */
    private void emergencyCancel(String string) {
        if (mResponseRunnable != null) {
            mResponseHandler.removeCallbacks(mResponseRunnable);
        }
        dstat = 1;
        global.stat = 0;
        playSound(R.raw.galaxy_s4, 2, true);
        // No buttons are set, and the dialog stays cancelable, so the back key closes it.
        AlertDialog ad = new AlertDialog.Builder(mActivity)
                        .setTitle("Ride cancelled")
                        .setMessage(
                                        "\nRide has been cancelled manually from the base\n")
                        .create();
        ad.show();
        resetScreen();
        initView();

        mRootView.findViewById(R.id.header_rr).setVisibility(
                        View.INVISIBLE);
        mRootView.findViewById(R.id.pickuploc).setVisibility(
                        View.INVISIBLE);
        mRootView.findViewById(R.id.rideInformationText)
                        .setVisibility(View.GONE);

        mRootView.findViewById(R.id.header_rrt).setVisibility(
                        View.INVISIBLE);
        mRootView.findViewById(R.id.rideInformationTextt)
                        .setVisibility(View.GONE);

        phase = PHASE_IDLE;
        mPreferences.edit().putInt(Utils.RIDE_PHASE, phase).commit();
    }

    /**
     * Handles request_cancel. It cancels the auto-reject task, resets the screen and hides the
     * detail views, and dstat lets the next timer tick hide them again.
     */
    private void requestCancelled() {
        if (mResponseRunnable != null) {
            mResponseHandler.removeCallbacks(mResponseRunnable);
        }

        SharedPreferences.Editor sp = mPreferences.edit();
        sp.putBoolean(Utils.IS_FINISHED, false);
        sp.apply();

        resetScreen();
        mRootView.findViewById(R.id.header_rr).setVisibility(
                        View.INVISIBLE);
        mRootView.findViewById(R.id.pickuploc).setVisibility(
                        View.INVISIBLE);
        mRootView.findViewById(R.id.rideInformationText)
                        .setVisibility(View.GONE);

        mRootView.findViewById(R.id.header_rrt).setVisibility(
                        View.INVISIBLE);
        mRootView.findViewById(R.id.rideInformationTextt)
                        .setVisibility(View.GONE);

        dstat = 1;
        global.stat = 0;
    }

    /**
     * Returns to the main layout: hides the client markers and ride views, clears the reject
     * listener and stops the sound. Clearing isDuringRequest here is what lets a queued addRequest
     * worker show its request. The phase is not changed.
     */
    private void resetScreen() {
        SharedPreferences.Editor sp = mPreferences.edit();
        sp.putBoolean(Utils.IS_FINISHED, false);
        sp.apply();

        yourLocation.setVisible(false);
        yourDestination.setVisible(false);
        isDuringRequest = false;

        mRootView.findViewById(R.id.layoutMap).setVisibility(View.GONE);
        mRootView.findViewById(R.id.decisionLayout).setVisibility(
                        View.GONE);
        mRootView.findViewById(R.id.header_rrt).setVisibility(View.GONE);
        mRootView.findViewById(R.id.rideInformationTextt)
                        .setVisibility(View.GONE);
        mRootView.findViewById(R.id.header_rr).setVisibility(View.GONE);
        mRootView.findViewById(R.id.pickuploc).setVisibility(
                        View.INVISIBLE);
        mRootView.findViewById(R.id.rideInformationText)
                        .setVisibility(View.GONE);
        mRootView.findViewById(R.id.layoutMain).setVisibility(View.VISIBLE);
        mRootView.findViewById(R.id.statsLayout).setVisibility(
                        View.VISIBLE);

        btnReject.setOnClickListener(null);

        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
        }

    }

    /**
     * Starts one background thread that asks the service for heat map data every 15 seconds while
     * the fragment stays added; the answers come back as heatmap_data and finishHeatmap events.
     * Once the loop ends, heatmapStarted stays true, so this instance does not start another
     * thread.
     */
    private void setHeatmapTimer() {
        if (heatmapStarted == null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    while (isAdded()) {
                        if (((MainHomeActivity) mActivity).getmBoundService() != null)
                            if (((MainHomeActivity) mActivity).getmBoundService()
                                            .getSend(mActivity) != null)
                                ((MainHomeActivity) mActivity).getmBoundService()
                                                .getSend(mActivity).getHeatmap();
                        try {
                            Thread.sleep(HEATMAP_SLEEP_TIME);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).start();
        }
        heatmapStarted = true;
    }

    /**
     * Parses a whole map from one string: braces and quotes are stripped and each comma-separated
     * entry is read as lat&lng:weight. {"40.1&-74.2":3,"40.2&-74.1":1} gives two points with
     * weights 3 and 1. The text null or an empty string returns null, and bad entries are logged
     * and skipped.
     */
    private List<WeightedLatLng> getHeatmap(String data) {
        List<WeightedLatLng> list;
        if (data.trim().equals("null") || data.equals("")) {
            list = null;
        } else {
            Log.v("heatmap", data);
            list = new ArrayList<WeightedLatLng>();
            String[] pos = data.replace("{", "").replace("}", "").replace(
                            "\"", "").split(",");
            for (int i = 0; i < pos.length; i++) {
                try {
                    String left = pos[i].split(":")[0];
                    String right = pos[i].split(":")[1];
                    double lat = Double.parseDouble(left.split("&")[0].trim());
                    double lng = Double.parseDouble(left.split("&")[1].trim());
                    double weight = Double.parseDouble(right);
                    list.add(new WeightedLatLng(new LatLng(lat, lng), weight));
                } catch (Exception e) {
                    Log.w("HEATMAP", e.getMessage());
                }
            }

        }
        return list;
    }

    /**
     * Adds one lat&lng:weight point, such as 40.1&-74.2:3, to the batch being received. The first
     * point after a finished batch starts a new list, and a malformed point is printed and
     * skipped.
     */
    private void updateHeatMap(String data) {
        if (heatmapFinished) {
            Log.v("heatmap", "START");
            heatmapData = new ArrayList<WeightedLatLng>();
            heatmapFinished = false;
        }
        Log.v("heatmap", data);
        try {
            String left = data.split(":")[0];
            String right = data.split(":")[1];
            double lat = Double.parseDouble(left.split("&")[0].trim());
            double lng = Double.parseDouble(left.split("&")[1].trim());
            double weight = Double.parseDouble(right);
            heatmapData.add(new WeightedLatLng(new LatLng(lat, lng), weight));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes a batch. The first batch creates the overlay through addHeatMap, and later ones
     * replace the provider's data in place. heatmapFinished is then set so the next point starts a
     * new list.
     */
    private void finishHeatmap() {
        if (heatmapStarted != null || heatmapData != null) {
            if (mProvider == null) {
                addHeatMap(heatmapData);
            } else
                mProvider.setWeightedData(heatmapData);
        }
        heatmapFinished = true;
        Log.v("HEATMAP", "FINISHED");
    }

    /**
     * Adds a heat map overlay with a 50-pixel radius. A null or empty list adds nothing and leaves
     * mProvider null, so the next batch tries again.
     */
    private void addHeatMap(List<WeightedLatLng> data) {
        if (data != null) {
            if (data.size() > 0) {
                mProvider = new HeatmapTileProvider.Builder()
                                .weightedData(data).radius(50).build();

                // Add a tile overlay to the map, using the heat map tile
                // provider.
                googleMap.addTileOverlay(new TileOverlayOptions()
                                .tileProvider(mProvider));
            }
        }
    }

    /**
     * Sets the text and click listener of a button. A null listener removes the click action,
     * which the Loading... and distance states use.
     */
    private void buttonize(final TextView b, final boolean clickable,
                    final boolean withSms, String text, View.OnClickListener listener) {

        b.setText(text);
        b.setOnClickListener(listener);
    }

    /**
     * Position entry point for the movable event. When the activity is available and the fragment
     * is added, it sends the position to the server. If both client markers exist, the UI thread
     * then moves the driver, refreshes any route and the distance, and an AsyncTask computes the
     * distance to the current target. onPostExecute relabels routeMe1 by phase and distance.
     */
    public void update(final double lat, final double lon) {
        if (((MainHomeActivity) mActivity).available)
            if (this.isAdded()) {
                try {
                    if (((MainHomeActivity) mActivity).getmBoundService()
                                    .getSend(mActivity) != null)
                        ((MainHomeActivity) mActivity).getmBoundService()
                                        .getSend(mActivity).updatePosition(lat, lon);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                if (yourLocation != null && yourDestination != null) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Marker positions are read here on the UI thread, where the map API
                            // requires it, and handed to the background task as final copies.
                            currentDriverLatLong = new LatLng(lat, lon);
                            if (route != null)
                                route.startRefresh(mActivity, currentDriverLatLong);

                            updatePosition();

                            final LatLng your = yourLocation.getPosition();
                            final LatLng dest = yourDestination
                                            .getPosition();

                            new AsyncTask<Double, Void, Double>() {

                                @Override
                                protected Double doInBackground(
                                                Double... params) {
                                    double distance = 0;
                                    // In the idle phase the distance stays 0.
                                    if (phase == PHASE_WAITING) {
                                        distance = SlidingDetailsFragment.haversine(
                                                        lat,
                                                        lon,
                                                        your.latitude,
                                                        your.longitude);
                                    } else if (phase == PHASE_RIDING) {
                                        distance = SlidingDetailsFragment.haversine(
                                                        lat,
                                                        lon,
                                                        dest.latitude,
                                                        dest.longitude
                                                                                   );
                                    }
                                    return distance;
                                }

                                @Override
                                protected void onPostExecute(Double distance) {
                                    // The task may finish after the fragment is gone; isAdded
                                    // stops it from touching views then.
                                    if (isAdded()) {
                                        double distanceMiles = distance * 0.621371;
                                        final Button b = (Button) mRootView
                                                        .findViewById(R.id.routeMe1);
                                        b.setVisibility(View.VISIBLE);
                                        if (phase == PHASE_WAITING) {

                                            // The waiting threshold is in miles. 150 km is 93.2
                                            // miles and arms the pickup buttons; 170 km is 105.6
                                            // miles and only shows distance and ETA.
                                            if (distanceMiles < 100) {
                                                // A button that already reads confirm pickup gets
                                                // its confirm listener again. Otherwise, until the
                                                // arrived message has been sent, it becomes the
                                                // arrived-at-pickup button.
                                                if (b.getText()
                                                                .toString()
                                                                .equalsIgnoreCase(getResources().getString(
                                                                                R.string.confirm_pickup))) {
                                                    buttonize(
                                                                    b,
                                                                    true,
                                                                    true,
                                                                    getResources()
                                                                                    .getString(
                                                                                                    R.string.confirm_pickup),
                                                                    new View.OnClickListener() {
                                                                        @Override
                                                                        public void onClick(
                                                                                        View v) {
                                                                            // Confirming pickup makes the destination opaque,
                                                                            // hides the pickup marker, tells the server and
                                                                            // shows the destination text. It then saves the
                                                                            // riding phase and leaves the button as Loading...
                                                                            // with no action.
                                                                            yourDestination
                                                                                            .setAlpha(1);
                                                                            yourLocation
                                                                                            .setVisible(false);
                                                                            if (((MainHomeActivity) mActivity)
                                                                                            .getmBoundService()
                                                                                            .getSend(mActivity) != null) {
                                                                                ((MainHomeActivity) mActivity)
                                                                                                .getmBoundService()
                                                                                                .getSend(mActivity)
                                                                                                .confirmPickup();
                                                                            }
                                                                            mRootView.findViewById(R.id.header_rrt).setVisibility(View.VISIBLE);
                                                                            mRootView
                                                                                            .findViewById(R.id.rideInformationTextt)
                                                                                            .setVisibility(View.VISIBLE);
                                                                            ((TextView) mRootView
                                                                                            .findViewById(R.id.rideInformationTextt))
                                                                                            .setText(destinationAddress);
                                                                            phase = PHASE_RIDING;
                                                                            mPreferences.edit().putInt(Utils.RIDE_PHASE, phase).commit();

                                                                            buttonize(b,
                                                                                            false, false,
                                                                                            "Loading...",
                                                                                            null);
                                                                            updateTime();
                                                                            reportState();
                                                                        }
                                                                    }
                                                            );
                                                } else if (!isSentMessage) {
                                                    mRootView.findViewById(R.id.routeMe1).setEnabled(true);
                                                    b.setPadding(30, 0, 30, 0);
                                                    buttonize(b, true,
                                                                    true,
                                                                    getResources()
                                                                                    .getString(
                                                                                                    R.string.arrived_at_pickup),
                                                                    new View.OnClickListener() {
                                                                        @Override
                                                                        public void onClick(
                                                                                        View v) {
                                                                            isSentMessage = true;
                                                                            b.setText(getResources()
                                                                                            .getString(
                                                                                                            R.string.confirm_pickup));
                                                                            buttonize(
                                                                                            b,
                                                                                            true,
                                                                                            true,
                                                                                            getResources()
                                                                                                            .getString(
                                                                                                                            R.string.confirm_pickup),
                                                                                            new View.OnClickListener() {
                                                                                                @Override
                                                                                                public void onClick(
                                                                                                                View v) {
                                                                                                    yourDestination
                                                                                                                    .setAlpha(1);
                                                                                                    yourLocation
                                                                                                                    .setVisible(false);
                                                                                                    if (((MainHomeActivity) mActivity)
                                                                                                                    .getmBoundService()
                                                                                                                    .getSend(mActivity) != null) {
                                                                                                        ((MainHomeActivity) mActivity)
                                                                                                                        .getmBoundService()
                                                                                                                        .getSend(mActivity)
                                                                                                                        .confirmPickup();
                                                                                                    }
                                                                                                    mRootView.findViewById(R.id.header_rrt).setVisibility(View.VISIBLE);
                                                                                                    mRootView
                                                                                                                    .findViewById(R.id.rideInformationTextt)
                                                                                                                    .setVisibility(View.VISIBLE);
                                                                                                    ((TextView) mRootView
                                                                                                                    .findViewById(R.id.rideInformationTextt))
                                                                                                                    .setText(destinationAddress);
                                                                                                    phase = PHASE_RIDING;
                                                                                                    mPreferences
                                                                                                                    .edit()
                                                                                                                    .putInt(Utils.RIDE_PHASE,
                                                                                                                                    phase)
                                                                                                                    .commit();
                                                                                                    buttonize(b, false,
                                                                                                                    false,
                                                                                                                    "Loading...",
                                                                                                                    null);

                                                                                                    updateTime();
                                                                                                    reportState();
                                                                                                }
                                                                                            });
                                                                            updateTime();
                                                                            reportState();

                                                                            addMessage("Alert Client I am Outside", false);
                                                                            if (((MainHomeActivity) mActivity)
                                                                                            .getmBoundService() != null) {
                                                                                if (((MainHomeActivity) mActivity)
                                                                                                .getmBoundService()
                                                                                                .getSend(mActivity) != null) {
                                                                                    ((MainHomeActivity) mActivity)
                                                                                                    .getmBoundService()
                                                                                                    .getSend(mActivity)
                                                                                                    .sendMessage("Alert Client I am Outside");
                                                                                }
                                                                            }
                                                                            if (mChatDialog != null) {
                                                                                ((EditText) mChatDialog
                                                                                                .findViewById(R.id.chatMsgInput))
                                                                                                .setText("");
                                                                            }

                                                                        }
                                                                    });
                                                }
                                                // The pickup and destination lines appear once a
                                                // pickup name is known.
                                                if (pickUpAddress.length() > 0) {
                                                    mRootView
                                                                    .findViewById(R.id.rideInformationText)
                                                                    .setVisibility(View.VISIBLE);
                                                    ((TextView) mRootView
                                                                    .findViewById(R.id.rideInformationText))
                                                                    .setText(destinationAddress);

                                                    mRootView
                                                                    .findViewById(R.id.pickuploc)
                                                                    .setVisibility(View.VISIBLE);
                                                    ((TextView) mRootView
                                                                    .findViewById(R.id.pickuploc))
                                                                    .setText(pickUpAddress);

                                                }
                                            } else {
                                                // When far away, the button shows only distance and
                                                // ETA: 170 km gives 105.63 miles and 510 minutes.
                                                mRootView
                                                                .findViewById(R.id.routeMe1)
                                                                .setEnabled(true);
                                                buttonize(
                                                                b,
                                                                false,
                                                                false,
                                                                "Distance: "
                                                                                + String.format(
                                                                                                "%.2f",
                                                                                                distanceMiles)
                                                                                + "miles\nETA: "
                                                                                + String.format(
                                                                                                "%.0f",
                                                                                                distance * 3
                                                                                               )
                                                                                + "minutes",
                                                                null);
                                                if (pickUpAddress.length() > 0) {
                                                    mRootView
                                                                    .findViewById(R.id.rideInformationText)
                                                                    .setVisibility(View.VISIBLE);
                                                    ((TextView) mRootView
                                                                    .findViewById(R.id.rideInformationText))
                                                                    .setText(destinationAddress);
                                                    mRootView
                                                                    .findViewById(R.id.pickuploc)
                                                                    .setVisibility(View.VISIBLE);
                                                    ((TextView) mRootView
                                                                    .findViewById(R.id.pickuploc))
                                                                    .setText(pickUpAddress);

                                                }
                                            }

                                        } else if (phase == PHASE_RIDING) {

                                            // Riding compares kilometres with CLOSE_DISTANCE. 1.2
                                            // km offers confirm dropoff; 2.0 km shows 1.24 miles
                                            // and 6 minutes.
                                            if (distance < CLOSE_DISTANCE) {
                                                buttonize(
                                                                b,
                                                                true,
                                                                false,
                                                                getResources()
                                                                                .getString(
                                                                                                R.string.confirm_dropoff),
                                                                new View.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(
                                                                                    View v) {
                                                                        // The dropoff tap opens PriceActivity with s2 as
                                                                        // payment and s3 as mins and tells the server. It
                                                                        // then saves idle, clears the in-progress flag and
                                                                        // the saved request, and resets the screen.
                                                                        onMap = true;
                                                                        Intent priceIntent = new Intent(
                                                                                        getActivity(),
                                                                                        PriceActivity.class
                                                                        );
                                                                        priceIntent.putExtra(
                                                                                        "payment",
                                                                                        s2);
                                                                        priceIntent.putExtra(
                                                                                        "mins",
                                                                                        s3);
                                                                        startActivity(priceIntent);
                                                                        if (((MainHomeActivity) mActivity)
                                                                                        .getmBoundService()
                                                                                        .getSend(mActivity) != null) {
                                                                            ((MainHomeActivity) mActivity)
                                                                                            .getmBoundService()
                                                                                            .getSend(mActivity)
                                                                                            .confirmDropoff();
                                                                        }
                                                                        phase = PHASE_IDLE;
                                                                        mPreferences
                                                                                        .edit()
                                                                                        .putInt(Utils.RIDE_PHASE,
                                                                                                        phase)
                                                                                        .commit();
                                                                        mPreferences
                                                                                        .edit()
                                                                                        .putBoolean(Utils.RIDE_IN_PROGESS,
                                                                                                        false)
                                                                                        .commit();

                                                                        mPreferences.edit()
                                                                                        .remove(Utils.REQUEST_RIDE_DATA)
                                                                                        .commit();

                                                                        buttonize(
                                                                                        b,
                                                                                        false,
                                                                                        false,
                                                                                        "Loading...",
                                                                                        null);
                                                                        dstat = 1;
                                                                        global.stat = 0;

                                                                        resetScreen();
                                                                        reportState();
                                                                    }
                                                                }
                                                               );
                                                // Near the destination, the address lines are hidden
                                                // while their texts are still refreshed.
                                                if (destinationAddress
                                                                .length() > 0) {
                                                    mRootView
                                                                    .findViewById(R.id.rideInformationText)
                                                                    .setVisibility(View.INVISIBLE);
                                                    ((TextView) mRootView
                                                                    .findViewById(R.id.rideInformationText))
                                                                    .setText(destinationAddress);
                                                    mRootView
                                                                    .findViewById(R.id.pickuploc)
                                                                    .setVisibility(View.INVISIBLE);
                                                    ((TextView) mRootView
                                                                    .findViewById(R.id.pickuploc))
                                                                    .setText(pickUpAddress);

                                                }
                                            } else {
                                                mRootView
                                                                .findViewById(R.id.routeMe1)
                                                                .setEnabled(true);
                                                buttonize(
                                                                b,
                                                                false,
                                                                false,
                                                                "Distance: "
                                                                                + String.format(
                                                                                                "%.2f",
                                                                                                distanceMiles)
                                                                                + "miles\nETA: "
                                                                                + String.format(
                                                                                                "%.0f",
                                                                                                distance * 3
                                                                                               )
                                                                                + "minutes",
                                                                null);
                                                if (destinationAddress
                                                                .length() > 0) {
                                                    mRootView
                                                                    .findViewById(R.id.rideInformationText)
                                                                    .setVisibility(View.VISIBLE);
                                                    ((TextView) mRootView
                                                                    .findViewById(R.id.rideInformationText))
                                                                    .setText(destinationAddress);
                                                    mRootView
                                                                    .findViewById(R.id.pickuploc)
                                                                    .setVisibility(View.VISIBLE);
                                                    ((TextView) mRootView
                                                                    .findViewById(R.id.pickuploc))
                                                                    .setText(pickUpAddress);

                                                }
                                            }

                                        }
                                    }
                                }

                            }.execute(lat, lon);
                        }
                    });
                }
            }

    }

    /**
     * Great-circle distance in kilometres on a sphere of radius 6371 km, rounded to three
     * decimals, that is whole metres. (0, 0) to (0, 1) gives 111.195, and identical points give 0.
     * The atan2 form keeps precision for short distances.
     */
    private static double haversine(double lat1, double lon1, double lat2,
                    double lon2) {
        double R = 6371; // km
        double dLat = toRad(lat2 - lat1);
        double dLon = toRad(lon2 - lon1);
        lat1 = toRad(lat1);
        lat2 = toRad(lat2);

        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.sin(dLon / 2)
                        * Math.sin(dLon / 2) * Math.cos(lat1) * Math.cos(lat2);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        double d = R * c;
        return Math.round(d * 1000d) / 1000d;
    }

    /**
     * Converts degrees to radians: 180 gives π.
     */
    private static double toRad(double val) {
        return (Math.PI / 180) * val;
    }

    /**
     * Queues a request. A background thread sleeps in one-second steps while isDuringRequest is
     * set, then shows the request through rideRequest on the UI thread. A request that arrives
     * during another therefore waits until resetScreen runs.
     */
    private void addRequest(final int id, final double latitude,
                    final double longitude, final double destLatitude,
                    final double destLongitude, final String additional, final String additional1, final boolean silent) {
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Wait until the current request is handled
                    while (isDuringRequest) {
                        Log.v("During", "request");
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            rideRequest(id, latitude, longitude,
                                            destLatitude, destLongitude, additional, additional1,
                                            silent);
                        }
                    });
                }
            }).start();

        } catch (Exception e) {
        }
    }

    /**
     * Sets routeMe1's text from currentDistance. While waiting, within 1 km shows Taxi is outside
     * unless the arrived message was sent; farther away shows distance and ETA (4 km gives 2.49
     * miles and 12 minutes) and refreshes s3. While riding, beyond 100 km disables the button with
     * distance text; closer, it checks the destination directly and shows Destination is reached
     * within 0.3 km.
     */
    private void updateTime() {
        if (phase == PHASE_WAITING) {
            double distance = currentDistance * 0.621371;
            if (currentDistance <= 1) {
                if (!isSentMessage) {
                    ((Button) mRootView.findViewById(R.id.routeMe1)).setText("Taxi is outside");
                }
            } else {

                String str = "DISTANCE: "
                                + String.format("%.2f", distance)
                                + "miles\nETA: "
                                + String.format("%.0f", currentDistance * 3)
                                + "minutes";

                s3 = "DISTANCE: " + String.format("%.2f", distance) + "miles  ETA: " + String.format("%.0f", currentDistance * 3) + "minutes";
                mRootView.findViewById(R.id.routeMe1).setEnabled(true);
                ((Button) mRootView.findViewById(R.id.routeMe1)).setText(str);
            }
        } else if (phase == PHASE_RIDING) {

            if (currentDistance > 100) {
                double distance = currentDistance * 0.621371;
                String str = "DISTANCE: "
                                + String.format("%.2f", distance)
                                + "miles\nETA: "
                                + String.format("%.0f", currentDistance * 3)
                                + "minutes";
                ((Button) mRootView.findViewById(R.id.routeMe1)).setText(str);
                mRootView.findViewById(R.id.routeMe1).setEnabled(false);
            } else {

                float distanceToDestination = (float) haversine(
                                yourDestination.getPosition().latitude,
                                yourDestination.getPosition().longitude, currentDriverLatLong.latitude,
                                currentDriverLatLong.longitude
                                                          );

                if (distanceToDestination < .3) {
                    ((Button) mRootView.findViewById(R.id.routeMe1)).setText("Destination is reached");
                }
            }

        }
    }

    /**
     * Updates the side menu with the pickup position, moves the driver marker and recomputes
     * currentDistance: to the pickup while waiting, to the destination while riding. In the idle
     * phase the last value stays. The client markers must exist before a ride phase is set.
     */
    public void updatePosition() {

        try {
            if (yourLocation != null && yourLocation.getPosition() != null) {
                String latlong = "("
                                + String.format("%.2f",
                                yourLocation.getPosition().latitude) + ", "
                                + String.format("%.2f",
                                yourLocation.getPosition().longitude) + ")";
                if (((BaseActivity) getActivity()).mFrag != null)
                    ((SlidingMenuFragment) ((BaseActivity) getActivity()).mFrag)
                                    .setMyLocation(latlong);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        if (currentDriverLatLong != null && isAdded()) {
            yourDriver.setPosition(currentDriverLatLong);

            if (phase == PHASE_WAITING) {
                currentDistance = (float) haversine(
                                yourLocation.getPosition().latitude,
                                yourLocation.getPosition().longitude,
                                currentDriverLatLong.latitude,
                                currentDriverLatLong.longitude
                                                   );
            } else if (phase == PHASE_RIDING) {
                currentDistance = (float) haversine(
                                yourDestination.getPosition().latitude,
                                yourDestination.getPosition().longitude,
                                currentDriverLatLong.latitude,
                                currentDriverLatLong.longitude
                                                   );
            }
        }

    }

    /**
     * Used after a confirmed dropoff. It reloads chat and views, restores the search label and
     * returns the driver position to (0, 0), which animateCamera and rideRequest treat as unknown.
     */
    private void Reset() {
        smsCount = 0;
        initView();
        ((TextView) mRootView.findViewById(R.id.infoBt))
                        .setText(R.string.search);
        currentDriverLatLong = new LatLng(0, 0);
    }

    /**
     * Switches to riding. It saves the phase, hides the pickup marker, makes the destination
     * opaque, labels the button Ride in progress and shows the destination address as a toast.
     */
    private void pickedUp() {
        phase = PHASE_RIDING;
        mPreferences.edit().putInt(Utils.RIDE_PHASE, phase).commit();
        yourLocation.setVisible(false);
        yourDestination.setAlpha(1);
        yourLocation.setAlpha(0.5f);
        ((Button) mRootView.findViewById(R.id.routeMe1)).setText("Ride in progress");
        mRootView
                        .findViewById(R.id.rideInformationTextt)
                        .setVisibility(View.VISIBLE);
        ((TextView) mRootView
                        .findViewById(R.id.rideInformationTextt))
                        .setText("AAAAAAAAA");
        Toast.makeText(mActivity, destinationAddress, Toast.LENGTH_LONG)
                        .show();
    }

    /**
     * Dispatches activity events by case-insensitive name. Most carry a string under data in
     * extras, and unknown names are ignored. Ride events update the phase, preferences and views,
     * and most append a log line to MyApplication.mResponseArray.
     */
    @Override
    public void getData(String value, final Bundle extras) {
        if (value.equalsIgnoreCase("driver_found")) {
            // driver_found payload is id|km|other|rate: 12|3.4|x|2.5 adds ID: 12 DISTANCE: 3.4km
            // RPM: $2.5 to the cab list. It also sets currentRide and currentDistance from the
            // first two fields.
            String data = extras.getString("data");
            String[] fields = data.split("\\|");
            String driver = "ID: " + fields[0] + " DISTANCE: " + fields[1]
                            + "km RPM: $" + fields[3];

            currentRide = Integer.parseInt(fields[0]);
            currentDistance = Float.parseFloat(fields[1]);

            ListDialog.Cabs.add(driver);
        } else if (value.equalsIgnoreCase("driver_moved")) {
            // driver_moved payload lat|lon replaces the driver position and refreshes the distance
            // and button text.
            String data = extras.getString("data");
            String[] pos = data.split("\\|");
            Log.e(value, data);
            currentDriverLatLong = new LatLng(Double.parseDouble(pos[0]),
                            Double.parseDouble(pos[1]));

            Log.e(value, Double.toString(Double.parseDouble(pos[0])));
            Log.e(value, Double.toString(Double.parseDouble(pos[1])));

            updatePosition();
            updateTime();
        } else if (value.equalsIgnoreCase("pickup_confirm")) {
            // pickup_confirm switches the ride to the riding phase through pickedUp.
            global.isseron = true;
            MyApplication.mResponseArray
                            .add(((MainHomeActivity) mActivity)
                                            .getDateCurrentTimeZone(System
                                                            .currentTimeMillis())
                                            + " "
                                            + value);
            ((MainHomeActivity) mActivity).saveDataToCSVFile();
            pickedUp();
        } else if (value.equalsIgnoreCase("dropoff_confirmed")) {
            MyApplication.mResponseArray
                            .add(((MainHomeActivity) mActivity)
                                            .getDateCurrentTimeZone(System
                                                            .currentTimeMillis())
                                            + " "
                                            + value);
            ((MainHomeActivity) mActivity).saveDataToCSVFile();
            // dropoff_confirmed returns to idle and clears the driver position and the in-progress
            // flag.
            phase = PHASE_IDLE;
            mPreferences.edit().putInt(Utils.RIDE_PHASE, phase).commit();
            Reset();
            dstat = 1;
            global.stat = 0;
            mPreferences.edit()
                            .putBoolean(Utils.RIDE_IN_PROGESS, false).commit();
        } else if (value.equalsIgnoreCase("request_ride")) {
            try {
                // request_ride payload is id|lat|lon|destLat,destLon|part1_part2, e.g.
                // 57|40.1|-74.2|40.3,-74.0|Main St_12.50. The device vibrates for 10 seconds. When
                // the driver is logged in, the raw data is saved, field 4 is split into s1 and s2,
                // the request is queued and an auto-reject is scheduled. Any parse failure is
                // caught and logged.
                String data = extras.getString("data");

                Log.e("String adata:", data + " ");
                final String fields[] = data.split("\\|", -1);
                isSentMessage = false;
                vibrate(10000);
                isResponsded = false;
                MyApplication.mResponseArray
                                .add(((MainHomeActivity) mActivity)
                                                .getDateCurrentTimeZone(System
                                                                .currentTimeMillis())
                                                + " "
                                                + value
                                                + "->"
                                                + fields[1]
                                                + "|"
                                                + fields[2]
                                                + "|"
                                                + fields[3].split("\\,")[0]
                                                + "|"
                                                + fields[3].split("\\,")[1]);
                ((MainHomeActivity) mActivity).saveDataToCSVFile();
                if (mPreferences.contains(Utils.LOGGED_IN)) {
                    if (mPreferences.getBoolean(Utils.LOGGED_IN, false)) {
                        // The finished flag records whether the activity was finishing when the
                        // request came, for initView to read on the next view creation.
                        saveRequestRideData(data, mActivity.isFinishing());
                        Log.e("TAG", "\tDouble.parseDouble(cake[1]) "
                                        + Double.parseDouble(fields[1]));
                        Log.e("TAG", "\tDouble.parseDouble(cake[2]) "
                                        + Double.parseDouble(fields[2]));
                        Log.e("TAG",
                                        "\tDouble.parseDouble(cake[3] - 0) "
                                                        + Double.parseDouble(fields[3]
                                                                        .split("\\,")[0]));
                        Log.e("TAG",
                                        "\tDouble.parseDouble(cake[3] - 1) "
                                                        + Double.parseDouble(fields[3]
                                                                        .split("\\,")[1]));

                        try {
                            Log.e("TAGGGGGGGGGGGGGGGGGGGGGGG-4", "\tDouble.parseDouble(cake[4] - 1) " + Double.parseDouble(fields[4]));
                        } catch (Exception e2) {
                        }
                        try {
                            String str = fields[4];

                            Log.e("Cake[4]:", "\t " + fields[4]);
                            // The first part goes to s1 and each later part to s2, so with more
                            // than one underscore the last part wins. Without field 4, s1 and s2
                            // keep their previous values.
                            String[] arr = str.split("_");
                            for (int i = 0; i < arr.length; i++) {

                                System.out.println("arr[" + i + "] = " + arr[i].trim());
                                if (i == 0) {
                                    s1 = arr[i].trim();
                                    Log.e("S1", s1);
                                } else {
                                    s2 = arr[i].trim();
                                    Log.e("S2:", s2);
                                }

                            }
                        } catch (Exception e2) {
                            Log.e("Err-4-1", e2.toString());
                        }
                        addRequest(Integer.parseInt(fields[0]),
                                        Double.parseDouble(fields[1]),
                                        Double.parseDouble(fields[2]),
                                        Double.parseDouble(fields[3].split("\\,")[0]),
                                        Double.parseDouble(fields[3].split("\\,")[1]), s1,
                                        s2,
                                        false);

                        // Reject the ride automatically if the driver does not respond in time
                        mResponseRunnable = new Runnable() {
                            @Override
                            public void run() {
                                Log.e("TAG", "responsded -- " + isResponsded);
                                if (isResponsded == false) {
                                    rejectRide(Integer.parseInt(fields[0]));
                                }
                            }
                        };

                        // 17000 ms is the answer window: 17 seconds after the request, the
                        // runnable rejects it unless isResponsded has been set.
                        mResponseHandler.postDelayed(mResponseRunnable, 17000);
                    }
                }

            } catch (Exception e2) {
                Log.e("TAG", "request_ride -- " + e2.toString());
            }
        } else if (value.equalsIgnoreCase("request_cancel")) {
            // request_cancel resets the saved phase, request data and in-progress flag, then the
            // screen.
            MyApplication.mResponseArray
                            .add(((MainHomeActivity) mActivity)
                                            .getDateCurrentTimeZone(System
                                                            .currentTimeMillis())
                                            + " "
                                            + value);
            ((MainHomeActivity) mActivity).saveDataToCSVFile();
            mPreferences.edit().putInt(Utils.RIDE_PHASE, PHASE_IDLE).commit();
            mPreferences.edit().remove(Utils.REQUEST_RIDE_DATA)
                            .commit();
            mPreferences.edit().putBoolean(Utils.RIDE_IN_PROGESS, false).commit();
            dstat = 1;
            global.stat = 0;
            mRootView.findViewById(R.id.header_rrt).setVisibility(View.INVISIBLE);
            mRootView.findViewById(R.id.rideInformationTextt).setVisibility(View.INVISIBLE);

            mRootView.findViewById(R.id.header_rr).setVisibility(View.INVISIBLE);
            mRootView.findViewById(R.id.pickuploc).setVisibility(View.INVISIBLE);
            mRootView.findViewById(R.id.rideInformationText).setVisibility(View.INVISIBLE);

            requestCancelled();
        } else if (value.equalsIgnoreCase("heatmap_data")) {
            String data = extras.getString("data");
            updateHeatMap(data);
        } else if (value.equalsIgnoreCase("finishHeatmap")) {
            finishHeatmap();
        } else if (value.equalsIgnoreCase("send_message")) {
            // send_message stores the incoming line as remote and updates the unread count. While
            // the activity is finishing, this means badges and a sound. Otherwise the count rises
            // only while the chat dialog is closed, since an open dialog shows the message
            // directly.
            String data = extras.getString("data");
            Log.e("TAG", "recieved msg:" + data);
            MyApplication.mResponseArray
                            .add(((MainHomeActivity) mActivity)
                                            .getDateCurrentTimeZone(System
                                                            .currentTimeMillis())
                                            + " "
                                            + value + "-> " + data);
            ((MainHomeActivity) mActivity).saveDataToCSVFile();
            addMessage(data, true);

            if (mActivity.isFinishing()) {
                saveMessageCount(true);
                int messageCount = mPreferences.getInt("unread", 0);
                messageCount++;
                SharedPreferences.Editor sp = mPreferences
                                .edit();
                sp.putInt("unread", messageCount);
                sp.apply();

                if (messageCount > 0) {
                    playSound(R.raw.chat_new, 1, true);
                    mRootView.findViewById(R.id.chatCount).setVisibility(View.VISIBLE);
                    ((TextView) mRootView.findViewById(R.id.chatCount)).setText(messageCount + "");

                    mRootView.findViewById(R.id.chatCount1).setVisibility(View.VISIBLE);
                    ((TextView) mRootView.findViewById(R.id.chatCount1)).setText(messageCount + "");
                }
            } else {
                saveMessageCount(false);
                if (mChatDialog == null || (mChatDialog != null && !mChatDialog.isShowing())) {
                    int messageCount = mPreferences.getInt("unread", 0);
                    messageCount++;
                    ii = messageCount;
                    ((SlidingMenuFragment) ((BaseActivity) getActivity()).mFrag)
                                    .setiticou(ii);
                    SharedPreferences.Editor sp = mPreferences
                                    .edit();
                    sp.putInt("unread", messageCount);
                    sp.apply();
                    if (messageCount > 0) {
                        TextView chatCountTextView = (TextView) mRootView
                                        .findViewById(R.id.chatCount);
                        chatCountTextView
                                        .setVisibility(View.VISIBLE);
                        chatCountTextView.setText(messageCount + "");
                        chatCountTextView = (TextView) mRootView
                                        .findViewById(R.id.chatCount1);
                        chatCountTextView
                                        .setVisibility(View.VISIBLE);
                        chatCountTextView.setText(messageCount + "");
                    }
                }
            }
        } else if (value.equalsIgnoreCase("state_report")) {
            String data = extras.getString("data");
            // A state report is replayed only while a ride is marked in progress.
            if (mPreferences.getBoolean(Utils.RIDE_IN_PROGESS, false))
                recoverState(data);
        } else if (value.equalsIgnoreCase("emergency_cancel")) {
            // emergency_cancel clears the saved ride state, and emergencyCancel then resets the
            // screen. The detail views are hidden both before and after that call.
            dstat = 1;
            global.stat = 0;
            MyApplication.mResponseArray
                            .add(((MainHomeActivity) mActivity)
                                            .getDateCurrentTimeZone(System
                                                            .currentTimeMillis())
                                            + " "
                                            + value);
            ((MainHomeActivity) mActivity).saveDataToCSVFile();
            mPreferences.edit().putInt(Utils.RIDE_PHASE, PHASE_IDLE).commit();
            mPreferences.edit().remove(Utils.REQUEST_RIDE_DATA)
                            .commit();
            mPreferences.edit().putBoolean(Utils.RIDE_IN_PROGESS, false).commit();

            mRootView.findViewById(R.id.header_rrt).setVisibility(View.INVISIBLE);
            mRootView.findViewById(R.id.rideInformationTextt).setVisibility(View.INVISIBLE);

            mRootView.findViewById(R.id.header_rr).setVisibility(View.INVISIBLE);
            mRootView.findViewById(R.id.pickuploc).setVisibility(View.INVISIBLE);
            mRootView.findViewById(R.id.rideInformationText).setVisibility(View.INVISIBLE);

            String data = extras.getString("data");
            emergencyCancel(data);

            mRootView.findViewById(R.id.header_rr).setVisibility(View.INVISIBLE);
            mRootView.findViewById(R.id.pickuploc).setVisibility(View.INVISIBLE);
            mRootView.findViewById(R.id.rideInformationText).setVisibility(View.INVISIBLE);
            mRootView.findViewById(R.id.header_rrt).setVisibility(View.INVISIBLE);
            mRootView.findViewById(R.id.rideInformationTextt).setVisibility(View.INVISIBLE);

        } else if (value.equalsIgnoreCase("workorder_set_workorder")) {
            final String data = extras.getString("data");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        List<LatLng> latlngs = new ArrayList<LatLng>();
                        String[] lines = data.split("\\r?\\n");
                        for (int i = 0; i < lines.length; i++) {
                            String[] coords = lines[i].split("\\s");
                            latlngs.add(new LatLng(Double.parseDouble(coords[0]),
                                            Double.parseDouble(coords[1])));
                        }
                        final RouteManager.Route r = new RouteManager.Route(
                                        latlngs);
                        Log.v("Workorder", "YO");
                        Log.v("Workorder", data);
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                newRoute(r);
                            }
                        });

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        } else if (value.equalsIgnoreCase("start_waiting_for_ride")) {
            startWaitingForRide();
        } else if (value.equalsIgnoreCase("movable")) {
            // Missing extras read as 0.0.
            final double latitude = extras.getDouble("latitude");
            final double longitude = extras.getDouble("longitude");
            update(latitude, longitude);
        } else if (value.equalsIgnoreCase("ride_accepted")) {
            global.isseron = true;
            MyApplication.mResponseArray
                            .add(((MainHomeActivity) mActivity)
                                            .getDateCurrentTimeZone(System
                                                            .currentTimeMillis())
                                            + " "
                                            + value);
            ((MainHomeActivity) mActivity).saveDataToCSVFile();
            // ride_accepted only marks the ride in progress, which later allows a state_report to
            // replay it.
            mPreferences.edit().putBoolean(Utils.RIDE_IN_PROGESS, true).commit();
        } else if (value.equalsIgnoreCase("ride_rejected")) {
            // ride_rejected clears the saved ride state and hides the detail views.
            dstat = 1;
            global.stat = 0;
            MyApplication.mResponseArray
                            .add(((MainHomeActivity) mActivity)
                                            .getDateCurrentTimeZone(System
                                                            .currentTimeMillis())
                                            + " "
                                            + value);
            ((MainHomeActivity) mActivity).saveDataToCSVFile();
            mPreferences.edit().putInt(Utils.RIDE_PHASE, PHASE_IDLE).commit();
            mPreferences.edit().putInt(Utils.RIDE_PHASE, PHASE_IDLE).commit();
            mPreferences.edit().remove(Utils.REQUEST_RIDE_DATA)
                            .commit();
            mPreferences.edit().putBoolean(Utils.RIDE_IN_PROGESS, false).commit();

            mRootView.findViewById(R.id.header_rr).setVisibility(View.INVISIBLE);
            mRootView.findViewById(R.id.pickuploc).setVisibility(View.INVISIBLE);
            mRootView.findViewById(R.id.rideInformationText).setVisibility(View.INVISIBLE);
            mRootView.findViewById(R.id.header_rrt).setVisibility(View.INVISIBLE);
            mRootView.findViewById(R.id.rideInformationTextt).setVisibility(View.INVISIBLE);
        } else if (value.equalsIgnoreCase("chat_menu")) {
            try {
                // chat_menu opens the chat dialog by simulating a tap on chatBt1.
                mRootView.findViewById(R.id.chatBt1).performClick();
            } catch (Exception e2) {
            }
        } else if (value.equalsIgnoreCase("timer_value")) {
            ((TextView) mRootView.findViewById(R.id.currentDutyTime)).setText(""
                            + extras.getString("timer_value"));

            // before the first fix there is no position to show
            if (LocationHandler.getLastBestLocation() != null) {
                tvlatval.setText(String.valueOf(LocationHandler
                                .getLastBestLocation().getLatitude()));
                tvlogval.setText(String.valueOf(LocationHandler
                                .getLastBestLocation().getLongitude()));
            }

            // On each tick, a pending dstat hides the ride detail views once and clears the flag.
            if (dstat == 1) {
                mRootView.findViewById(R.id.header_rr).setVisibility(View.INVISIBLE);
                mRootView.findViewById(R.id.pickuploc).setVisibility(View.INVISIBLE);
                mRootView.findViewById(R.id.rideInformationText).setVisibility(View.INVISIBLE);
                mRootView.findViewById(R.id.header_rrt).setVisibility(View.INVISIBLE);
                dstat = 0;
                mRootView.findViewById(R.id.rideInformationTextt).setVisibility(View.INVISIBLE);
            }
            // A connected network shows the cnt drawable and green text. Losing the network sets
            // temp, so the first connected tick afterwards triggers the on/off click once.
            if (isNetworkAvailable()) {
                mRootView.findViewById(R.id.imvcd)
                                .setBackgroundResource(R.drawable.cnt);
                ((TextView) mRootView.findViewById(R.id.tvconstat))
                                .setText("Connected");
                ((TextView) mRootView.findViewById(R.id.tvconstat))
                                .setTextColor(Color.parseColor("#006400"));
                if (temp == 1) {
                    MainHomeActivity homeActivity = new MainHomeActivity();
                    homeActivity.onOffbtnClick = 1;
                    homeActivity.onOffButtonClick();
                    temp = 0;
                }
            } else {
                mRootView.findViewById(R.id.imvcd)
                                .setBackgroundResource(R.drawable.dic);
                ((TextView) mRootView.findViewById(R.id.tvconstat))
                                .setText("Disconnected");
                ((TextView) mRootView.findViewById(R.id.tvconstat))
                                .setTextColor(Color.RED);
                temp = 1;
            }
        }
    }

    /**
     * Only the first entry sends anything. Selecting position 0 sends quick key 0 through the
     * sender and stores it as a local message; other positions do nothing.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
                    long id) {
        if (position == 0) {
            String txt = mQuickKeysArray[position];

            if (!(txt.trim().length() == 0)) {
                if (((MainHomeActivity) mActivity).getmBoundService() != null) {
                    if (((MainHomeActivity) mActivity).getmBoundService()
                                    .getSend(mActivity) != null) {
                        ((MainHomeActivity) mActivity).getmBoundService()
                                        .getSend(mActivity).sendMessage(txt);
                        addMessage(txt, false);

                    }

                }
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {

    }

    /**
     * Public way to open the chat dialog. It is set up like the chat button clicks, except that
     * the keyboard is not hidden.
     */
    public void chatload() {
        mQuickKeysArray = getResources().getStringArray(
                        R.array.quick_keys_array);
        mChatDialog = new Dialog(mActivity,
                        android.R.style.Theme_Black_NoTitleBar);
        mChatDialog.setContentView(R.layout.layout_chat);
        mChatDialog.setCanceledOnTouchOutside(false);

        mChatDialog
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface arg0) {
                                mChatDialog.dismiss();
                            }
                        });

        mChatDialog
                        .setOnShowListener(new DialogInterface.OnShowListener() {
                            @Override
                            public void onShow(DialogInterface arg0) {
                                mRootView
                                                .findViewById(R.id.chatCount)
                                                .setVisibility(View.GONE);
                                ((TextView) mRootView
                                                .findViewById(R.id.chatCount))
                                                .setText("0");

                                mRootView
                                                .findViewById(R.id.chatCount1)
                                                .setVisibility(View.GONE);
                                ((TextView) mRootView
                                                .findViewById(R.id.chatCount1))
                                                .setText("0");

                                SharedPreferences.Editor sp = mPreferences
                                                .edit();
                                sp.putInt("unread", 0);
                                sp.apply();

                                Typeface tf = Typeface
                                                .createFromAsset(
                                                                mActivity.getAssets(),
                                                                getString(R.string.font));

                                ((EditText) mChatDialog
                                                .findViewById(R.id.chatMsgInput))
                                                .setTypeface(tf);

                                mChatDialog
                                                .findViewById(R.id.chatSendBt)
                                                .setOnClickListener(
                                                                SlidingDetailsFragment.this);

                                mChatDialog
                                                .findViewById(R.id.btnqkeys)
                                                .setOnClickListener(
                                                                SlidingDetailsFragment.this);

                                mChatListView = (ListView) mChatDialog
                                                .findViewById(R.id.chatListView);
                                mChatListView
                                                .setAdapter(mChatListAdapter);
                                scrollMyListViewToBottom(mChatListView,
                                                mChatListAdapter);
                            }
                        });
        mChatDialog.show();
    }

    /**
     * True only when an active network exists and reports itself connected; no active network
     * gives false.
     */
    private boolean isNetworkAvailable() {

        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity()
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager
                        .getActiveNetworkInfo();

        return activeNetworkInfo != null && activeNetworkInfo.isConnected();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Stops polling, then resets views and chat before the superclass tears down.
     */
    @Override
    public void onDestroy() {
        stoptimertask(null);
        resetScreen();
        initView();
        super.onDestroy();
    }

    /**
     * Returns the shared static view to its main layout before it is released.
     */
    @Override
    public void onDestroyView() {
        resetScreen();
        initView();
        super.onDestroyView();
    }

    /**
     * Cancels and at once restarts the itinerary timer, so polling continues while the fragment is
     * stopped. A first poll runs right away because the delay is 0.
     */
    @Override
    public void onStop() {
        stoptimertask(null);
        startTimer();
        resetScreen();
        initView();
        super.onStop();
    }

    // Hide keyboard
    public static void closeKeyboard(Context c, IBinder windowToken) {
        // Hides the soft keyboard for the window identified by the token.
        InputMethodManager mgr = (InputMethodManager) c
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.hideSoftInputFromWindow(windowToken, 0);
    }

    /**
     * Schedules the itinerary poll with no initial delay, and only when global.unm holds a
     * username. The new timer replaces any earlier one in the field.
     */
    public void startTimer() {
        if (!global.unm.equals("")) {
            // set a new Timer
            timer = new Timer();

            // initialize the TimerTask's job
            initializeTimerTask();

            // schedule the timer, to run every 50 seconds
            timer.schedule(timerTask, 0, 50000);
        }
    }

    /**
     * Stops the itinerary polling timer.
     */
    public void stoptimertask(View v) {
        // stop the timer, if it's not already null
        if (timer != null) {
            // cancel stops future runs, but a poll already posted to the handler still runs.
            // Setting the field to null lets later calls tell that no timer is active.
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Each run posts one poll to handler. The poll POSTs the username as a form field to the
     * dispatch itinerary script on the host saved under Utils.SERVER_IP and decodes gzip when the
     * response says so. It then parses the products array into rows and compares the row count
     * with the stored totalIti to update the badge, notify and open the popup.
     */
    public void initializeTimerTask() {

        timerTask = new TimerTask() {
            public void run() {
                // poll the itinerary list on the main thread
                handler.post(new Runnable() {
                    public void run() {

                        JSONObject jObj = new JSONObject();
                        HttpClient client;
                        try {
                            client = new DefaultHttpClient();
                            HttpPost post = new HttpPost(
                                            "http://" + mPreferences.getString(Utils.SERVER_IP, "") + "/dispatch/data/wsitin.php");
                            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                            nameValuePairs.add(new BasicNameValuePair("username",
                                            global.unm));
                            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
                                            nameValuePairs, "UTF-8");
                            post.setEntity(entity);
                            HttpResponse response = client.execute(post);
                            HttpEntity responseEntity = response.getEntity();
                            // A response without an entity is ignored.
                            if (responseEntity != null) {
                                InputStream instream = responseEntity.getContent();
                                Header contentEncoding = response
                                                .getFirstHeader("Content-Encoding");
                                // The body is read through GZIPInputStream only when
                                // Content-Encoding is gzip.
                                if (contentEncoding != null
                                                && contentEncoding.getValue()
                                                .equalsIgnoreCase(
                                                                "gzip")) {
                                    instream = new GZIPInputStream(
                                                    instream);
                                }
                                String resultString = convertStreamToString(instream);
                                instream.close();
                                ArrayList<ite> ord = new ArrayList<ite>();
                                try {
                                    JSONObject jparobj = new JSONObject(resultString);
                                    JSONArray products = jparobj
                                                    .getJSONArray("products");
                                    // Rows parsed before a JSON error stay in ord, so the count
                                    // can be partial.
                                    if (products.length() > 0) {
                                        JSONObject child = null;
                                        ite t1 = null;
                                        for (int i = 0; i < products
                                                        .length(); i++) {
                                            child = products
                                                            .getJSONObject(i);
                                            t1 = new ite();
                                            t1.sClientName(child
                                                            .getString("ClientName"));
                                            t1.sClientPhone(child
                                                            .getString("ClientPhone"));
                                            t1.sDate(child.getString("DATE"));
                                            t1.sTime(child.getString("TIME"));
                                            t1.sPickupAddress(child
                                                            .getString("PickupAddress"));
                                            t1.sDroppOffAddress(child
                                                            .getString("DroppOffAddress"));
                                            t1.sNotes(child.getString("Notes"));
                                            t1.sIsPro(child.getString("IsProcessed"));
                                            ord.add(t1);

                                        }
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                int count = ord.size();

                                prefs = getActivity()
                                                .getSharedPreferences(
                                                                MY_PREFS_NAME,
                                                                Context.MODE_PRIVATE);

                                int savedItiCount = prefs.getInt("totalIti", 0);

                                // With a saved total of 0, the new count is stored, the badge
                                // shows 1 and a notification posts; while the count stays 0, this
                                // repeats on every poll. With a saved total above the new count (5
                                // saved, 3 fetched), the smaller count is stored and the badge
                                // shows 1. Because global.ititcou was just set to that count, the
                                // notification and popup always follow. A count at or above a
                                // non-zero total changes nothing (3 saved, 5 fetched).
                                if (savedItiCount == 0) {
                                    if (savedItiCount == 0) {
                                        editor.putInt("totalIti", count);
                                        editor.commit();
                                        iti = count;
                                        global.ititcou = iti;
                                        ((SlidingMenuFragment) ((BaseActivity) getActivity()).mFrag)
                                                        .setiticou(1);
                                        mRootView.findViewById(
                                                        R.id.itCount)
                                                        .setVisibility(
                                                                        View.VISIBLE);
                                        showNotification(R.string.iti_request_pending);
                                        ((TextView) mRootView
                                                        .findViewById(R.id.itCount))
                                                        .setText("1");
                                    }
                                } else if (savedItiCount > count) {
                                    try {
                                        editor.putInt("totalIti", count);
                                        editor.commit();
                                        global.ititcou = count;
                                        ((SlidingMenuFragment) ((BaseActivity) getActivity()).mFrag)
                                                        .setiticou(1);
                                        mRootView.findViewById(
                                                        R.id.itCount)
                                                        .setVisibility(
                                                                        View.VISIBLE);
                                        ((TextView) mRootView
                                                        .findViewById(R.id.itCount))
                                                        .setText("1");

                                        if (savedItiCount > global.ititcou) {
                                            showNotification(R.string.iti_request_pending);

                                            Intent popupIntent = new Intent(
                                                            global.cont,
                                                            NotificationDialogActivity.class
                                            );

                                            // The popup activity receives from 19 and is brought
                                            // to the front in a new task.
                                            popupIntent.putExtra("from", 19);
                                            popupIntent.setAction(Intent.ACTION_VIEW);
                                            popupIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            popupIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                                            popupIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            startActivity(popupIntent);
                                        }
                                    } catch (Exception e) {

                                    }

                                }

                            }

                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        } catch (ClientProtocolException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            // Any other failure, such as a missing JSON field or a detached
                            // fragment, is only logged.
                            Log.e("TAG", "itinerary poll -- " + e);

                        }
                    }
                });
            }
        };
    }

    /**
     * Reads the stream line by line in the default charset, ends every line with a newline, and
     * closes the stream. An I/O error returns what was read so far.
     */
    private static String convertStreamToString(InputStream is) {

        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();

        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

}
