/*
 * Launches the app as the launcher does, checks that the server-address dialog is showing with its
 * address field hidden, and prints the dialog's state to standard output.
 */
package com.pelrodor.time2pickup.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;

/**
 * Starts the app as the launcher icon does and prints what the screen shows: the server-address
 * dialog. README's start command runs this.
 */
public class StartTest extends AppHost {

    @Test
    public void launcherShowsTheServerAddressDialog() {
        launch();
        // assertNotNull fails the test if no dialog holding the address_ip field is found.
        Dialog ip = dialogWith(R.id.address_ip);
        assertNotNull(ip);
        assertTrue(ip.isShowing());
        // These printed lines only describe the dialog for whoever reads the run's output; they
        // assert nothing.
        System.out.println("Screen: " + activity.getString(R.string.app_name) + " - server address dialog");
        System.out.println("  logo (tap three times to show the address field)");
        System.out.println("  address field shown: " + (ip.findViewById(R.id.layoutIp).getVisibility() == View.VISIBLE)
                + ", text: \"" + ((EditText) ip.findViewById(R.id.address_ip)).getText() + "\"");
        System.out.println("  button: " + ((Button) ip.findViewById(R.id.nextButton)).getText());
        // The address field's layout starts out GONE.
        assertEquals(View.GONE, ip.findViewById(R.id.layoutIp).getVisibility());
    }
}
