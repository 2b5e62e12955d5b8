/*
 * Hosts pieces that no menu opens, the way a caller would: a MapFragment placed into the content
 * frame, a ListDialog shown over the static Cabs list, and a QuickKeysAdapter checked against its
 * string array. launch() gives each test an activity to act as host and context.
 */
package com.pelrodor.time2pickup.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrodor.time2pickup.driver.dialogs.ListDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Job 24: the pieces no screen opens, each hosted as a caller would host it. */
public class PiecesTest extends AppHost {

    @Test
    public void mapFragmentReturnShowsTheClosedScreen() {
        launch();
        MapFragment map = new MapFragment();
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, map, "map").commit();
        waitFor(() -> map.getView() != null);
        TextView ret = (TextView) map.getView().findViewById(R.id.routeMe1);
        assertEquals("Return", ret.getText().toString());
        assertEquals(View.VISIBLE, ret.getVisibility());
        // The chat icon stays hidden until Return is tapped, which shows it and hides the map
        // layout.
        assertEquals(View.GONE, map.getView().findViewById(R.id.chatIconLayout).getVisibility());
        ret.performClick();
        assertEquals(View.VISIBLE, map.getView().findViewById(R.id.chatIconLayout).getVisibility());
        assertEquals(View.GONE, map.getView().findViewById(R.id.layoutMap).getVisibility());
    }

    @Test
    public void listDialogListsTheCabs() {
        launch();
        // Cabs is static and filled before show(), so the dialog's list is built from these
        // entries.
        ListDialog.Cabs.add("Cab 12");
        ListDialog.Cabs.add("Cab 31");
        new ListDialog().show(activity.getFragmentManager(), "cabs");
        // The dialog is found as the latest one shown, so it must be an AlertDialog that is
        // showing.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Select Cab:", shadowOf(dialog).getTitle().toString());
        ListView list = dialog.getListView();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Cab 12", list.getAdapter().getItem(0));
        assertEquals("Cab 31", list.getAdapter().getItem(1));
    }

    @Test
    public void quickKeysAdapterFillsOneRowPerEntry() {
        launch();
        QuickKeysAdapter adapter = new QuickKeysAdapter(activity);
        String[] keys = activity.getResources().getStringArray(R.array.quick_keys_array1);
        assertEquals(keys.length, adapter.getCount());
        ListView parent = new ListView(activity);
        View row = adapter.getView(0, null, parent);
        assertEquals(keys[0], ((TextView) row.findViewById(R.id.textview)).getText().toString());
        // Handing the row back as convertView must return that same View, refilled with the last
        // entry, even under another parent.
        assertSame(row, adapter.getView(keys.length - 1, row, new FrameLayout(activity)));
        assertEquals(keys[keys.length - 1], ((TextView) row.findViewById(R.id.textview)).getText().toString());
    }
}
