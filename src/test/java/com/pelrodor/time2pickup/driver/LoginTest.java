/*
 * Covers the server-address dialog and the login dialog: connecting to HOST or to an address with
 * no server, and logging in with good, wrong, suspended or unusual credentials. It then checks
 * what follows in views, toasts, preferences, the on-duty notification and registered receivers.
 * Dialogs are found through dialogWith by a layout id they contain, and results the app produces
 * after its network calls are awaited with waitFor.
 */
package com.pelrodor.time2pickup.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1 and 2: server setup and log in, against the dispatch stand-in. */
public class LoginTest extends AppHost {

    @Test
    public void serverDialogConnectsAndOpensTheLoginDialog() {
        launch();
        Dialog ip = dialogWith(R.id.address_ip);
        // Two taps on the logo hide the address fields; connect(HOST) is then expected to show
        // them again, open the login dialog and save HOST as server_ip.
        ip.findViewById(R.id.logo).performClick();
        ip.findViewById(R.id.logo).performClick();
        assertEquals(View.GONE, ip.findViewById(R.id.layoutIp).getVisibility());
        connect(HOST);
        assertEquals(View.VISIBLE, ip.findViewById(R.id.layoutIp).getVisibility());
        waitFor(() -> dialogWith(R.id.loginLayout) != null && dialogWith(R.id.loginLayout).isShowing());
        assertEquals(HOST, activity.getPreferences().getString("server_ip", ""));
    }

    @Test
    public void addressWhereNothingListensShowsConnectionLost() {
        server.stop();
        launch();
        connect(HOST);
        waitFor(() -> "Connection lost".equals(ShadowToast.getTextOfLatestToast()));
        // Passes when the login dialog was never made or is hidden, and fails only when it is
        // showing.
        assertNull(dialogWith(R.id.loginLayout) == null ? null : (dialogWith(R.id.loginLayout).isShowing() ? "shown" : null));
    }

    @Test
    public void openingAgainAfterBackingOutOfTheServerDialogLogsIn() {
        launch();
        connect("127.0.0.3");
        waitFor(() -> "Connection lost".equals(ShadowToast.getTextOfLatestToast()));
        // Backing out of the address dialog after a failed address finishes the activity;
        // destroying it and launching again must still reach home.
        dialogWith(R.id.address_ip).onBackPressed();
        idle();
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        launch();
        logInToHome();
    }

    @Test
    public void logInGoesOnDutyOnTheHomeScreen() throws Exception {
        launch();
        logInToHome();
        assertEquals("driver1|secret", server.awaitEvent(2, 5000).text());
        assertFalse(dialogWith(R.id.loginLayout).isShowing());
        // TCPService is looked up in AppHost's running map by class name; its last foreground
        // notification must carry the on-duty title and text.
        Notification onDuty = shadowOf(running.get(TCPService.class.getName())).getLastForegroundNotification();
        assertNotNull(onDuty);
        assertEquals("On duty", shadowOf(onDuty).getContentTitle().toString());
        assertEquals("You're on duty - " + activity.getString(R.string.app_name), shadowOf(onDuty).getContentText().toString());
    }

    @Test
    public void wrongPasswordIsToldAndTheDialogStays() throws Exception {
        launch();
        logIn("driver1", "wrong");
        waitFor(() -> "Wrong login or password".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dialogWith(R.id.loginLayout).isShowing());
        assertNull(home());
    }

    @Test
    public void suspendedDriverSeesTheNoPaymentText() {
        launch();
        logIn("unpaid1", "secret");
        Dialog login = dialogWith(R.id.loginLayout);
        waitFor(() -> login.findViewById(R.id.suspensionLayout).getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.no_payment_msg),
                ((TextView) login.findViewById(R.id.suspension)).getText().toString());
        assertEquals(View.GONE, login.findViewById(R.id.loginLayout).getVisibility());
    }

    @Test
    public void secondTryAtTheServerAddressLeavesOneReceiver() {
        launch();
        connect("127.0.0.3");
        waitFor(() -> "Connection lost".equals(ShadowToast.getTextOfLatestToast()));
        BroadcastReceiver first = MyApplication.MyBroadcastReceiver;
        connect(HOST);
        // A second connect must put a new, registered receiver in
        // MyApplication.MyBroadcastReceiver, and only one receiver may remain for login_notify, so
        // the first one was unregistered.
        waitFor(() -> MyApplication.MyBroadcastReceiver != first && registered(MyApplication.MyBroadcastReceiver));
        waitFor(() -> dialogWith(R.id.loginLayout) != null && dialogWith(R.id.loginLayout).isShowing());
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(w -> w.intentFilter.hasAction("login_notify")).count());
    }

    @Test
    public void passwordWithAmpersandAndHashLogsIn() {
        launch();
        // Reaching home needs the server to accept the login, so & and # must reach it unaltered.
        logIn("driver2", "pass&word#1");
        waitFor(() -> home() != null && home().getView() != null);
    }

    @Test
    public void driverStatusOutOfReachIsToldAsTryAgain() {
        launch();
        connect(HOST);
        waitFor(() -> dialogWith(R.id.loginLayout) != null && dialogWith(R.id.loginLayout).isShowing());
        // server_ip is changed to HOST with port 9 only after the login dialog is open, so the
        // later driver-status request goes there. The test expects try_again, the dialog still
        // showing and no home screen.
        activity.getPreferences().edit().putString("server_ip", HOST + ":9").commit();
        Dialog login = dialogWith(R.id.loginLayout);
        ((EditText) login.findViewById(R.id.username)).setText("driver1");
        ((EditText) login.findViewById(R.id.password)).setText("secret");
        login.findViewById(R.id.nextButton).performClick();
        waitFor(() -> activity.getString(R.string.try_again).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(login.isShowing());
        assertNull(home());
    }
}
