/*
 * Tests the chat screen against the PubSub stub. The patient opens chat from the options tab, and
 * the test plays the doctor by subscribing to the same channel and recording every join, leave and
 * message in heard. The presence line, message list and send button are checked as the doctor
 * joins, posts, receives and leaves. The @After hook unsubscribes the doctor and destroys the
 * activity so neither outlives the test.
 */
package com.zaldabex.activities.chatprocess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pubsub.stub.PubSub;
import com.zaldabex.AppHarness;
import com.zaldabex.R;
import com.zaldabex.activities.navDrawer.OptionActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class ChatListActivityTest extends AppHarness {

    private ActivityController<ChatListActivity> chat;
    /**
     * Null until doctorJoins runs, and set back to null when a test unsubscribes it, so the hook
     * does not unsubscribe twice.
     */
    private PubSub.Subscription doctor;
    /** What the doctor's side hears: "join:id", "leave:id", "message:sender:text". */
    private final List<String> heard = new ArrayList<>();

    @After
    public void leaveTheChannel() {
        if (doctor != null) doctor.unsubscribe();
        if (chat != null) chat.destroy();
    }

    /** Signs in, taps Chat on the options tab and waits for the channel to connect. */
    private ChatListActivity openChat() throws Exception {
        signIn();
        launch(OptionActivity.class).findViewById(R.id.chat).performClick();
        Intent next = nextStarted();
        assertEquals(ChatListActivity.class.getName(), next.getComponent().getClassName());
        // Built from the intent the tap started, so it gets the extras the options tab put in;
        // setup takes it through create, start and resume.
        chat = Robolectric.buildActivity(ChatListActivity.class, next).setup();
        ChatListActivity screen = chat.get();
        // Waits until the connection label reads Connected before any test step sends or listens.
        await(() -> text(screen, R.id.tv_connection).equals("Connected"));
        return screen;
    }

    private void doctorJoins() {
        // Subscribes to channel patient-501 as user 701; the patient's id, 501, shows up in the
        // join event and as the sender of the patient's message.
        doctor = PubSub.subscribe("patient-501", "701", "Dr Vikram Mehta", new PubSub.Listener() {
            public void connected(boolean connected) { }
            public void message(String senderId, String senderName, String text, long time) {
                heard.add("message:" + senderId + ":" + text);
            }
            public void join(String userId, String userName) { heard.add("join:" + userId); }
            public void leave(String userId, String userName) { heard.add("leave:" + userId); }
        });
    }

    private static String text(ChatListActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static View row(ChatListActivity screen, int position) {
        RecyclerView list = screen.findViewById(R.id.chat_recycler);
        // Lays the list out first, because findViewHolderForAdapterPosition returns null for a
        // position that has no view yet.
        layOut(list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void thePatientAndTheDoctorExchangeMessagesOnThePatientsChannel() throws Exception {
        ChatListActivity screen = openChat();
        assertTrue(screen.findViewById(R.id.btn_send).isEnabled());
        assertEquals("Present: Asha Rao", text(screen, R.id.tv_present));

        doctorJoins();
        await(() -> text(screen, R.id.tv_present).equals("Present: Asha Rao, Dr Vikram Mehta"));
        assertTrue(heard.contains("join:501"));

        // The doctor publishes straight to the channel; the list must then grow to one row showing
        // the doctor as sender.
        PubSub.publish("patient-501", "701", "Dr Vikram Mehta", "How are you feeling today?");
        RecyclerView list = screen.findViewById(R.id.chat_recycler);
        await(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("Dr Vikram Mehta", ((TextView) row(screen, 0).findViewById(R.id.tv_sender)).getText().toString());
        assertEquals("How are you feeling today?", ((TextView) row(screen, 0).findViewById(R.id.tv_message)).getText().toString());

        ((EditText) screen.findViewById(R.id.et_message)).setText("Much better, thank you");
        screen.findViewById(R.id.btn_send).performClick();
        await(() -> heard.contains("message:501:Much better, thank you") && list.getAdapter().getItemCount() == 2);
        // Sending clears the input field.
        assertEquals("", text(screen, R.id.et_message));
        assertEquals("Asha Rao", ((TextView) row(screen, 1).findViewById(R.id.tv_sender)).getText().toString());

        // Setting doctor to null after unsubscribing stops the @After hook from unsubscribing
        // again.
        doctor.unsubscribe();
        doctor = null;
        await(() -> text(screen, R.id.tv_present).equals("Present: Asha Rao"));
    }

    @Test
    public void anEmptyMessageIsNotSent() throws Exception {
        ChatListActivity screen = openChat();
        doctorJoins();
        await(() -> heard.contains("join:501"));

        ((EditText) screen.findViewById(R.id.et_message)).setText("   ");
        // Text of only spaces is treated as empty: a toast appears, the list stays empty and the
        // doctor hears no message event.
        screen.findViewById(R.id.btn_send).performClick();
        settle();
        assertEquals("Type a message first", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((RecyclerView) screen.findViewById(R.id.chat_recycler)).getAdapter().getItemCount());
        for (String event : heard) {
            assertTrue(event, !event.startsWith("message:"));
        }
    }
}
