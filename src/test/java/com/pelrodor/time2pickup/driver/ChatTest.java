/*
 * Drives the chat through the UI against the local dispatch server that AppHost starts, after
 * launching and logging in as driver1. Chats are opened from the home screen's chat buttons or the
 * Chat menu, and messages are typed or picked from quick keys. Each result is checked three ways:
 * as rendered adapter rows, as driver1's rows in ChatTableImpl, and as code-12 events the server
 * received. Dispatcher messages are pushed with server.send(10, ...) and checked for storage, a
 * notification, the unread badges and live listing in an open chat.
 */
package com.pelrodor.time2pickup.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrodor.time2pickup.driver.database.ChatTableImpl;
import com.pelrodor.time2pickup.driver.model.Chat;


import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Jobs 9 and 16: chat with the dispatcher, and the Chat menu, against the stand-in. */
public class ChatTest extends AppHost {

    /** The chat dialog while it shows, or null. */
    private Dialog chat() {
        // Returns null while the dialog exists but is hidden, so waitFor(() -> chat() != null)
        // waits until it is on screen.
        Dialog d = dialogWith(R.id.chatMsgInput);
        return d != null && d.isShowing() ? d : null;
    }

    /** The listed messages, each as "text|time label". */
    private List<String> rows() {
        // Rows are built through the adapter, not read from the ListView's children, so every item
        // is read whether or not the list has drawn it.
        ListView list = (ListView) chat().findViewById(R.id.chatListView);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Only the first word of the time label is kept, the sender, so "Dispatcher 10:15"
            // becomes "Dispatcher" and the clock time, which depends on the time zone, is never
            // compared.
            rows.add(((TextView) row.findViewById(R.id.left_textMsg)).getText() + "|"
                    + ((TextView) row.findViewById(R.id.left_time)).getText().toString().split(" ")[0]);
        }
        return rows;
    }

    private String count(int id) {
        TextView count = (TextView) home().getView().findViewById(id);
        // An invisible badge reads "hidden", so a test can tell it apart from one showing a
        // number.
        return count.getVisibility() == View.VISIBLE ? count.getText().toString() : "hidden";
    }

    private List<String> stored() {
        List<String> rows = new ArrayList<String>();
        // Reads driver1's rows straight from the database and pairs each message with its
        // from_dispatcher flag, 1 or 0.
        for (Object o : new ChatTableImpl(RuntimeEnvironment.getApplication()).getAll("driver1")) {
            rows.add(((Chat) o).getMessage() + "|" + ((Chat) o).isFrom_dispatcher());
        }
        return rows;
    }

    private void send(String text) {
        ((EditText) chat().findViewById(R.id.chatMsgInput)).setText(text);
        chat().findViewById(R.id.chatSendBt).performClick();
    }

    @Test
    public void chatButtonListsThisDriversMessagesAndSendsTypedOnes() throws Exception {
        // One old dispatcher message is seeded for each of two drivers before launch, so the
        // listing must filter by the logged-in user; the timestamp "0" parses as a number.
        ChatTableImpl table = new ChatTableImpl(RuntimeEnvironment.getApplication());
        for (String user : new String[] {"driver1", "driver2"}) {
            Chat old = new Chat();
            old.setUser_email(user);
            old.setMessage("Earlier for " + user);
            old.setFrom_dispatcher(1);
            old.setTimestamp("0");
            table.insert(old);
        }
        launch();
        logInToHome();
        home().getView().findViewById(R.id.btncht).performClick();
        waitFor(() -> chat() != null);
        // Only driver1's row shows, labelled Dispatcher.
        assertEquals(List.of("Earlier for driver1|Dispatcher"), rows());

        // Blank input sends nothing: no code-12 event reaches the server within 500 ms.
        send("   ");
        assertNull(server.awaitEvent(12, 500));
        send("Running late");
        assertEquals("Running late", server.awaitEvent(12, 5000).text());
        // A sent message clears the input, is listed after the older row as the driver's own,
        // labelled Me, and is stored with flag 0.
        assertEquals("", ((EditText) chat().findViewById(R.id.chatMsgInput)).getText().toString());
        assertEquals(List.of("Earlier for driver1|Dispatcher", "Running late|Me"), rows());
        assertEquals(List.of("Earlier for driver1|1", "Running late|0"), stored());
        // A message longer than the one length byte counts is cut to fit, and the next one follows whole.
        send("x".repeat(300));
        assertEquals("x".repeat(254), server.awaitEvent(12, 5000).text());
        send("On my way");
        assertEquals("On my way", server.awaitEvent(12, 5000).text());
    }

    @Test
    public void quickKeySendsItsTextAndCloses() throws Exception {
        launch();
        logInToHome();
        // chatBt1 is another way into the same chat dialog from the home screen.
        home().getView().findViewById(R.id.chatBt1).performClick();
        waitFor(() -> chat() != null);
        // btnqkeys reveals the llbotview panel of quick keys.
        chat().findViewById(R.id.btnqkeys).performClick();
        View keys = chat().findViewById(R.id.llbotview);
        assertEquals(View.VISIBLE, keys.getVisibility());
        keys.findViewById(R.id.btn104).performClick();
        // btn104 sends the entry at index 2 of quick_keys_array, read from the resources so the
        // check follows the text.
        String[] quick = activity.getResources().getStringArray(R.array.quick_keys_array);
        assertEquals(quick[2], server.awaitEvent(12, 5000).text());
        // Sending a quick key hides the panel again and lists the text as the driver's own row.
        assertEquals(View.GONE, keys.getVisibility());
        assertEquals(List.of(quick[2] + "|Me"), rows());
    }

    @Test
    public void dispatcherMessageIsStoredNotifiedAndCountedUntilTheChatOpens() throws Exception {
        launch();
        logInToHome();
        // Each code-10 message from the server raises the chatCount badge by one.
        server.send(10, "Pick up at gate B");
        waitFor(() -> count(R.id.chatCount).equals("1"));
        server.send(10, "Then Sants");
        waitFor(() -> count(R.id.chatCount).equals("2"));
        // The second badge, chatCount1, shows the same count.
        assertEquals("2", count(R.id.chatCount1));
        assertEquals(List.of("Pick up at gate B|1", "Then Sants|1"), stored());
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification with id 2 carries the new_message text.
        Notification note = shadowOf(nm).getNotification(2);
        assertEquals(activity.getString(R.string.new_message), shadowOf(note).getContentText().toString());

        // Opening the chat through chatBt2 sets the unread preference to 0 and hides both badges.
        home().getView().findViewById(R.id.chatBt2).performClick();
        waitFor(() -> chat() != null);
        assertEquals("hidden", count(R.id.chatCount));
        assertEquals("hidden", count(R.id.chatCount1));
        assertEquals(0, activity.getPreferences().getInt("unread", -1));
        // While the chat is open, a new message is listed at once and leaves unread at 0 and the
        // badge hidden.
        server.send(10, "Gate C now");
        waitFor(() -> rows().size() == 3);
        assertEquals("Gate C now|Dispatcher", rows().get(2));
        assertEquals(0, activity.getPreferences().getInt("unread", -1));
        assertEquals("hidden", count(R.id.chatCount));
    }

    @Test
    public void chatMenuOpensTheHomeScreenWithTheChatOpen() throws Exception {
        launch();
        logInToHome();
        server.send(10, "Call me");
        waitFor(() -> count(R.id.chatCount).equals("1"));
        // The Chat menu item shows ChatFragment, whose onViewCreated opens the chat, so the test
        // waits for both the fragment type and the dialog.
        activity.findViewById(R.id.chatMenu).performClick();
        waitFor(() -> home() instanceof ChatFragment && chat() != null);
        assertEquals(List.of("Call me|Dispatcher"), rows());
        // Opening through the menu clears the badge, as the home screen's buttons do.
        assertEquals("hidden", count(R.id.chatCount));
        // The menu item's own label is the chat_menu string.
        assertEquals(activity.getString(R.string.chat_menu),
                ((TextView) activity.findViewById(R.id.chatMenu)).getText().toString());
    }
}
