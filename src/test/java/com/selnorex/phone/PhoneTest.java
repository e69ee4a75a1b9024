/*
 * Exercises game.notification and game.phoneController: notifications, the chat list, the calls
 * tab, search, a chat with text, emoji and voice messages, and the call screen. Tests open the
 * phone as "Ana" through showCelular and feed messages through addMessage. They then read
 * RecyclerView rows, texts and drawable resource ids, and compare engineCalls() with the exact
 * sequence of reports to the engine. writeSettings puts settings.json in the external files dir,
 * where the phone number follows its nickname and the calls tab takes its server address from ip.
 */
package com.selnorex.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaRecorder;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.playvicio.game.GameTest;
import com.playvicio.game.R;
import com.sun.net.httpserver.HttpServer;
import com.vanniktech.emoji.EmojiPopup;

import gameserver.GameServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class PhoneTest extends GameTest {
    private PhoneController phone() {
        return game.phoneController;
    }

    private void openPhone() {
        game.showCelular("Ana".getBytes(StandardCharsets.UTF_8));
    }

    /** The engine sends Ana's messages: two chats, Bruno's the newest. */
    private void sendMessages() {
        // The timestamps grow by 300 each, which fixes the order. The last two numbers are 0, 1 on
        // the message Ana receives and 1, 0 on the two she sends.
        phone().addMessage("Bruno", "Ana", "Oi Ana", "1765000000", 0, 1);
        phone().addMessage("Ana", "Carla", "Tudo bem?", "1765000300", 1, 0);
        phone().addMessage("Ana", "Bruno", "Oi", "1765000600", 1, 0);
    }

    private void writeSettings(String json) throws Exception {
        Files.write(new File(game.getExternalFilesDir(null), "settings.json").toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    private <T extends View> T view(int id) {
        return game.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * Collects the textId view of every row in the list. This needs every row to be laid out,
     * because findViewHolderForAdapterPosition gives null for a row that is not; the lists used
     * here are short enough.
     */
    private List<String> rowTexts(int list, int textId) {
        idle();
        RecyclerView recycler = view(list);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < recycler.getAdapter().getItemCount(); i++) {
            texts.add(((TextView) recycler.findViewHolderForAdapterPosition(i).itemView.findViewById(textId)).getText().toString());
        }
        return texts;
    }

    private View row(int list, int index) {
        idle();
        return ((RecyclerView) view(list)).findViewHolderForAdapterPosition(index).itemView;
    }

    /**
     * Returns the drawable resource id that the image was created from, read through Robolectric's
     * shadow, so tests compare icons by resource id.
     */
    private int imageOf(int id) {
        return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void notificationShowsTheAppAndHidesAfterFiveSeconds() {
        // The leading number and space are dropped from "290874 Chamada de Voz", and a symbol is
        // placed before the rest. The "whatsApp" key selects ic_whats.
        game.notification.showNotification("whatsApp", "Bruno", "290874 Chamada de Voz");
        assertEquals(View.VISIBLE, view(R.id.notification_layout).getVisibility());
        assertEquals(R.drawable.ic_whats, imageOf(R.id.iconApp));
        assertEquals("Bruno", text(R.id.titleNotification));
        assertEquals("\uD83D\uDCDE Chamada de Voz", text(R.id.descriptionNotification));
        // A text shaped like a voice-message file name, ending in _audio.3gp, shows a fixed
        // voice-message label instead of the name.
        game.notification.showNotification("instagramApp", "Bia", "ascxzy231bndsfbx_1_Bia_audio.3gp");
        assertEquals(R.drawable.ic_instagram, imageOf(R.id.iconApp));
        assertEquals("\uD83C\uDFA4 Mensagem de voz", text(R.id.descriptionNotification));
        // Five seconds on the main looper's clock are enough for the notification to hide.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.GONE, view(R.id.notification_layout).getVisibility());
    }

    @Test
    public void tappingAWhatsAppNotificationOpensThePhoneAtThatChatOrCall() throws Exception {
        game.notification.showNotification("whatsApp", "Bruno", "Oi");
        // Tapping opens the phone, but with no settings.json the phone number is still empty.
        view(R.id.notification_layout).performClick();
        assertEquals(View.VISIBLE, view(R.id.phone).getVisibility());
        assertEquals("", PhoneController.getPhoneNumber());

        // The number is taken from the nickname in settings.json, which is read again on the next
        // tap.
        writeSettings("{\"nickname\": \"Ana\"}");
        // A call notification opens the call room with the caller's name and call icon, while a
        // plain message opens the chat room. Each of the first two taps reports the same three
        // engine calls, ending with marking Bruno's chat as read.
        game.notification.showNotification("whatsApp", "Bruno", "290874 Chamada de Voz");
        view(R.id.notification_layout).performClick();
        assertEquals("Ana", PhoneController.getPhoneNumber());
        assertEquals(PhoneController.CALL, phone().session.getRoom().getId());
        assertEquals("Bruno", text(R.id.tvNomeCall));
        assertEquals(R.drawable.ic_baseline_call_24, imageOf(R.id.ivTelefone));
        assertEquals(List.of("Notification MostrarCelular", "MainWhatsApp RequestDate", "ChatWhats MarkerRead Bruno",
                "Notification MostrarCelular", "MainWhatsApp RequestDate", "ChatWhats MarkerRead Bruno"), engineCalls());

        game.notification.showNotification("whatsApp", "Carla", "Oi");
        view(R.id.notification_layout).performClick();
        assertEquals(PhoneController.CHAT, phone().session.getRoom().getId());
        assertEquals("Carla", text(R.id.tvNomeChat));
    }

    @Test
    public void whatsAppListHasAChatPerOtherPartyNewestFirst() throws Exception {
        openPhone();
        // Opening the phone sends one date request to the engine.
        assertEquals(List.of("MainWhatsApp RequestDate"), engineCalls());
        sendMessages();
        // There is one row per other party, so Bruno's received and sent messages share a row. His
        // newest message, "Oi" at ...600, places his row first and is shown under his name.
        assertEquals(List.of("Bruno", "Carla"), rowTexts(R.id.recyclerConversas, R.id.chat_name));
        assertEquals(List.of("Oi", "Tudo bem?"), rowTexts(R.id.recyclerConversas, R.id.chat_message));
        // A newer message moves Carla to the top, and her audio file name shows as the
        // voice-message label.
        phone().addMessage("Carla", "Ana", "ascxzy231bndsfbx_1_Ana_audio.3gp", "1765000900", 0, 1);
        assertEquals(List.of("Carla", "Bruno"), rowTexts(R.id.recyclerConversas, R.id.chat_name));
        assertEquals("\uD83C\uDFA4 Mensagem de voz", rowTexts(R.id.recyclerConversas, R.id.chat_message).get(0));

        // After the reorder, row 1 is Bruno, and opening it shows both of his messages.
        row(R.id.recyclerConversas, 1).performClick();
        assertEquals(PhoneController.CHAT, phone().session.getRoom().getId());
        assertEquals("Bruno", text(R.id.tvNomeChat));
        assertEquals(2, ((RecyclerView) view(R.id.recyclerChat)).getAdapter().getItemCount());
    }

    @Test
    public void callsTabShowsTheCallHistoryFromTheServer() throws Exception {
        // Only the four calls with Ana as one party appear, in file order, each under the other
        // party's name, so Bruno to Carla is left out. The times count back from now, covering
        // each label form: 600 seconds, three hours, 30 hours and five days.
        File calls = new File(game.getExternalFilesDir(null), "calls.json");
        long now = System.currentTimeMillis() / 1000;
        Files.write(calls.toPath(), ("[{\"Ligou\":\"Ana\",\"Recebeu\":\"Bruno\",\"Temp\":" + (now - 600) + "},"
                + "{\"Ligou\":\"Carla\",\"Recebeu\":\"Ana\",\"Temp\":" + (now - 3 * 3600) + "},"
                + "{\"Ligou\":\"Bruno\",\"Recebeu\":\"Carla\",\"Temp\":" + now + "},"
                + "{\"Ligou\":\"Ana\",\"Recebeu\":\"Davi\",\"Temp\":" + (now - 30 * 3600) + "},"
                + "{\"Ligou\":\"Eva\",\"Recebeu\":\"Ana\",\"Temp\":" + (now - 5 * 86400) + "}]").getBytes(StandardCharsets.UTF_8));
        // Port 0 lets the system pick a free port, which is then written as ip into settings.json.
        // The finally block stops the server even when an assertion fails.
        HttpServer server = GameServer.start(new InetSocketAddress("127.0.0.1", 0), calls.toPath());
        try {
            writeSettings("{\"ip\": \"127.0.0.1:" + server.getAddress().getPort() + "\"}");
            openPhone();
            sendMessages();
            TabLayout tabs = view(R.id.tabLayout2);
            assertEquals(3, tabs.getTabCount());
            tabs.getTabAt(2).select();
            assertEquals(View.VISIBLE, view(R.id.phone_whats_calls).getVisibility());
            assertEquals(List.of("Bruno", "Carla", "Davi", "Eva"), rowTexts(R.id.recyclerCalls, R.id.chat_name));
            List<String> texts = rowTexts(R.id.recyclerCalls, R.id.chat_message);
            // One symbol marks calls Ana made (rows 0 and 2) and another marks calls she received
            // (rows 1 and 3). A call 600 seconds ago reads as 10 minutes, while older calls show
            // the clock time with a day word or a date.
            assertEquals("\uD83D\uDCE4 H\u00e1 10 minutos", texts.get(0));
            assertTrue(texts.get(1), texts.get(1).matches("\uD83D\uDCE5 Hoje \\d\\d:\\d\\d"));
            assertTrue(texts.get(2), texts.get(2).matches("\uD83D\uDCE4 Ontem \\d\\d:\\d\\d"));
            assertTrue(texts.get(3), texts.get(3).matches("\uD83D\uDCE5 \\d\\d de \\S+, \\d\\d:\\d\\d"));
            assertEquals(View.VISIBLE, row(R.id.recyclerCalls, 0).findViewById(R.id.chat_call_icon).getVisibility());

            tabs.getTabAt(1).select();
            assertEquals(View.VISIBLE, view(R.id.phone_whats_status).getVisibility());
            assertEquals(View.GONE, view(R.id.phone_whats_calls).getVisibility());
            // the chats stay chats after calls, status and calls again, and take the messages that come meanwhile
            tabs.getTabAt(2).select();
            // This message arrives while the calls tab is showing, yet it still reaches the chat
            // list and makes Davi the newest chat.
            phone().addMessage("Davi", "Ana", "Oi", "1765000900", 0, 1);
            tabs.getTabAt(0).select();
            assertEquals(List.of("Davi", "Bruno", "Carla"), rowTexts(R.id.recyclerConversas, R.id.chat_name));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void searchFiltersTheListAndConfirmingANameOpensItsChat() {
        openPhone();
        sendMessages();
        // The search button shows the name field, and typing filters the chat list, so "car"
        // matches "Carla" regardless of case.
        view(R.id.procurarConversas).performClick();
        EditText name = view(R.id.contactName);
        assertEquals(View.VISIBLE, name.getVisibility());
        name.setText("car");
        assertEquals(List.of("Carla"), rowTexts(R.id.recyclerConversas, R.id.chat_name));
        // Confirming with Done hides the field and opens the chat with that name, here showing
        // Carla's single message.
        name.setText("Carla");
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(View.GONE, name.getVisibility());
        assertEquals("Carla", text(R.id.tvNomeChat));
        assertEquals(1, ((RecyclerView) view(R.id.recyclerChat)).getAdapter().getItemCount());

        phone().resetState();
        // The floating button opens the same name field. Confirming a name with no messages, Davi,
        // still opens a chat, and after resetState that chat is listed last.
        view(R.id.fab).performClick();
        name.setText("Davi");
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("Davi", text(R.id.tvNomeChat));
        phone().resetState();
        assertEquals(List.of("Bruno", "Carla", "Davi"), rowTexts(R.id.recyclerConversas, R.id.chat_name));
    }

    @Test
    public void chatShowsItsMessagesAndSendsNewOnes() throws Exception {
        openPhone();
        sendMessages();
        // Row 0 is Bruno. His message is aligned to the start, Ana's reply to the end, and a
        // message that arrives while the chat is open is appended as the third row.
        row(R.id.recyclerConversas, 0).performClick();
        assertEquals(List.of("Oi Ana", "Oi"), rowTexts(R.id.recyclerChat, R.id.message_text));
        assertEquals(Gravity.START, ((LinearLayout) row(R.id.recyclerChat, 0)).getGravity() & Gravity.START);
        assertEquals(Gravity.END, ((LinearLayout) row(R.id.recyclerChat, 1)).getGravity() & Gravity.END);
        phone().addMessage("Bruno", "Ana", "Chegou?", "1765000700", 0, 1);
        assertEquals("Chegou?", rowTexts(R.id.recyclerChat, R.id.message_text).get(2));

        EditText input = view(R.id.messageInput);
        // The action button shows a microphone while the input is empty and the send icon once it
        // has text. Sending clears the input, which switches the icon back.
        assertEquals(R.drawable.ic_mic_black_24dp, imageOf(R.id.voiceRecordingOrSend));
        input.setText("Sim");
        assertEquals(R.drawable.ic_send_black_24dp, imageOf(R.id.voiceRecordingOrSend));
        view(R.id.voiceRecordingOrSend).performClick();
        assertEquals("", input.getText().toString());
        assertEquals(R.drawable.ic_mic_black_24dp, imageOf(R.id.voiceRecordingOrSend));

        View emojiButton = view(R.id.addEmoticon);
        // Takes the EmojiPopup held by the button's click listener, read through Robolectric
        // reflection on its captured field. The popup waits for the keyboard result, so
        // onReceiveResult reports the keyboard as already shown and the 2-second idle lets the
        // popup open. A second tap closes it.
        EmojiPopup emojis = ReflectionHelpers.getField(shadowOf(emojiButton).getOnClickListener(), "val$emojiPopup");
        emojiButton.performClick();
        emojis.onReceiveResult(InputMethodManager.RESULT_UNCHANGED_SHOWN, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(emojis.isShowing());
        emojiButton.performClick();
        assertFalse(emojis.isShowing());

        // imageView9 starts a call to the open chat and switches to the call room, reported as
        // "Calling Bruno".
        view(R.id.imageView9).performClick();
        assertEquals(PhoneController.CALL, phone().session.getRoom().getId());
        assertEquals(List.of("MainWhatsApp RequestDate", "ChatWhats MarkerRead Bruno", "ChatWhats SendWhatsMessage Bruno Sim",
                "CallWhats Calling Bruno"), engineCalls());
    }

    @Test
    public void voiceMessageIsRecordedAndSentOrCancelled() throws Exception {
        openPhone();
        sendMessages();
        row(R.id.recyclerConversas, 0).performClick();
        View send = view(R.id.voiceRecordingOrSend);
        // With an empty input, the first tap starts recording: the input is hidden, and the
        // chronometer and cancel button are shown.
        send.performClick();
        assertEquals(View.GONE, view(R.id.messageInput).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.chronometer).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.cancel_audio).getVisibility());
        // audioFileName is read before the second tap, which stops the recording and sends that
        // name to Bruno as the message text. It is at index 2, after the date request and the
        // mark-read.
        String fileName = ReflectionHelpers.getField(phone().chat, "audioFileName");
        send.performClick();
        assertEquals(View.VISIBLE, view(R.id.messageInput).getVisibility());
        assertEquals(View.GONE, view(R.id.cancel_audio).getVisibility());
        assertEquals("ChatWhats SendWhatsMessage Bruno " + fileName, engineCalls().get(2));
        assertTrue(fileName, fileName.matches("ascxzy231bndsfbx_\\w+_Bruno_[\\d_]+_audio\\.3gp"));

        // A file with the new recording's name is created in media/audio so the test can see the
        // cancel delete it. Cancelling sends nothing, which leaves three engine calls.
        send.performClick();
        File recording = new File(game.getExternalFilesDir("/media/audio/"), ReflectionHelpers.getField(phone().chat, "audioFileName"));
        assertTrue(recording.createNewFile());
        view(R.id.cancel_audio).performClick();
        assertFalse(recording.exists());
        assertEquals(View.VISIBLE, view(R.id.messageInput).getVisibility());
        assertEquals(View.GONE, view(R.id.chronometer).getVisibility());
        assertEquals(3, engineCalls().size());

        // after a cancel, and after the recorder's time limit, the button starts a new recording
        send.performClick();
        assertEquals(View.VISIBLE, view(R.id.cancel_audio).getVisibility());
        // Reporting the maximum duration to the chat's MediaRecorder info listener ends the
        // recording and sends it as the fourth call. The next tap then records again.
        phone().chat.onInfo(null, MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);
        assertEquals(View.GONE, view(R.id.cancel_audio).getVisibility());
        assertEquals(4, engineCalls().size());
        send.performClick();
        assertEquals(View.VISIBLE, view(R.id.cancel_audio).getVisibility());
    }

    @Test
    public void callScreenAnswersHangsUpAndTogglesSpeakerAndMic() throws Exception {
        openPhone();
        sendMessages();
        phone().addChat(phone().findChat("Bruno"));
        phone().openChat(phone().findChat("Bruno"), false);
        // The first tap on imageView27 answers the call: the icon turns to hang-up, and the
        // timeCall chronometer runs, as shown by Chronometer's mStarted field.
        view(R.id.imageView27).performClick();
        assertEquals(R.drawable.ic_baseline_call_end_24, imageOf(R.id.ivTelefone));
        assertTrue(ReflectionHelpers.<Boolean>getField(view(R.id.timeCall), "mStarted"));

        // ic_mute switches the speaker icon without any engine call, while ic_mic switches the mic
        // icon and reports CloseVoipMic, then OpenVoipMic.
        view(R.id.ic_mute).performClick();
        assertEquals(R.drawable.ic_baseline_volume_off_24, imageOf(R.id.ic_mute));
        view(R.id.ic_mute).performClick();
        assertEquals(R.drawable.ic_baseline_volume_up_24, imageOf(R.id.ic_mute));
        view(R.id.ic_mic).performClick();
        assertEquals(R.drawable.ic_baseline_mic_off_24, imageOf(R.id.ic_mic));
        view(R.id.ic_mic).performClick();
        // The second tap hangs up and returns to the chat room.
        view(R.id.imageView27).performClick();
        assertEquals(PhoneController.CHAT, phone().session.getRoom().getId());

        phone().openChat(phone().findChat("Bruno"), false);
        // The answer entry comes before the mic entries, so it came from the tap above, and the
        // list holds only one answer. answerCall(false) therefore reports nothing, though it still
        // shows the hang-up icon.
        phone().call.answerCall(false);
        assertEquals(R.drawable.ic_baseline_call_end_24, imageOf(R.id.ivTelefone));
        phone().call.endCall(false);
        assertEquals(PhoneController.CHAT, phone().session.getRoom().getId());
        assertEquals(List.of("MainWhatsApp RequestDate", "ChatWhats MarkerRead Bruno", "CallWhats AtenderChamada Bruno",
                "CallWhats CloseVoipMic", "CallWhats OpenVoipMic", "CallWhats DesligarChamada Bruno"), engineCalls());
    }
}
