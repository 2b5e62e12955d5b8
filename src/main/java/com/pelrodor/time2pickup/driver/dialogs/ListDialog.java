package com.pelrodor.time2pickup.driver.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.pelrodor.time2pickup.driver.R;

import java.util.ArrayList;
import java.util.List;

public class ListDialog extends DialogFragment {
    /**
     * Static and shared, so fill it before showing. Items are copied into an array when the dialog
     * is built, and later changes do not appear.
     */
    public static List<String> Cabs=new ArrayList<String>();

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Select Cab:")
                .setItems(Cabs.toArray(new String[Cabs.size()]), new DialogInterface.OnClickListener() {
                    // which indexes Cabs as it was at build time.
                    public void onClick(DialogInterface dialog, int which) {
                        // The 'which' argument contains the index position
                        // of the selected item
                        if (Cabs.get(which).equals(getString(R.string.empty))) {
                        }
                    }
                });
        // Create the AlertDialog object and return it
        return builder.create();
    }
}
